package com.norvetra.login;

import com.norvetra.MyApplication;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    private LoginModel model;
    private String error;

    private final LoginHelper.LoginListener listener = new LoginHelper.LoginListener() {
        @Override
        public void onSuccess(LoginModel loginModel) {
            model = loginModel;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    };

    @Test
    public void theRightPasswordLogsInAndKeepsTheUser() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LoginHelper.requestLoginServer(app, "student1", "123456", listener);
        waitUntil(() -> model != null || error != null);

        assertNull(error);
        assertFalse(model.getKey().isEmpty());
        assertEquals(model.getKey(), app.getKey());
        LoginCache cache = new LoginCache(app);
        UserInfo user = cache.getLastLoginUser();
        cache.close();
        assertEquals("student1", user.getUserName());
        assertEquals(model.getKey(), user.getKey());
        assertEquals("12", user.getClassId());
        assertTrue(app.isLogin());
    }

    @Test
    public void aWrongPasswordGivesTheServersError() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LoginHelper.requestLoginServer(app, "student1", "654321", listener);
        waitUntil(() -> model != null || error != null);

        assertNull(model);
        assertEquals("用户名或密码错误", error);
        assertFalse(app.isLogin());
    }
}
