/*
 * Runs the class circle screens end to end against the test server: a test logs in, opens the
 * School tab of MainActivity, taps the class circle row and builds the FriendCircleActivity that
 * the tap starts. started builds whichever activity a screen asked for and, for a circle, waits
 * until its first page is in and refreshing has ended. row, menu, pickInList and tapInDialog then
 * act on list rows, popups and dialogs as a user would. Results from pickers, editors and browsers
 * go back through receiveResult, and the checks read the list's DynamicItems, the local caches
 * and, through get, the server's own answers. The main field holds the last MainActivity, so
 * schoolRow can reopen the circle from it.
 */
package com.norvetra.friendcircle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvetra.Host;
import com.norvetra.MainActivity;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BasePath;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.priview.DynamicBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.Helper;
import com.norvetra.util.clip.ClipActivity;
import com.pridaza.chs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class circle, opened from the School tab's row as the user does. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {
    /**
     * Server data files, ending in a slash because copy and the voice test append file names to
     * it.
     */
    private static final String MEDIA = "stubs/server/standin/server/data/files/";
    private Application app;
    /**
     * The one upload service instance every bind reaches; the delete test asks it whether a trend
     * is still uploading.
     */
    private VideoUploadService uploads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // binding connects to the service the way the system would
        uploads = Robolectric.buildService(VideoUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoUploadService.class), uploads.onBind(null));
    }

    // ---------------------------------------------------------------- helpers

    static String texts(View view) {
        // Depth-first, collects the text of every shown, non-empty TextView, each followed by " |
        // "; checks use contains on the result, so the separators rarely matter.
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static View find(View view, String text) {
        return find(view, text, true);
    }

    /**
     * Returns the first TextView, in depth-first order, whose text contains text; with shown false
     * it also matches views that are not on screen, which pickInList needs for item views that are
     * never attached.
     */
    static View find(View view, String text, boolean shown) {
        if (view instanceof TextView && (!shown || view.isShown()) && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The last opened MainActivity; schoolRow reads it, and some tests build a new one to see the
     * row afresh.
     */
    private MainActivity main;

    /** Logs in, opens the School tab and taps its class circle row. */
    private FriendCircleActivity openCircle(String user, String password) {
        Host.login(user, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = schoolRow();
        // nothing seen yet: the row has its red dot
        assertTrue(row.findViewById(R.id.tb_line_unread).isShown());
        row.performClick();
        // The row's tap must have started a FriendCircleActivity, which started then builds.
        return started(main, FriendCircleActivity.class);
    }

    /** The School tab's class circle row. */
    private View schoolRow() {
        // Taps the bottom bar item that holds the School tab, then waits for a row showing 班级圈,
        // since the tab's list may fill later.
        main.findViewById(R.id.bottom_nav_item3).performClick();
        View content = main.findViewById(android.R.id.tabcontent);
        waitUntil(() -> find(content, "班级圈") != null);
        View row = find(content, "班级圈");
        // Climbs from the matched TextView up to the direct child of the RecyclerView, the
        // clickable row that also holds the unread dot.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Starts the activity that from asked for and, for a circle, waits for its first page. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T started(Activity from, Class<T> expected) {
        // Uses up the next started intent, so two starts in a row are built in the order they were
        // made.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        // Gives window focus as the system does once the screen shows.
        controller.get().onWindowFocusChanged(true);
        if (controller.get() instanceof FriendCircleActivity) {
            ListView list = controller.get().findViewById(R.id.pull_refresh_list);
            // Casts through Activity because T cannot be cast straight to FriendCircleActivity;
            // waits for at least one trend and for the spinner to be off, so the first page is
            // done.
            waitUntil(() -> trends(list) > 0 && !refreshing((FriendCircleActivity) (Activity) controller.get()));
        }
        return controller.get();
    }

    static boolean refreshing(FriendCircleActivity circle) {
        return ((android.support.v4.widget.SwipeRefreshLayout) circle.findViewById(R.id.refresh_layout)).isRefreshing();
    }

    static ListView list(FriendCircleActivity circle) {
        return circle.findViewById(R.id.pull_refresh_list);
    }

    /** Trends in the list (without the header). */
    static int trends(ListView list) {
        // The adapter counts header views too, so they are taken off; with no adapter yet the
        // count is 0, which the waits in started poll on.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static DynamicItem trend(ListView list, int i) {
        // i counts trends only; adding the header count maps it to the adapter position, so with
        // one header, trend 0 is item 1.
        return (DynamicItem) list.getAdapter().getItem(i + list.getHeaderViewsCount());
    }

    /** The shown row of the trend whose text contains text, scrolled into view. */
    static View row(FriendCircleActivity circle, String text) {
        ListView list = list(circle);
        for (int i = 0; i < trends(list); i++) {
            String content = trend(list, i).getContent();
            if (content != null && content.contains(text)) {
                int position = i + list.getHeaderViewsCount();
                // setSelection followed by a layout pass makes the list create views for that
                // position; the child index is the position minus the first visible one, so
                // position 5 with first visible 5 is child 0.
                list.setSelection(position);
                layout(list);
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        // Fails the test when no trend's content contains text.
        throw new AssertionError("no trend " + text);
    }

    static void layout(View view) {
        // Measures and lays out at a fixed 480 by 800, since the list has no child views until a
        // layout pass has run.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    static int indexOf(ListView list, String text) {
        for (int i = 0; i < trends(list); i++) {
            if (trend(list, i).getContent() != null && trend(list, i).getContent().contains(text)) {
                return i;
            }
        }
        // -1 when no trend's content contains text, which the deletion checks assert.
        return -1;
    }

    /** Taps the item with this text in the list dialog on top. */
    static void pickInList(String text) {
        // Waits for a dialog that is showing and holds the list view, since the dialog may come up
        // after the tap.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view) != null);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Builds each item's view from the adapter without attaching it, so find runs with
            // shown false; the first item containing text is clicked, with the id equal to its
            // position.
            View item = items.getAdapter().getView(i, null, items);
            if (find(item, text, false) != null) {
                items.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the view with this id in the dialog on top. */
    static void tapInDialog(int id) {
        // Waits for a showing dialog that holds a view with this id before tapping it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The praise / comment / share menu of a trend's row. */
    static View menu(FriendCircleActivity circle, String text) {
        // The row's more button opens a popup, and the latest popup window is taken as that menu,
        // which must be showing.
        row(circle, text).findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Sends a comment through the comment bar the screen shows. */
    static void typeComment(FriendCircleActivity circle, String text) {
        View bar = circle.findViewById(R.id.chat_comment_layout);
        // A comment or reply tap must have opened the bar already: the gap layout has to show
        // before the text is typed and sent.
        assertTrue(circle.findViewById(R.id.chat_gap_layout).isShown());
        ((EditText) bar.findViewById(R.id.text_content_edit)).setText(text);
        bar.findViewById(R.id.send_text_btn).performClick();
    }

    static File copy(String media, String name) throws IOException {
        // Copies a server media file into the cache dir under name, replacing any copy, so a test
        // can delete it and copy it again to make an upload fail and then succeed.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.copy(Paths.get(MEDIA + media), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** The result a picker gives for these files. */
    static Intent picked(File... files) {
        Intent data = new Intent();
        // One file goes in as data; several go in as ClipData, the first as its raw item and the
        // rest added in order. At least one file is needed, since files[0] is read in both
        // branches.
        if (files.length == 1) {
            data.setData(Uri.fromFile(files[0]));
        } else {
            android.content.ClipData clip = android.content.ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new android.content.ClipData.Item(Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        return data;
    }

    /** Opens the "+" menu, picks the editor and starts it. */
    private <T extends Activity> T editor(FriendCircleActivity circle, String item, Class<T> type) {
        // The top bar's right button opens the post type list; item is the text of the choice, and
        // type must be the activity that choice starts.
        circle.findViewById(R.id.friend_cricle_topbar).findViewById(R.id.topbar_right_view_btn).performClick();
        pickInList(item);
        return started(circle, type);
    }

    /** Presses the editor's release button and hands the new trend to the circle. */
    private static void release(FriendCircleActivity circle, Activity editor) {
        // Uses the editor's own start intent as the request, so its result reaches the circle the
        // way the system would route it.
        editor.findViewById(R.id.create_dynamic_topbar).findViewById(R.id.topbar_right_text_btn).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(circle).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void theSchoolRowOpensTheCircleAndItsRefreshClearsTheRowsRedDot() {
        FriendCircleActivity circle = openCircle("student1", "123456");
        ListView list = list(circle);
        // A first page holds 15 trends, the same PageSize that firstPage asks the server for.
        assertEquals(15, trends(list));
        assertTrue(texts(row(circle, "合唱比赛视频")).contains("王老师"));
        // the refresh kept the server's LastId: the School row has no red dot now
        int lastId = LastIDCache.getLastByDynamic(circle, "1001");
        assertTrue(lastId > 0);
        // A fresh MainActivity reads the row again, so the dot reflects the LastId stored by the
        // refresh.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = schoolRow().findViewById(R.id.tb_line_unread);
        assertNotNull(dot);
        assertFalse(dot.isShown());

        // an avatar opens that user's own timeline
        row(circle, "合唱比赛视频").findViewById(R.id.avatar).performClick();
        FriendCircleActivity user = started(circle, FriendCircleActivity.class);
        for (int i = 0; i < trends(list(user)); i++) {
            // Every trend on a user's timeline belongs to that user, 2001 for the avatar tapped
            // here.
            assertEquals(2001, trend(list(user), i).getUserID());
        }

        // offline, the circle pages through what it cached
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        circle.finish();
        schoolRow().performClick();
        FriendCircleActivity offline = started(main, FriendCircleActivity.class);
        assertEquals(15, trends(list(offline)));
    }

    @Test
    public void loadMoreAsksForTheTrendsBelowTheLastShownAndEndsOnAShortPage() {
        FriendCircleActivity circle = openCircle("student1", "123456");
        ListView list = list(circle);
        int lastId = LastIDCache.getLastByDynamic(circle, "1001");
        // as if the last refresh were older
        LastIDCache.saveLastIDByDynamic(circle, "1001", 0);
        // The id of the last trend on the first page; each trend the next page adds must have a
        // lower id.
        int last = trend(list, 14).getDynamicID();
        // Selecting the last adapter item and laying the list out reaches its end, which starts
        // the load-more.
        list.setSelection(list.getAdapter().getCount() - 1);
        layout(list);
        waitUntil(() -> trends(list) > 15 && !refreshing(circle));
        // the next page holds only older trends; the short page ends the paging
        assertTrue(trend(list, 15).getDynamicID() < last);
        assertEquals(-1, indexOf(list, "二班的读书会"));
        assertTrue(indexOf(list, "今天的升旗仪式很精彩") > 14);
        int all = trends(list);
        list.setSelection(list.getAdapter().getCount() - 1);
        layout(list);
        // A second scroll to the end after the short page loads nothing: after half a second of
        // looper time the count is unchanged.
        idleFor(500);
        assertEquals(all, trends(list));
        // a load-more leaves LastId alone; a pull to refresh keeps the server's and shows the first page again
        assertEquals(0, LastIDCache.getLastByDynamic(circle, "1001"));
        pull(circle);
        waitUntil(() -> trends(list) == 15 && !refreshing(circle));
        assertEquals(lastId, LastIDCache.getLastByDynamic(circle, "1001"));
    }

    /** The pull-to-refresh gesture's end: the layout calls its refresh listener. */
    static void pull(FriendCircleActivity circle) {
        try {
            // mListener is a private field of SwipeRefreshLayout; reading it by reflection lets
            // the test turn the spinner on and call the same listener a finished gesture calls. If
            // the field is not found, the test stops with IllegalStateException.
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            android.support.v4.widget.SwipeRefreshLayout layout = circle.findViewById(R.id.refresh_layout);
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aTeacherInTwoClassesPicksOneFromTheTitleMenu() {
        FriendCircleActivity circle = openCircle("teacher1", "888888");
        assertTrue(indexOf(list(circle), "二班的读书会") >= 0);
        // Tapping the title opens a list of the teacher's classes; choosing one reloads the list
        // for it.
        circle.findViewById(R.id.friend_cricle_topbar).findViewById(R.id.topbar_title_view).performClick();
        pickInList("一年级2班");
        ListView list = list(circle);
        waitUntil(() -> trends(list) > 0 && !refreshing(circle));
        for (int i = 0; i < trends(list); i++) {
            // After the switch, each trend's visible range must contain "13".
            assertTrue(trend(list, i).getVisibleRange().contains("13"));
        }
        assertTrue(indexOf(list, "二班的读书会") >= 0);
    }

    /** What the server's first page says now. */
    private String firstPage() throws IOException {
        // Asks the server directly for a fresh first page of 15, so the checks see what the server
        // holds, not what the screen shows.
        return get("get_trends_list_page.ashx?PageSize=15&LastId=-1&PageId=4294967295");
    }

    /** What the server answers me on this endpoint. */
    private String get(String endpoint) throws IOException {
        // The key comes from the app's session, so the answers are the logged-in user's; it is
        // joined with & when the endpoint already has a query and with ? otherwise, so
        // getAlbumList.ashx becomes getAlbumList.ashx?key=....
        String url = System.getProperty("app.server") + "/api/" + endpoint + (endpoint.contains("?") ? "&" : "?") + "key="
                + ((com.norvetra.MyApplication) app).getKey();
        // A synchronous OkHttp call; try-with-resources closes the response once the body is read.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void theHeaderShowsMeChangesTheCoverAndItsBannerOpensTheNewMessagesTrend() throws IOException {
        FriendCircleActivity circle = openCircle("student1", "123456");
        // The list's first child is its header, showing the user's name and cover.
        View header = list(circle).getChildAt(0);
        assertEquals("小明", ((TextView) header.findViewById(R.id.user_name)).getText().toString());

        // the cover: confirm, pick a photo, crop it 4:3, upload
        header.findViewById(R.id.cover_view).performClick();
        tapInDialog(R.id.dialog_sure_btn);
        // Peeks so the started intent stays; getNextStartedActivity uses it up when the pick is
        // answered.
        Intent pick = shadowOf(circle).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(circle).receiveResult(shadowOf(circle).getNextStartedActivity(), Activity.RESULT_OK, picked(copy("image.png", "cover.png")));
        Intent crop = shadowOf(circle).getNextStartedActivity();
        assertEquals(ClipActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(ClipActivity.CropMode.RATIO_4_3, crop.getSerializableExtra("crop_mode"));
        shadowOf(circle).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("resultImagePath", copy("image.png", "crop.png").getPath()));
        waitUntil(() -> {
            try {
                // Done once the server's first page shows an uploaded file and the latest dialog
                // is no longer showing.
                return firstPage().contains("/uploads/") && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // the banner of new messages → the list of them → the trend one is about
        View banner = header.findViewById(R.id.new_msg_layout);
        assertTrue(banner.isShown());
        // The banner counts one new message; a tap hides it and opens the message list.
        assertEquals("1 条新消息", ((TextView) banner.findViewById(R.id.content)).getText().toString());
        banner.performClick();
        assertFalse(banner.isShown());
        NewMessageActivity messages = started(circle, NewMessageActivity.class);
        ListView items = messages.findViewById(R.id.pull_refresh_list);
        layout(items);
        assertTrue(texts(items).contains("真棒，注意安全"));
        items.performItemClick(items.getChildAt(0), 0, 0);
        FriendCircleActivity single = started(messages, FriendCircleActivity.class);
        // Opening a message shows a screen titled 详情 that holds only the trend the message is
        // about.
        assertEquals("详情", ((TextView) single.findViewById(R.id.topbar_title_view)).getText().toString());
        assertEquals(1, trends(list(single)));
        assertEquals("我学会了骑自行车", trend(list(single), 0).getContent());
        assertTrue(texts(row(single, "自行车")).contains("真棒，注意安全"));
    }

    @Test
    public void aTextPostIsCachedUploadedAndReKeyed() {
        FriendCircleActivity circle = openCircle("student1", "123456");
        Activity editor = editor(circle, "文字", WndGroupDynamicTextEditor.class);
        ((EditText) editor.findViewById(R.id.write_edittext)).setText("今天读了一本好书");
        release(circle, editor);
        ListView list = list(circle);
        assertEquals("今天读了一本好书", trend(list, 0).getContent());
        // A new trend shows at once with a negative id while it exists only locally; the id turns
        // positive once the server has taken it.
        assertTrue(trend(list, 0).getDynamicID() < 0);
        waitUntil(() -> trend(list, 0).getDynamicID() > 0);
        assertFalse(trend(list, 0).getShareUrl().isEmpty());
        // the next refresh has it from the server, under its new id
        int id = trend(list, 0).getDynamicID();
        // its class link moved with it
        FriendCache cache = new FriendCache(app, "1001");
        // The cache's first class-12 trend on page 1 of 15 must carry the server's id.
        assertEquals(id, cache.getDynamicListOfClassId("12", 1, 15).get(0).getDynamicID());
        cache.close();
        // Closing the circle and reopening it from the School row shows the trend under the same
        // id after the next refresh.
        circle.finish();
        schoolRow().performClick();
        FriendCircleActivity again = started(main, FriendCircleActivity.class);
        assertEquals(id, trend(list(again), 0).getDynamicID());
        assertTrue(texts(row(again, "今天读了一本好书")).contains("小明"));
    }

    @Test
    public void theTextEditorRefusesAnEmptyPost() {
        FriendCircleActivity circle = openCircle("student1", "123456");
        Activity editor = editor(circle, "文字", WndGroupDynamicTextEditor.class);
        ((EditText) editor.findViewById(R.id.write_edittext)).setText("   ");
        editor.findViewById(R.id.create_dynamic_topbar).findViewById(R.id.topbar_right_text_btn).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void anImagePostDropsAPhotoInTheBrowserAndUploadsTheRest() throws IOException {
        FriendCircleActivity circle = openCircle("student1", "123456");
        Activity editor = editor(circle, "图文", WndGroupDynamicEditor.class);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                picked(copy("image.png", "a.png"), copy("image.png", "b.png")));
        GridView grid = editor.findViewById(R.id.dynamic_image_gridview);
        // Two picked photos give the grid three cells; after one is removed in the browser, two
        // cells remain.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent browse = shadowOf(editor).getNextStartedActivity();
        ImageBrowseActivity browser = Robolectric.buildActivity(ImageBrowseActivity.class, browse).setup().get();
        // The browser's delete button asks for confirmation; back then sets the result that tells
        // the editor which photo is gone.
        browser.findViewById(R.id.topbar_right_view_btn).performClick();
        tapInDialog(R.id.sure_btn);
        browser.onBackPressed();
        shadowOf(editor).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());
        ((EditText) editor.findViewById(R.id.write_edittext)).setText("我的画");
        release(circle, editor);
        ListView list = list(circle);
        waitUntil(() -> trend(list, 0).getDynamicID() > 0);
        // Only one photo of the post reaches the server.
        assertTrue(firstPageHasPhotos("我的画", 1));
    }

    @Test
    public void aPhotoEditorTurnedAfterAPickKeepsThePhotosAndOpensNoPicker() throws IOException {
        FriendCircleActivity circle = openCircle("student1", "123456");
        circle.findViewById(R.id.friend_cricle_topbar).findViewById(R.id.topbar_right_view_btn).performClick();
        pickInList("图文");
        ActivityController<WndGroupDynamicEditor> controller =
                Robolectric.buildActivity(WndGroupDynamicEditor.class, shadowOf(circle).getNextStartedActivity()).setup();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK,
                picked(copy("image.png", "a.png")));
        // recreate rebuilds the editor as a configuration change does; the new one must start no
        // picker and must keep the photo, two cells for one photo.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(2, ((GridView) controller.get().findViewById(R.id.dynamic_image_gridview)).getAdapter().getCount());
    }

    @Test
    public void aVideoPostUploadsTheVideo() throws IOException {
        FriendCircleActivity circle = openCircle("student1", "123456");
        Activity editor = editor(circle, "视频", WndGroupDynamicVideoEditor.class);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, picked(copy("video.mp4", "v.mp4")));
        assertTrue(editor.findViewById(R.id.video_preivew_layout).isShown());
        release(circle, editor);
        ListView list = list(circle);
        // The new trend is type 2, the type the video editor gives it.
        assertEquals(2, trend(list, 0).getType());
        waitUntil(() -> trend(list, 0).getDynamicID() > 0);
        assertTrue(firstPage().contains("/uploads/") && firstPage().contains("v.mp4"));
    }

    @Test
    public void aFailedUploadShowsRetryAndTheRetrySendsIt() throws IOException {
        FriendCircleActivity circle = openCircle("student1", "123456");
        Activity editor = editor(circle, "图文", WndGroupDynamicEditor.class);
        File photo = copy("image.png", "gone.png");
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, picked(photo));
        ((EditText) editor.findViewById(R.id.write_edittext)).setText("重新发送的照片");
        editor.findViewById(R.id.create_dynamic_topbar).findViewById(R.id.topbar_right_text_btn).performClick();
        // the photo is gone before the upload
        photo.delete();
        // The result reaches the circle only after the file is gone, so the upload fails with the
        // deleted-image toast.
        shadowOf(circle).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitUntil(() -> "图片资源已经被删除，无法完成上传".equals(ShadowToast.getTextOfLatestToast()));
        View row = row(circle, "重新发送的照片");
        assertTrue(row.findViewById(R.id.retry_send).isShown());
        assertTrue(trend(list(circle), 0).getDynamicID() < 0);

        // Putting the file back lets the retry succeed; the retry button hides once the trend has
        // a server id.
        copy("image.png", "gone.png");
        row.findViewById(R.id.retry_send).performClick();
        waitUntil(() -> trend(list(circle), 0).getDynamicID() > 0);
        assertFalse(row(circle, "重新发送的照片").findViewById(R.id.retry_send).isShown());
    }

    private boolean firstPageHasPhotos(String text, int photos) throws IOException {
        org.json.JSONArray trends;
        try {
            // Reads Result.AddTrends of the first page; the first trend with exactly this content
            // decides, and false means none has it. JSON errors become IllegalStateException.
            trends = new org.json.JSONObject(firstPage()).getJSONObject("Result").getJSONArray("AddTrends");
            for (int i = 0; i < trends.length(); i++) {
                if (trends.getJSONObject(i).getString("Content").equals(text)) {
                    return trends.getJSONObject(i).getJSONArray("PhotoList").length() == photos;
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** The comments of the trend with this text, as "name:content|". */
    static String comments(FriendCircleActivity circle, String text) {
        StringBuilder sb = new StringBuilder();
        for (com.norvetra.friendcircle.model.DynamicComment c : trend(list(circle), indexOf(list(circle), text)).getComments()) {
            // A comment by 小明 reading 好的老师 gives "小明:好的老师|".
            sb.append(c.getNickName()).append(':').append(c.getContent()).append('|');
        }
        return sb.toString();
    }

    /** Whether I praised the trend with this text. */
    static boolean praised(FriendCircleActivity circle, String text) {
        for (com.norvetra.friendcircle.model.DynamicComment c : trend(list(circle), indexOf(list(circle), text)).getComments()) {
            // Praises are comments of type 2; 1001 is the logged-in student1, the same id
            // LastIDCache is keyed by here.
            if (c.getType() == 2 && c.getUserID() == 1001) {
                return true;
            }
        }
        return false;
    }

    /** The comment line of a row that shows this text. */
    static TextView commentLine(View row, String text) {
        // Searches only the row's comment layout and only shown views, so a line that is not shown
        // gives null.
        return (TextView) find(row.findViewById(R.id.comment_layout), text);
    }

    @Test
    public void iPraiseAndUnpraiseCommentReplyCopyAndDeleteMyComment() throws IOException {
        FriendCircleActivity circle = openCircle("student1", "123456");
        menu(circle, "天气转凉").findViewById(R.id.praise_view_btn).performClick();
        // The praise shows in the model first; the row then shows the praiser's name in its
        // comment area.
        waitUntil(() -> praised(circle, "天气转凉"));
        assertNotNull(commentLine(row(circle, "天气转凉"), "小明"));
        View menu = menu(circle, "天气转凉");
        // The same menu now offers to take the praise back, and a second tap removes it.
        assertEquals("取消赞", ((TextView) menu.findViewById(R.id.praise_text)).getText().toString());
        menu.findViewById(R.id.praise_view_btn).performClick();
        waitUntil(() -> !praised(circle, "天气转凉"));
        assertNull(commentLine(row(circle, "天气转凉"), "小明"));

        menu(circle, "天气转凉").findViewById(R.id.comment_view_btn).performClick();
        typeComment(circle, "好的老师");
        waitUntil(() -> comments(circle, "天气转凉").contains("好的老师"));
        assertNotNull(commentLine(row(circle, "天气转凉"), "小明: 好的老师"));

        // a tap on someone else's comment replies to it
        commentLine(row(circle, "手工课作品展示"), "大家都很用心").performClick();
        typeComment(circle, "谢谢老师");
        waitUntil(() -> comments(circle, "手工课作品展示").contains("谢谢老师"));
        // A reply line reads the replier, 回复, then the person replied to, before the text.
        assertNotNull(commentLine(row(circle, "手工课作品展示"), "小明回复王老师: 谢谢老师"));

        // a long press on my comment copies or deletes it
        commentLine(row(circle, "天气转凉"), "好的老师").performLongClick();
        pickInList("复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the comment's text on the clipboard as the primary clip's first item.
        assertEquals("好的老师", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        commentLine(row(circle, "天气转凉"), "好的老师").performLongClick();
        pickInList("删除");
        waitUntil(() -> !comments(circle, "天气转凉").contains("好的老师"));

        // a voice comment: record, stop, send
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        menu(circle, "天气转凉").findViewById(R.id.comment_view_btn).performClick();
        circle.findViewById(R.id.chat_comment_layout).findViewById(R.id.record_model_btn).performClick();
        circle.findViewById(R.id.record_view).performClick();
        // Waits until the recorder has made exactly one file in CHAT_PATH, then overwrites it with
        // sound.wav, so there is real sound to send.
        waitUntil(() -> new File(BasePath.CHAT_PATH).list() != null && new File(BasePath.CHAT_PATH).list().length == 1);
        Dialog recording = ShadowDialog.getLatestDialog();
        File[] records = new File(BasePath.CHAT_PATH).listFiles();
        try (FileOutputStream microphone = new FileOutputStream(records[0])) {
            microphone.write(Files.readAllBytes(Paths.get(MEDIA + "sound.wav")));
        }
        // 2.5 seconds of looper time pass before recording stops, so the recording is long enough
        // to send.
        idleFor(2500);
        recording.findViewById(R.id.record_fun_btn).performClick();
        recording.findViewById(R.id.send_record_btn).performClick();
        ListView list = list(circle);
        // A voice comment has type 1; the row then holds a play view for it.
        waitUntil(() -> trend(list, indexOf(list, "天气转凉")).getComments().stream().anyMatch(c -> c.getType() == 1));
        assertNotNull(row(circle, "天气转凉").findViewById(R.id.comment_play_view));
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock on by millis, running everything posted for that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void aUserPraisesATrendOnlyOnce() {
        FriendCircleActivity first = openCircle("student1", "123456");
        schoolRow().performClick();
        // The second screen is opened before the praise, so its list never learns of it.
        FriendCircleActivity second = started(main, FriendCircleActivity.class);
        menu(first, "春游安排").findViewById(R.id.praise_view_btn).performClick();
        waitUntil(() -> praised(first, "春游安排"));
        // the second screen has not seen that praise: the server refuses another one
        menu(second, "春游安排").findViewById(R.id.praise_view_btn).performClick();
        waitUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(commentLine(row(second, "春游安排"), "小明"));
        // Counts type-2 comments on the first screen; exactly one praise must exist.
        int praises = 0;
        for (com.norvetra.friendcircle.model.DynamicComment c : trend(list(first), indexOf(list(first), "春游安排")).getComments()) {
            praises += c.getType() == 2 ? 1 : 0;
        }
        assertEquals(1, praises);
    }

    @Test
    public void iDeleteMyTrendsAndMyTimelineTellsTheClassList() throws IOException {
        FriendCircleActivity circle = openCircle("student1", "123456");
        // one that never got sent leaves the upload queue
        Activity editor = editor(circle, "图文", WndGroupDynamicEditor.class);
        File photo = copy("image.png", "lost.png");
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, picked(photo));
        ((EditText) editor.findViewById(R.id.write_edittext)).setText("没发出去的");
        // Deleting the photo before release makes the upload fail, leaving a trend with its retry
        // button shown.
        photo.delete();
        release(circle, editor);
        waitUntil(() -> "图片资源已经被删除，无法完成上传".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(row(circle, "没发出去的").findViewById(R.id.retry_send).isShown());
        // The trend's negative local id; once its row is deleted, the upload service must no
        // longer be uploading it.
        int unsent = trend(list(circle), 0).getDynamicID();
        row(circle, "没发出去的").findViewById(R.id.album_del).performClick();
        tapInDialog(R.id.sure_btn);
        assertEquals(-1, indexOf(list(circle), "没发出去的"));
        assertFalse(uploads.isUploading(unsent));

        // one on the server, deleted from my own timeline, leaves the class list too
        editor = editor(circle, "文字", WndGroupDynamicTextEditor.class);
        ((EditText) editor.findViewById(R.id.write_edittext)).setText("发错了要删掉");
        release(circle, editor);
        waitUntil(() -> trend(list(circle), 0).getDynamicID() > 0);
        // The first row's avatar opens my own timeline, titled with my name.
        list(circle).getChildAt(0).findViewById(R.id.avatar).performClick();
        FriendCircleActivity mine = started(circle, FriendCircleActivity.class);
        assertEquals("小明", ((TextView) mine.findViewById(R.id.topbar_title_view)).getText().toString());
        row(mine, "发错了要删掉").findViewById(R.id.album_del).performClick();
        tapInDialog(R.id.sure_btn);
        waitUntil(() -> indexOf(list(mine), "发错了要删掉") < 0);
        // Deleting on my timeline also takes the trend out of the class list opened earlier and
        // off the server.
        assertEquals(-1, indexOf(list(circle), "发错了要删掉"));
        assertFalse(firstPage().contains("发错了要删掉"));
    }

    @Test
    public void iViewAndSaveImagesPlayAndDownloadAVideoAndShareATrend() throws IOException {
        FriendCircleActivity circle = openCircle("teacher1", "888888");
        // The media layout's first child holds the trend's image views.
        ViewGroup images = (ViewGroup) ((ViewGroup) row(circle, "手工课作品展示").findViewById(R.id.media_layout)).getChildAt(0);
        images.getChildAt(0).performClick();
        DynamicBrowseActivity browser = started(circle, DynamicBrowseActivity.class);
        browser.findViewById(R.id.save_to_album_btn).performClick();
        // Saving to the album is confirmed by a toast, and the server's album list then holds a
        // class circle album.
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get("getAlbumList.ashx").contains("班级圈"));
        browser.findViewById(R.id.save_local_image_btn).performClick();
        // Saving to the device toasts the saved file's path under MEDIA_PATH, and that file must
        // not be empty.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(BasePath.MEDIA_PATH));
        assertTrue(new File(ShadowToast.getTextOfLatestToast()).length() > 0);

        View video = ((ViewGroup) row(circle, "合唱比赛视频").findViewById(R.id.media_layout)).getChildAt(0);
        video.performClick();
        // A tap on the video starts VideoPlayActivity; a long press asks to download, which the
        // dialog confirms.
        Intent play = shadowOf(circle).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        video.performLongClick();
        tapInDialog(R.id.dialog_sure_btn);
        String url = trend(list(circle), indexOf(list(circle), "合唱比赛视频")).getVideoItem().getPath();
        // The downloaded file lands at the path Helper derives from the video's URL.
        waitUntil(() -> new File(Helper.getMediaPathOfVideo(url)).length() > 0);

        menu(circle, "合唱比赛视频").findViewById(R.id.share_view_btn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        GridView platforms = share.findViewById(R.id.share_gridview);
        assertTrue(platforms.getAdapter().getCount() > 0);
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        // Picking the first platform closes the share dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void theOlderUploadServicePostsACachedTrendUnderAProgressNotice() {
        Host.login("student1", "123456");
        com.norvetra.base.model.MyPerson me = ((com.norvetra.MyApplication) app).getPerson();
        // Builds a text trend by hand for user 1001 with visible range 12, stored in the cache as
        // a trend that has not been sent yet.
        DynamicItem item = new DynamicItem();
        item.setType(0);
        item.setUserID(1001);
        item.setContent("通知栏里发布的");
        item.setCreateLocation("");
        item.setCreateTime(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        item.setVisibleRange("12");
        com.norvetra.friendcircle.database.FriendCache cache = new com.norvetra.friendcircle.database.FriendCache(app, me.getId());
        // The id comes from the cache's getMinDynamicId, before the trend is added.
        item.setDynamicID(cache.getMinDynamicId());
        cache.addDynamic(item);
        cache.close();

        Intent start = new Intent(app, com.norvetra.service.VideoUploadService2.class).putExtra("dynamic_id", item)
                .putExtra("DynamicTitle", "班级圈");
        // Starts the older service with the trend and a title as extras, as a start command would.
        Robolectric.buildService(com.norvetra.service.VideoUploadService2.class, start).create().startCommand(0, 1);
        android.app.NotificationManager notices = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification under the trend's own id shows while it uploads.
        waitUntil(() -> shadowOf(notices).getNotification(item.getDynamicID()) != null);
        // Done once the cache has no unsent trends left; each poll opens and closes its own
        // FriendCache.
        waitUntil(() -> {
            com.norvetra.friendcircle.database.FriendCache c = new com.norvetra.friendcircle.database.FriendCache(app, me.getId());
            boolean sent = c.queryUnSendDynamic().isEmpty();
            c.close();
            return sent;
        });
        try {
            // The server's first page now lists the posted content.
            assertTrue(firstPage().contains("通知栏里发布的"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
