/*
 * Web-based login screen. After the base onCreate it replaces the layout with b_login_layout and
 * hosts a WebFragment that loads the login page. Credentials submitted in the page go through the
 * listener into the inherited login(). It also subscribes to EventBus from onCreate until
 * onDestroy and finishes as logged in when a PushNoticeEvent arrives with actionType 2.
 */
package com.norvetra.login;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvetra.WebFragment;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登陆界面采用的是webview页面
 */
public class LoginActivity extends BaseLoginActivity {

    private WebFragment mWebFragment;

    private String loginPage = "userLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout that the base onCreate set, so the top bar is looked up again in
        // this layout.
        setContentView(R.layout.b_login_layout);
        initTopBar();
        startWebFragment();
        EventBus.getDefault().register(this);
    }

    /**
     * A private method of this class, separate from the base initTopBar that ran against the base
     * layout; the right button does nothing here.
     */
    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.login_topbar);
        mTopBar.setLeftVisible(false);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {

            }
        });
    }

    private void startWebFragment() {
        String loginUrl = "https://api.study-portal.example/api/" + loginPage;
        mWebFragment = WebFragment.getInstance(loginUrl, null);
        mWebFragment.setLoginListener(new WebFragment.IWebLoginListener() {
            @Override
            public void startLogin(String userName, String password) {
                login(userName, password);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.webview_content, mWebFragment);
        // The fragment transaction is added to the back stack.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(PushNoticeEvent event) {
        // Only events with actionType 2 end the screen; all other events are ignored.
        if (event.actionType == 2) {
            loginSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
