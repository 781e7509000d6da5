package com.norvetra;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import com.norvetra.login.LoginHelper;
import com.norvetra.login.model.LoginModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for what the app does over the network: runs the main looper, its clock going with the
 * real one, until the condition holds.
 */
public final class Host {
    /** Logs in through the app's own login, as its login screen does. */
    public static void login(String userName, String password) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean[] done = {false};
        LoginHelper.requestLoginServer(app, userName, password, new LoginHelper.LoginListener() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        // this login's own answer: an app still logged in as another user would pass isLogin at once
        waitUntil(() -> done[0]);
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The shown dialog holding the given view, once it shows. */
    public static Dialog dialogWith(int viewId) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(viewId) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(viewId) != null).findFirst().get();
    }
}
