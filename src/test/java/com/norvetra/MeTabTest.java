/*
 * Tests the Me tab of MainActivity and the screens its rows open, signed in as student1. The tall
 * screen configuration lays all the rows out as RecyclerView children, which is all tapRow can
 * search. Tests go from screen to screen with StartTest.next, which builds the recorded started
 * activity, and StartTest.giveResult, which hands a finished screen's result back to its caller.
 * Results are checked in the app's current person, the login cache read by savedUser, EventBus
 * events collected by Events, and the static server's call counts. That server persists between
 * tests, so tests compare against counts read first and restore changed passwords.
 */
package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norvetra.activity.more.AboutActivity;
import com.norvetra.activity.more.AccountManagerActivity;
import com.norvetra.activity.more.ChangeNickNameActivity;
import com.norvetra.activity.more.FeedbackActivity;
import com.norvetra.activity.more.LanguageActivity;
import com.norvetra.activity.more.MyAccountActivity;
import com.norvetra.activity.more.MyFragment;
import com.norvetra.activity.more.MySelfActivity;
import com.norvetra.activity.more.SetActivity;
import com.norvetra.activity.more.TableLineAdapter;
import com.norvetra.activity.more.UpdatePWDActivity;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.UserInfo;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.login.LoginActivity;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.util.Helper;
import com.norvetra.util.LanguageUtil;
import com.norvetra.util.MD5;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.pridaza.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.norvetra.Host.waitUntil;
import static com.norvetra.StartTest.giveResult;
import static com.norvetra.StartTest.next;
import static com.norvetra.StartTest.showTab;
import static com.norvetra.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: its rows and the screens they open, on a screen tall enough for all the rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MeTabTest {
    private MyApplication app;

    @Before
    public void logIn() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Host.login("student1", "123456");
    }

    /** The main screen on the Me tab, once its rows show. */
    private MainActivity meTab() {
        // StartTest.showTab switches to the fourth bottom tab, with "设置" as the row text to wait
        // for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(main, R.id.bottom_nav_item4, "设置");
        return main;
    }

    /** Taps the Me row with this title. */
    private static void tapRow(MainActivity main, String title) {
        // Only rows that are laid out count, because getChildCount covers views on screen. The
        // first row whose texts contain the title is clicked; with no match the test fails naming
        // the title.
        RecyclerView list = main.findViewById(android.R.id.tabcontent).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Unlike Host.dialogWith, reduce keeps the last match, so when several shown dialogs hold the
     * same id, such as sure_btn, the most recently shown one is used.
     */
    private static Dialog dialogWith(int viewId) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(viewId) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(viewId) != null)
                .reduce((a, b) -> b).get();
    }

    private static void tapRight(Activity activity) {
        activity.findViewById(R.id.topbar_right_text_btn).performClick();
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the login cache, reads the account and closes it again; the deletion test expects null
     * for an account that was removed.
     */
    private UserInfo savedUser(String userName) {
        LoginCache cache = new LoginCache(app);
        UserInfo user = cache.getLoginUser(userName);
        cache.close();
        return user;
    }

    /** Events the screens post, as another screen would hear them. */
    public static class Events {
        final List<Integer> notices = new ArrayList<>();

        @Subscribe
        public void on(PushNoticeEvent event) {
            notices.add(event.actionType);
        }
    }

    @Test
    public void profileChangesTheAvatarThroughPickAndSquareCropAndTheBirthday() throws IOException {
        MainActivity main = meTab();
        tapRow(main, "小明");
        MySelfActivity self = next(main, MySelfActivity.class).get();
        Events events = new Events();
        EventBus.getDefault().register(events);

        // An 80×60 PNG in the cache folder serves as the picked picture; being wider than tall, it
        // needs the square crop.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        self.findViewById(R.id.self_upload_photo).performClick();
        // The upload button starts a picker for a result; the test answers it with the file's Uri
        // as the picker would.
        Intent pick = shadowOf(self).getNextStartedActivityForResult().intent;
        shadowOf(self).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ActivityController<ClipActivity> clip = next(self, ClipActivity.class);
        // The crop screen must be asked for SQUARE mode; tapping its right button confirms the
        // crop, and giveResult passes the cropped result back to the profile screen.
        assertEquals(ClipActivity.CropMode.SQUARE, clip.get().getIntent().getSerializableExtra("crop_mode"));
        tapRight(clip.get());
        giveResult(self, clip.get());

        // After the upload the avatar holds a server path with "/uploads/". The same value must be
        // in the login cache, an action type 3 event must have been posted, and the Me row of fun
        // type 127 must show it as its icon.
        waitUntil(() -> app.getPerson().getAvatar().contains("/uploads/"));
        assertEquals(app.getPerson().getAvatar(), savedUser("student1").getAvatar());
        assertTrue(events.notices.contains(3));
        RecyclerView rows = main.findViewById(android.R.id.tabcontent).findViewById(R.id.recycler_view);
        assertTrue(((TableLineAdapter) rows.getAdapter()).getDataList().stream()
                .anyMatch(row -> row.getFunType() == 127 && app.getPerson().getAvatar().equals(row.getIconUrl())));

        self.findViewById(R.id.self_birthday_view).performClick();
        Dialog date = dialogWith(R.id.content_view);
        // The wheels sit in the first child of content_view; setting the third to 9 gives the day
        // part of 2012-03-09, with the other wheels keeping their values.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) date.findViewById(R.id.content_view)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(2)).setValue(9);
        date.findViewById(R.id.sure_btn).performClick();
        waitUntil(() -> "2012-03-09".equals(app.getPerson().getBirthday()));
        assertTrue(texts(self.getWindow().getDecorView()).contains("2012-03-09"));
    }

    /** Logs in as another saved account, as the login screen does, and waits for it. */
    private void logInAs(String userName, String password) {
        // The listener does nothing on success; the wait is on the app's current person showing
        // this user name, which marks the switch as done.
        LoginHelper.requestLoginServer(app, userName, password, new LoginHelper.LoginListener() {
            @Override
            public void onSuccess(LoginModel loginModel) {
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> app.getPerson() != null && userName.equals(app.getPerson().getUserName()));
    }

    @Test
    public void settingsShowAndClearTheCacheFindANewVersionShowAboutAndExit() throws IOException {
        // A file of 3 × 1024 bytes in the cache folder shows as "3.00K"; clearing must bring it to
        // "0 B", delete the file and reset the saved last dynamic ID 7 to -1.
        File cached = new File(BasePath.CACHE_PATH, "page.tmp");
        Files.write(cached.toPath(), new byte[3 * 1024]);
        MainActivity main = meTab();
        tapRow(main, "设置");
        SetActivity set = next(main, SetActivity.class).get();
        View cache = set.findViewById(R.id.clear_cache_view);
        assertTrue(texts(cache), texts(cache).contains("3.00K"));
        String me = app.getPerson().getId();
        LastIDCache.saveLastIDByDynamic(set, me, 7);
        cache.performClick();
        dialogWith(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();
        waitUntil(() -> texts(cache).contains("0 B"));
        assertFalse(cached.exists());
        assertEquals(-1, LastIDCache.getLastByDynamic(set, me));

        // this build is older than the server's newest
        set.findViewById(R.id.update_version_view).performClick();
        dialogWith(R.id.upgrade_btn);

        set.findViewById(R.id.about_view).performClick();
        AboutActivity about = next(set, AboutActivity.class).get();
        assertTrue(texts(about.getWindow().getDecorView()).contains(Helper.getVersionName(about)));
        // Five taps on the icon reveal the debug text and turn the right button into "重置推送";
        // tapping it fills the debug text with an alias line.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.more_about_icon).performClick();
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.debug_desc).getVisibility());
        TextView reset = about.findViewById(R.id.topbar_right_text_btn);
        assertEquals("重置推送", reset.getText().toString());
        reset.performClick();
        waitUntil(() -> texts(about.findViewById(R.id.debug_desc)).contains("Alias"));

        // Exiting closes the settings screen with a result; handed to the main screen, it starts
        // LogoActivity and finishes. The session is logged out, the cached password is emptied and
        // a broadcast stops the music and clears its playlist.
        set.findViewById(R.id.set_table_exit).performClick();
        dialogWith(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();
        assertTrue(set.isFinishing());
        giveResult(main, set);
        next(main, LogoActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(app.isLogin());
        assertEquals("", savedUser("student1").getPassword());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST".equals(intent.getAction())));
    }

    @Test
    public void anUpdateCheckOnTheNewestVersionFindsNone() {
        // With the reported versionName raised to 3.7.4, the server's newest, the check only shows
        // the already-latest toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.7.4";
        MainActivity main = meTab();
        tapRow(main, "设置");
        SetActivity set = next(main, SetActivity.class).get();
        set.findViewById(R.id.update_version_view).performClick();
        waitForToast(app.getString(R.string.more_refresh_already_latest));
    }

    @Test
    public void accountsSwitchAddThroughTheLoginPageAndDeleteByLongPress() {
        // Two logins leave student2 and student1 in the cache, in that order, so the manager lists
        // 2 accounts.
        logInAs("student2", "654321");
        logInAs("student1", "123456");
        MainActivity main = meTab();
        Events events = new Events();
        EventBus.getDefault().register(events);

        tapRow(main, "账号管理");
        AccountManagerActivity manager = next(main, AccountManagerActivity.class).get();
        ListView accounts = manager.findViewById(R.id.account_manager_listview);
        assertEquals(2, accounts.getAdapter().getCount());
        // Row order is not fixed, so student2's row is found by its text; clicking it switches
        // account, closes the manager and posts an action type 2 event.
        int student2 = texts(accounts.getChildAt(0)).contains("student2") ? 0 : 1;
        accounts.performItemClick(accounts.getChildAt(student2), student2, student2);
        waitUntil(manager::isFinishing);
        assertEquals("student2", app.getPerson().getUserName());
        assertTrue(events.notices.contains(2));
        waitUntil(() -> texts(main.findViewById(android.R.id.tabcontent)).contains("小红"));

        tapRow(main, "账号管理");
        AccountManagerActivity adding = next(main, AccountManagerActivity.class).get();
        // Adding opens LoginActivity with NEW_LOGIN set. Logging in there as teacher1 finishes it,
        // and its result closes the manager, making three saved accounts.
        adding.findViewById(R.id.add_account_view).performClick();
        ActivityController<LoginActivity> login = next(adding, LoginActivity.class);
        assertTrue(login.get().getIntent().getBooleanExtra(LoginActivity.NEW_LOGIN, false));
        StartTest.bridge(login.get()).startLogin("teacher1", "888888");
        waitUntil(() -> login.get().isFinishing());
        giveResult(adding, login.get());
        assertTrue(adding.isFinishing());
        assertEquals("teacher1", app.getPerson().getUserName());
        waitUntil(() -> texts(main.findViewById(android.R.id.tabcontent)).contains("王老师"));

        tapRow(main, "账号管理");
        AccountManagerActivity deleting = next(main, AccountManagerActivity.class).get();
        ListView list = deleting.findViewById(R.id.account_manager_listview);
        assertEquals(3, list.getAdapter().getCount());
        int student1 = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("student1")) {
                student1 = i;
            }
        }
        // The long press goes straight to the list's listener. After confirming, the list has 2
        // rows and student1 is gone from the cache.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(student1), student1, student1);
        dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, savedUser("student1"));
    }

    /** Fills in and confirms the password screen, started as MyAccountActivity starts it. */
    private UpdatePWDActivity changePassword(String oldPwd, String newPwd, String repeat) {
        // Built directly, not from an intent. The three fields are filled in order (old, new,
        // repeat) and then confirmed with the right button.
        UpdatePWDActivity screen = Robolectric.buildActivity(UpdatePWDActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.change_oldpwd_edit)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.change_newpwd_edit)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.change_repeatpwd_edit)).setText(repeat);
        tapRight(screen);
        return screen;
    }

    @Test
    public void theNewPasswordIsSavedAndTheNextLoginTakesIt() {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertTrue(texts(account.getWindow().getDecorView()).contains("student1"));
        // A repeat that differs gives the pwd_not_same toast before anything is sent.
        changePassword("123456", "abcdef1", "abcdef2");
        assertEquals(app.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
        // The server keeps the password between tests, so finally sets it back to 123456 whatever
        // happens in between; later tests still log in with it.
        try {
            UpdatePWDActivity screen = changePassword("123456", "abcdef1", "abcdef1");
            waitUntil(screen::isFinishing);
            assertEquals("abcdef1", savedUser("student1").getPassword());
            // Logging out and back in with the new password shows that the server took the change.
            LoginHelper.exitLogin(app);
            Host.login("student1", "abcdef1");
        } finally {
            waitUntil(changePassword("abcdef1", "123456", "123456")::isFinishing);
        }
    }

    @Test
    public void aWrongOldPasswordIsRefusedByTheServer() {
        // The server refuses a wrong old password: the screen stays open and the cache keeps
        // 123456.
        UpdatePWDActivity screen = changePassword("654321", "abcdef1", "abcdef1");
        waitForToast("原密码错误");
        assertFalse(screen.isFinishing());
        assertEquals("123456", savedUser("student1").getPassword());
    }

    @Test
    public void aTooShortNewPasswordIsNotSent() {
        // The call count is read first, since the server counts across tests. A 5-character
        // password gives the pwd_alert toast, and after idleFor(500) the count must be unchanged,
        // so no request went out.
        int calls = HostApplication.server.calls("UpdatePassword_7_0.ashx");
        UpdatePWDActivity screen = changePassword("123456", "12345", "12345");
        assertEquals(app.getString(R.string.pwd_alert), ShadowToast.getTextOfLatestToast());
        StartTest.idleFor(500);
        assertFalse(screen.isFinishing());
        assertEquals(calls, HostApplication.server.calls("UpdatePassword_7_0.ashx"));
    }

    @Test
    public void theAlbumShowsItsGridsOpensAPictureSavesItAndDeletesIt() {
        MainActivity main = meTab();
        tapRow(main, "我的相册");
        // The album screen is given window focus before its list is read.
        MyAlbumActivity album = next(main, MyAlbumActivity.class).windowFocusChanged(true).get();
        ListView albums = album.findViewById(R.id.pull_refresh_list);
        // Two albums: the first grid has 2 pictures and the second 1. The expected position 2
        // after tapping the second grid's picture equals the first album's 2 pictures plus the
        // tapped index 0.
        waitUntil(() -> albums.getChildCount() == 2);
        assertTrue(texts(albums).contains("春游"));
        GridView sports = albums.getChildAt(1).findViewById(R.id.album_gridview);
        assertEquals(2, ((GridView) albums.getChildAt(0).findViewById(R.id.album_gridview)).getAdapter().getCount());
        assertEquals(1, sports.getAdapter().getCount());
        sports.getAdapter().getView(0, null, sports).performClick();

        AlbumBrowseActivity browse = next(album, AlbumBrowseActivity.class).get();
        assertEquals(2, browse.getIntent().getIntExtra("position", -1));
        browse.findViewById(R.id.save_local_image_btn).performClick();
        // The saved file is named by the MD5 of the picture's full address plus ".jpg", the
        // address built from the server's base URL.
        File saved = new File(BasePath.MEDIA_PATH + MD5.encrypt(HostApplication.server.baseUrl() + "/files/image.png") + ".jpg");
        waitUntil(() -> saved.length() > 0);

        browse.findViewById(R.id.save_to_album_btn).performClick();
        dialogWith(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();
        // After confirming, the list drops the album with "运动会" and holds a single entry.
        waitUntil(() -> !texts(albums).contains("运动会"));
        assertEquals(1, albums.getAdapter().getCount());
    }

    @Test
    public void feedbackShowsTheServersAnswerAndLanguageRestartsTheHostInEnglish() {
        MainActivity main = meTab();
        tapRow(main, "设置");
        SetActivity set = next(main, SetActivity.class).get();
        // both rows are hidden; their clicks still start the screens
        set.findViewById(R.id.feedback_view).performClick();
        FeedbackActivity feedback = next(set, FeedbackActivity.class).get();
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望增加更多绘本");
        tapRight(feedback);
        // The toast shown is the server's answer to the feedback, and the screen then finishes.
        waitForToast("感谢您的反馈，我们会尽快处理");
        assertTrue(feedback.isFinishing());

        set.findViewById(R.id.language_view).performClick();
        LanguageActivity language = next(set, LanguageActivity.class).get();
        language.findViewById(R.id.radio_english).performClick();
        tapRight(language);
        // English is chosen and confirmed. Its result closes settings, and that result closes the
        // main screen, which starts a new MainActivity; the stored language is "English" and the
        // new screen's locale is "en".
        giveResult(set, language);
        assertTrue(set.isFinishing());
        giveResult(main, set);
        assertTrue(main.isFinishing());
        MainActivity restarted = next(main, MainActivity.class).get();
        assertEquals("English", new LanguageUtil().getAppLanguage(app));
        assertEquals("en", restarted.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void tappingTheAutoRowSavesTheAutomaticLanguage() {
        // English is stored first, so tapping the auto row is a real change, saved as "Auto" on
        // confirming.
        new LanguageUtil().setAppLanguage(app, "English");
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        language.findViewById(R.id.auto_view).performClick();
        tapRight(language);
        assertEquals("Auto", new LanguageUtil().getAppLanguage(app));
    }

    @Test
    public void inviteOffersTheConfiguredPlatformsAndSharesThroughOne() {
        MainActivity main = meTab();
        tapRow(main, "邀请好友");
        Dialog share = dialogWith(R.id.share_gridview);
        GridView platforms = share.findViewById(R.id.share_gridview);
        // The share dialog offers 5 platforms, the first titled share_wechat; tapping one closes
        // the dialog.
        assertEquals(5, platforms.getAdapter().getCount());
        assertEquals(app.getString(R.string.share_wechat), ((PlatformModel) platforms.getAdapter().getItem(0)).getTitle());
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        assertFalse(share.isShowing());
    }

    @Test
    public void theLocationIsReportedOnceASessionAndAgainAfterAReset() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix in Shanghai stamped with the current time, with the provider enabled, is what
        // the app reads.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        // The count is read first, since the server counts across tests. Opening the Me tab
        // reports once; opening the album and idling 1000 ms must not add a second report.
        int reports = HostApplication.server.calls("geocoderStatistics.ashx");

        MainActivity main = meTab();
        waitUntil(() -> HostApplication.server.calls("geocoderStatistics.ashx") == reports + 1);
        tapRow(main, "我的相册");
        next(main, MyAlbumActivity.class);
        StartTest.idleFor(1000);
        assertEquals(reports + 1, HostApplication.server.calls("geocoderStatistics.ashx"));

        // a new login is a new session
        logInAs("student1", "123456");
        // After the new login, opening the album reports again, reaching the starting count plus
        // 2.
        tapRow(main, "我的相册");
        next(main, MyAlbumActivity.class);
        waitUntil(() -> HostApplication.server.calls("geocoderStatistics.ashx") == reports + 2);
    }

    @Test
    public void theOlderVersionsOfTheMePageNicknameAndPhotoSelectorRun() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MyFragment is hosted in a plain FragmentActivity; its table has 2 rows, and the second
        // starts SetActivity.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        View page = host.findViewById(android.R.id.content);
        assertTrue(texts(page), texts(page).contains("小明") && texts(page).contains("student1"));
        ViewGroup table = page.findViewById(R.id.container_view);
        assertEquals(2, table.getChildCount());
        table.getChildAt(1).performClick();
        next(host, SetActivity.class);

        ChangeNickNameActivity nickname = Robolectric.buildActivity(ChangeNickNameActivity.class,
                new Intent().putExtra("nickname", "小明")).setup().get();
        ((EditText) nickname.findViewById(R.id.change_nickname_edit)).setText(" 明明 ");
        // The nickname typed with spaces around it comes back trimmed in the result intent.
        tapRight(nickname);
        assertEquals("明明", shadowOf(nickname).getResultIntent().getStringExtra("nickname"));

        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        // idleFor(500) lets the photo selector load before its text is checked; pressing back sets
        // RESULT_CANCELED.
        StartTest.idleFor(500);
        assertTrue(texts(select.getWindow().getDecorView()).contains(app.getString(R.string.select_album)));
        select.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }
}
