/*
 * Abstract base for the app's activities that ties shared setup, analytics and one progress dialog
 * to the Android lifecycle. onCreate caches the MyApplication, tints the status bar and requests
 * storage permissions; the result leads to checkStoragePermission or to a denial dialog that
 * finishes the activity. Subclasses do their setup in main(), run once on the first onStart, and
 * may override startLoadAnimation, run once on the first window focus. showCustomDialog and
 * removeCustomDialog share mProgressDialog, so at most one dialog exists until it is removed.
 * onDestroy removes it and hands the activity to PridazaClient.cancel.
 */
package com.norvetra.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.PridazaClient;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.norvetra.util.view.CustomProgressDialog;
import com.pridaza.chs.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

public abstract class BaseActivity extends AppCompatActivity {
    protected MyApplication application;
    /**
     * Cleared after the first onStart, so main() does not run again when a stopped activity
     * restarts.
     */
    private boolean init = true;
    /**
     * Used only as a one-shot marker that becomes non-null the first time the window gains focus.
     */
    private Handler pHandler;
    private CustomProgressDialog mProgressDialog;
    public boolean PERMISSION_SDCARD_PARENT = true;
    /**
     * Built in a field initializer from this activity, so it exists before onCreate issues the
     * permission request.
     */
    final RxPermissions rxPermissions = new RxPermissions(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
        // Cached here; isLogin, getPerson, the state save and restore callbacks and the onResume
        // and onPause hooks all read this field.
        application = (MyApplication) getApplication();
        setDarkStatusColor();
        // Runs on every creation, including recreation after a configuration change, so the
        // permission check repeats each time.
        requestSDCardPermission();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onNewIntent()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate always runs before this callback, so application is already set when the bundle
        // is forwarded to it.
        application.onRestoreInstanceState(savedInstanceState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onRestoreInstanceState()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Helper.logLifecycle(getClass().getSimpleName() + "-->onSaveInstanceState()");
        application.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (init) {
            main();
            init = false;
        }
        Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
    }

    protected void startLoadAnimation() {
    }

    protected abstract void main();//具体的数据初始化

    protected boolean isLogin() {
        return application.isLogin();
    }

    protected final MyPerson getPerson() {
        return application.getPerson();
    }

    protected final String getKey() {
        return application.getKey();
    }

    /**
     * Creates and shows a dialog only when none exists; a call while one is showing does nothing,
     * so dialogs never stack.
     */
    protected final synchronized void showCustomDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.show();
        }
    }

    /**
     * The title is applied on every call, so an already showing dialog can be relabelled.
     */
    protected final synchronized void showCustomDialog(String title) {
        if (mProgressDialog == null) {
            mProgressDialog = getDefaultDialog();
            mProgressDialog.show();
        }
        mProgressDialog.setTitle(title);
    }

    protected final boolean isCustomDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Dismissing and nulling together lets the next showCustomDialog build a fresh dialog; with no
     * dialog this does nothing.
     */
    protected final void removeCustomDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Hook for the first back press on the dialog: true consumes it and keeps the dialog, while
     * false lets back cancel the dialog, which then runs removeCustomDialog.
     */
    protected boolean onDialogBackPressed() {
        return false;
    }

    private CustomProgressDialog getDefaultDialog() {
        CustomProgressDialog dialog = new CustomProgressDialog(this, R.style.myDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 limits the hook to the initial key event, so holding back
                // does not call it again and again.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return onDialogBackPressed();
                }
                return false;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling also clears the field; a stale reference would make showCustomDialog
                // skip creating a new dialog.
                removeCustomDialog();
            }
        });
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
        // Page and session tracking started here is ended by the matching calls in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this); //统计时长
        PridaZaAgent.getHomeTabMessageResume(application);
//        location 模块
        LocationStatistics.statistics(application);


    }

    @Override
    protected void onPause() {
        super.onPause();
        Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
        MobclickAgent.onPageEnd(getClass().getSimpleName());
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
        removeCustomDialog();
        // The dialog is dismissed while the activity still exists, then the activity is passed to
        // PridazaClient.cancel.
        PridazaClient.cancel(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.logLifecycle(getClass().getSimpleName() + "onActivityResult:" + requestCode + " " + resultCode);
    }


    // called after the storage permissions were granted
    public void checkStoragePermission() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // pHandler acts as the run-once flag, so startLoadAnimation fires only on the first focus
        // gain.
        if (pHandler == null && hasFocus) {
            pHandler = new Handler();
            startLoadAnimation();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void requestSDCardPermission() {
        // Both storage permissions are asked for together, and the subscriber gets one combined
        // result that is true only when every requested permission is granted.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    checkStoragePermission();
                                } else
                                    storagePermissionDenied();
                            }
                        });
    }

    private void storagePermissionDenied() {
        // Both dialog buttons finish the activity; the confirm button first opens the permission
        // settings.
        PermissionUtil.showPermissionDialog(this, this.getResources().getString(R.string.permission_sdcard), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                PermissionUtil.openPermissionSettings(BaseActivity.this);
                BaseActivity.this.finish();
            }

            @Override
            public void onClearClick() {
                BaseActivity.this.finish();
            }
        });
    }

    // set the dark status bar color
    public void setDarkStatusColor() {
//        set darker color
        setDarkStatusColor(ContextCompat.getColor(this, R.color.primary));
    }

    // set the dark status bar color with self-defined color
    public void setDarkStatusColor(int color) {
        // White is the only color treated as light: passing the white resource value sets the
        // light-status-bar flag, while the default primary color clears it.
        int statusBarColor = ContextCompat.getColor(this, R.color.white);
//        if setting color is white, set the icon to black
        boolean lightStatusBar = color == statusBarColor;
        // Below API 23 nothing changes; translucent status is cleared and system bar backgrounds
        // are enabled so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

//            set the dark status bar color
            View decor = window.getDecorView();
            if (decor != null) {
                // Only the light-status-bar bit is toggled, so other visibility flags already on
                // the decor view are kept.
                int ui = decor.getSystemUiVisibility();
                if (lightStatusBar) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            }
        }
    }
}
