/*
 * Walks the app's start under Robolectric, from the splash through the consent dialog, the guide
 * and the web login page to the main screen, and prints each screen it reaches. The static helpers
 * are shared with other tests: next moves to the activity that the current one asked for,
 * giveResult returns a finished screen's result to the one that started it, idleFor moves the main
 * looper clock, and texts and showTab read what a page shows. startAsNewUser chains these in the
 * order the app needs: every screen it reaches is started from the splash activity.
 */
package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.norvetra.login.LoginActivity;
import com.pridaza.chs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a phone runs it, printing the screens it passes:
 * mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before each test and grants storage access, so no permission prompt interrupts the
     * start.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void show(String screen) {
        System.out.println("[start] " + screen);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Checks the class with peek first, then takes the intent off the queue, so the next call
        // sees the screen after it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        // The screen is built from the requested intent itself, so its extras arrive as the app
        // set them.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        show(expected.getSimpleName());
        return controller;
    }

    /** Hands the result of a finished activity back to the one that started it for that result. */
    static void giveResult(Activity from, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // Hands the finished screen's result code and data back to the starter, as
        // onActivityResult would receive them.
        shadowOf(from).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward, running every delayed task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static WebView page(FragmentActivity activity) {
        return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.webview_content).getView();
    }

    /** The object a web page calls. */
    static WebFragment.JSBridge bridge(FragmentActivity activity) {
        // The login page calls the app through this object, registered under JS_OBJECT.
        return (WebFragment.JSBridge) shadowOf(page(activity)).getJavascriptInterface(WebFragment.JS_OBJECT);
    }

    /** Splash, consent, guide and login, up to the main screen. */
    static MainActivity startAsNewUser(String userName, String password) {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        show("LogoActivity");
        // The consent dialog shows once the splash's delay has passed.
        idleFor(2000);

        Dialog consent = ShadowDialog.getLatestDialog();
        show("consent: " + ((TextView) consent.findViewById(R.id.title_view)).getText());
        consent.findViewById(R.id.sure_btn).performClick();

        ActivityController<Activity> guide = (ActivityController) next(logo, BaseGuidancePageActivity.class);
        ViewPager pager = guide.get().findViewById(R.id.welcome_vPager);
        // The guide's start button is tapped from its last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.get().findViewById(R.id.welcome_start).performClick();
        // The splash started the guide and then the login screen for a result, so each result is
        // handed back before the next screen is taken from it.
        giveResult(logo, guide.get());

        ActivityController<LoginActivity> login = next(logo, LoginActivity.class);
        show("login page " + shadowOf(page(login.get())).getLastLoadedUrl());
        bridge(login.get()).startLogin(userName, password);
        // The login screen closes itself after a successful login.
        waitUntil(() -> login.get().isFinishing());
        giveResult(logo, login.get());

        return next(logo, MainActivity.class).get();
    }

    /** Every text the view shows, in order. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Only TextViews that are shown and not empty are counted, and each is followed by " | ".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        // Children are walked depth-first, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps a tab of the bottom bar and waits until its page shows the given text. */
    static String showTab(MainActivity main, int viewId, String expected) {
        main.findViewById(viewId).performClick();
        View content = main.findViewById(android.R.id.tabcontent);
        // Tab content may load asynchronously, so this waits until the expected text appears.
        waitUntil(() -> texts(content).contains(expected));
        return texts(content);
    }

    @Test
    public void aNewUserAgreesSeesTheGuideLogsInAndReachesTheMainScreen() {
        MainActivity main = startAsNewUser("student1", "123456");
        assertTrue(((MyApplication) main.getApplication()).isLogin());
        show("home: " + showTab(main, R.id.bottom_nav_item1, "周五放假通知"));
        show("study: " + showTab(main, R.id.bottom_nav_item2, "字母歌"));
        show("school: " + showTab(main, R.id.bottom_nav_item3, "班级圈"));
        show("me: " + showTab(main, R.id.bottom_nav_item4, "小明"));
    }

    @Test
    public void theBackKeyOnTheConsentDialogDeclinesIt() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idleFor(2000);
        ShadowDialog.getLatestDialog().onBackPressed();
        waitUntil(() -> logo.isFinishing());
    }

    @Test
    public void aReturningUserIsLoggedInOnItsOwnAfterTheAd() {
        // A first run logs in once, so the next launch finds a stored login.
        startAsNewUser("student1", "123456").finish();

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idleFor(2000);
        View ad = logo.findViewById(R.id.logo_ad_view);
        waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        show("ad, " + ((TextView) logo.findViewById(R.id.skip_ad_view)).getText());
        // After the ad's time runs out, the splash opens the main screen without a login page.
        idleFor(4000);
        next(logo, MainActivity.class);
        assertTrue(logo.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        bridge(login.get()).startLogin("student1", "000000");
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // On the server's error the login screen shows a toast and stays open.
        assertFalse(login.get().isFinishing());
    }
}
