/*
 * Base activity that the app's screens extend. Every lifecycle callback is logged; onCreate and
 * onSaveInstanceState pass the bundle through MyApplication, and onCreate colours the status bar.
 * onResume and onPause report to MobclickAgent and write or read the pause timestamp in
 * PridaZaAgent, and onResume also asks for storage permission. onDestroy cancels this activity's
 * PridazaClient requests. Subclasses can hook in through checkStoragePermission and
 * startLoadAnimation.
 */
package com.norvetra.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvetra.BaseMainActivity;
import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.PridazaClient;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.pridaza.chs.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

/**
 * Activity 的基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected MyApplication application;
    /**
     * Built when the activity object is constructed, before onCreate, and reused by every
     * permission request made from onResume.
     */
    final RxPermissions rxPermissions = new RxPermissions(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");

        application = (MyApplication) getApplication();
        // Pairs with onSaveInstanceState below: when the activity is recreated, the application
        // gets back the bundle it wrote into before the activity was destroyed.
        application.onRestoreInstanceState(savedInstanceState);

        setDarkStatusICONColor();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onNewIntent()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onRestoreInstanceState()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Helper.logLifecycle(getClass().getSimpleName() + "-->onSaveInstanceState()");

        // The application writes its state into the bundle before the framework saves the
        // activity's own state into it.
        application.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
        // 友盟统计
        MobclickAgent.onResume(this);

        // Reads and clears the timestamp stored by getHomeTabMessagePause in onPause. A resume
        // more than 30 seconds after the last pause posts a refresh event; the
        // requestSDCardPermission call further down runs on every resume.
        PridaZaAgent.getHomeTabMessageResume(application);
        //获取位置信息
        LocationStatistics.statistics(application);

        //申请sdcard权限
        requestSDCardPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
        // 友盟统计
        MobclickAgent.onPause(this);

        PridaZaAgent.getHomeTabMessagePause(application);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");

        // 取消此Activity所有网络请求
        PridazaClient.cancel(this);

        // Only the main activity removes the stored pause time. The next app start then finds no
        // timestamp on its first resume and posts no refresh event.
        if (this instanceof BaseMainActivity) {
            PridaZaAgent.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.logLifecycle(getClass().getSimpleName() + "onActivityResult");
    }

    protected boolean isLogin() {
        return application.isLogin();
    }

    protected final MyPerson getPerson() {
        return application.getPerson();
    }

    protected final String getKey() {
        return application.getKey();
    }

    protected void startLoadAnimation() {
        Helper.logLifecycle(getClass().getSimpleName() + "-->startLoadAnimation()");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, not just the first, so startLoadAnimation overrides may run
        // several times for one activity.
        if (hasFocus) {
            startLoadAnimation();
        }
        super.onWindowFocusChanged(hasFocus);
    }
    //存在首页其他tab需要重写该方法
    public void checkStoragePermission() {
    }
    /**
     * 请求SD卡读写权限
     */
    @SuppressLint("CheckResult")
    private void requestSDCardPermission() {
        // The request is made on every resume. Granting both permissions calls
        // checkStoragePermission, which does nothing unless a subclass overrides it. Any refusal
        // leads to storagePermissionDenied.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        checkStoragePermission();
                    } else {
                        storagePermissionDenied();
                    }
                }
            });
    }

    private void storagePermissionDenied() {
        // Both dialog buttons finish the activity. The confirm button first opens the permission
        // settings, so the user cannot stay on this screen without storage access.
        PermissionUtil.showPermissionDialog(this, getString(R.string.permission_sdcard), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(BaseFragmentActivity.this);
                finish();
            }

            @Override
            public void onClearClick() {
                finish();
            }
        });
    }

/* ----------------------------------------- 状态栏 黑色字体 相关操作 -------------------------------------- */

    public void setDarkStatusICONColor() {
        // The colours compare equal only when the primary colour is white. Example: primary white
        // gives darkMode true, so the light-status-bar flag is set and the bar draws dark icons on
        // the white background.
        boolean darkMode = (ContextCompat.getColor(this, R.color.primary) == ContextCompat.getColor(this, R.color.white));

        // Below API 23 the window is left untouched, because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and
        // this code path need Marshmallow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // The translucent flag is cleared and the system-bar background flag added, because
            // setStatusBarColor only takes effect in that state.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
            View decor = window.getDecorView();
            if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                if (darkMode) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    // The flag is cleared explicitly so that a light-icon setting inherited from
                    // the theme does not survive on a non-white bar.
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            }
        }
    }
}
