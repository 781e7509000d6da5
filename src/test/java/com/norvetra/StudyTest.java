/*
 * Drives the app's Study tab end to end under Robolectric, logging in through Host and then acting
 * on real views: the rows of the RecyclerView, long-press menus, the downloads screen, the music
 * and video players, and the teacher's assignment menu. setUp routes all media playback through a
 * shadow provider that records every source. It also binds every request for MusicService to one
 * shared MusicPlayer, so tests read playback state straight from it. The server's log lines are
 * teed off System.out into serverLog, where requests counts successful /api/ calls. Helpers lay
 * the list out by hand so that row views exist before they are clicked.
 */
package com.norvetra;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvetra.activity.picturebook.PictureBundle;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.MusicPlayActivity;
import com.norvetra.activity.study.StudyCacheActivity;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.activity.study.StudyMainFragment;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.VideoPlayActivity2;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyListAdapter2;
import com.norvetra.activity.study.model.VideoItem;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.service.MusicService;
import com.norvetra.util.FileManager;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.view.videoplay.TVideoView;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pili.pldroid.player.widget.PLVideoView;
import com.pridaza.chs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import standin.server.StandInServer;

import static com.norvetra.Host.dialogWith;
import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Study tab: its lists, downloads, audio playlist and video. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    /**
     * Cast to MyApplication in cached(), so the test application must be of that type.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by studyTab; later steps use it as the caller for StartTest.next and
     * shadowOf(main).getNextStartedActivity.
     */
    private MainActivity main;
    /** The music service, which the system binds for whoever asks. */
    private MusicPlayer player;
    /** Every media source the players were given. */
    private final List<DataSource> played = new ArrayList<>();
    /** What the stand-in server logs: one line per request. */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The real standard output, kept so restoreOut can put it back and so the tee still echoes to
     * the console.
     */
    private final PrintStream out = System.out;

    @Before
    public void setUp() {
        // Every MediaPlayer source is appended to played and reported as 600000 ms long with no
        // preparation delay, so each track prepares at once and seek positions can be computed
        // against that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        // The service is created once and its binder captured; registering it below makes any
        // bindService for MusicService receive this same MusicPlayer, so the test inspects the
        // very player the screens drive.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        player = (MusicPlayer) service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), player);
        // Autoflush makes each println reach serverLog at once, so requests sees a line as soon as
        // the server prints it.
        System.setOut(new PrintStream(new TeeStream(out, serverLog), true));
    }

    @After
    public void restoreOut() {
        // Restored after every test so that later output stops going into this test's buffer.
        System.setOut(out);
    }

    /** Copies what is written to both streams. */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Only the single-byte write is overridden, because OutputStream's array writes fall back
         * to it byte by byte; the lock gives both streams the bytes in the same order when the
         * server thread and the test print at once.
         */
        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }

    /**
     * Counts the successful GETs of one /api/ endpoint logged so far by finding each occurrence of
     * the exact fragment, restarting the search at i + 1; a reply with another status is not
     * counted. For example, a log holding the getWordInfo.ashx fragment twice gives 2.
     */
    private int requests(String path) {
        String log = serverLog.toString();
        int count = 0;
        for (int i = log.indexOf("GET /api/" + path + " -> 200"); i >= 0; i = log.indexOf("GET /api/" + path + " -> 200", i + 1)) {
            count++;
        }
        return count;
    }

    /**
     * Logs in, builds MainActivity through setup, switches to the second bottom tab and blocks
     * until the list shows StudyListAdapter2 data containing 字母歌; every test then works on the
     * rows returned here.
     */
    private RecyclerView studyTab(String userName, String password) {
        Host.login(userName, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_nav_item2).performClick();
        // the homework rows come first, so the list's items are waited for, not the first screen's rows
        waitUntil(() -> list(main) != null && list(main).getAdapter() instanceof StudyListAdapter2
                && items(list(main)).stream().anyMatch(i -> "字母歌".equals(i.getTitle())));
        return list(main);
    }

    /** The study list shown in the activity. */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Reads the adapter's data, not its views, so it also sees items whose rows are not laid out;
     * the cast assumes a BaseRecyclerAdapter of StudyItem.
     */
    @SuppressWarnings("unchecked")
    private static List<StudyItem> items(RecyclerView list) {
        return ((BaseRecyclerAdapter<StudyItem>) list.getAdapter()).getDataList();
    }

    /**
     * Throws NoSuchElementException when no item has the title, so callers wait first wherever
     * data may still be arriving.
     */
    private static StudyItem item(RecyclerView list, String title) {
        return items(list).stream().filter(i -> title.equals(i.getTitle())).findFirst().get();
    }

    /** The row showing the item with this title, scrolled into view. */
    private static View row(RecyclerView list, String title) {
        // Waiting first keeps item from throwing while the list is still loading.
        waitUntil(() -> items(list).stream().anyMatch(i -> title.equals(i.getTitle())));
        int position = items(list).indexOf(item(list, title));
        scrollTo(list, position);
        // The view holder exists only after the layout pass in scrollTo; without that pass this
        // would be null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Views are not laid out on their own here, so after scrolling, the list is measured and laid
     * out at a fixed 480 by 800, which binds the rows around the position. Laying out the last row
     * this way also lets the adapter ask for its next page.
     */
    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Long-presses the row and taps the one button of the menu that shows, checking its label. */
    private static void menu(RecyclerView list, String title, int label) {
        // The long press opens a dialog with a single confirm button, and dialogWith finds the
        // showing dialog that holds it.
        row(list, title).performLongClick();
        Button button = (Button) dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn);
        // Checking the label, for instance R.string.download for an item not yet on disk, makes
        // the test fail rather than tap a different action.
        assertEquals(list.getContext().getString(label), button.getText().toString());
        button.performClick();
        // the next frame lays the rows out again, before the first reply comes in
        scrollTo(list, items(list).indexOf(item(list, title)));
    }

    /**
     * State comes from the ItemDownloadManager singleton, keyed by the StudyItem, not from the
     * row's views.
     */
    private static IItemDownload.DownloadState state(RecyclerView list, String title) {
        return ItemDownloadManager.getInstance().getStudyItemState(item(list, title));
    }

    /**
     * Opens the download cache of the logged-in person, takes the titles of all stored items and
     * closes it, so each call reads the database afresh.
     */
    private List<String> cached() {
        StudyCache cache = new StudyCache(app, ((MyApplication) app).getPerson().getId());
        List<String> titles = cache.query().stream().map(StudyItem::getTitle).collect(Collectors.toList());
        cache.close();
        return titles;
    }

    /** The stand-in server's data, which it holds while it answers an /api/ request. */
    private static Object serverData() {
        try {
            // Reads the private store field of HostApplication.server; a test that synchronizes on
            // it keeps any /api/ reply from being sent until it lets go.
            Field store = StandInServer.class.getDeclaredField("store");
            store.setAccessible(true);
            return store.get(HostApplication.server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the item of the list dialog that shows. */
    private static void chooseFromList(int position) {
        ListView items = dialogWith(R.id.dialog_list_view).findViewById(R.id.dialog_list_view);
        // The item view is built from the adapter so that the click listener gets a real view; the
        // position also serves as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    @Test
    public void aClassRowAndTheHomeStoryMoreOpenTheirLists() {
        // A class row opens StudyListActivity with the row's id, 210, as the itemId extra and the
        // class name in the top bar.
        row(studyTab("student1", "123456"), "一年级1班").performClick();
        StudyListActivity classList = StartTest.next(main, StudyListActivity.class).get();
        assertEquals("210", classList.getIntent().getStringExtra("itemId"));
        waitUntil(() -> StartTest.texts(list(classList)).contains("丢失的儿歌"));
        assertTrue(StartTest.texts(classList.findViewById(R.id.study_list_topbar)).contains("一年级1班"));

        // Back on the first tab, the story card's more button opens the same list activity, this
        // time for stories.
        StartTest.showTab(main, R.id.bottom_nav_item1, "三只小猪");
        main.findViewById(R.id.card_story_view).findViewById(R.id.more_view).performClick();
        StudyListActivity storyList = StartTest.next(main, StudyListActivity.class).get();
        waitUntil(() -> StartTest.texts(list(storyList)).contains("单元儿歌"));
    }

    @Test
    public void aCategoryLoadsMorePagesOfFifteenUntilAShortPageComes() {
        row(studyTab("student1", "123456"), "第一单元").performClick();
        StudyListActivity sub = StartTest.next(main, StudyListActivity.class).get();
        RecyclerView list = list(sub);
        // The first page holds 15 items and the adapter still allows more.
        waitUntil(() -> items(list).size() == 15);
        assertTrue(((BaseRecyclerAdapter<?>) list.getAdapter()).isMoreEnable());
        // Laying out the last row fetches the next page; it brings 3 items (18 in all), fewer than
        // 15, so loading more is switched off.
        scrollTo(list, list.getAdapter().getItemCount() - 1);
        waitUntil(() -> items(list).size() == 18);
        assertEquals("粉刷匠", items(list).get(17).getTitle());
        assertFalse(((BaseRecyclerAdapter<?>) list.getAdapter()).isMoreEnable());
        // The total must be 3; subtracting one leaves two, one request for the first 15 items and
        // one for the short page.
        assertEquals(2, requests("GetStudyItem_8_0.ashx") - 1);
    }

    @Test
    public void theLongPressMenuDownloadsEachKindWithItsFilesAndDeletesAndCancels() {
        RecyclerView list = studyTab("student1", "123456");
        // All three downloads are started before any waiting, and the wait ends once the cache
        // holds three items.
        menu(list, "字母歌", R.string.download);
        menu(list, "饥饿的小猫", R.string.download);
        menu(list, "动物单词", R.string.download);
        waitUntil(() -> cached().size() == 3);
        for (String title : new String[]{"字母歌", "饥饿的小猫", "动物单词"}) {
            assertEquals(IItemDownload.DownloadState.EXISTS, state(list, title));
            assertEquals(100, item(list, title).getProgress());
        }
        // Downloading the book and the word set fetches their details exactly once each.
        assertEquals(1, requests("GetDrawBook.ashx"));
        assertEquals(1, requests("getWordInfo.ashx"));
        // The audio item is stored as a single non-empty file under its id.
        assertTrue(new File(FileManager.getInstance().getStudyFilePath("101")).length() > 0);
        // the book's three pages, cover, video and audio, and the book itself
        assertEquals(7, new File(StudyPictureBookManager.getInstance().getFileDir("104")).list().length);
        // per card: the word's and the example's audio, the explaining and tips pictures; the picture card's four options
        assertEquals(3 * 4 + 4 + 1, new File(WordManager.getInstance().getFileDir("106")).list().length);

        // Deleting removes the file, resets the state and drops the title from the cache straight
        // away, with no wait.
        menu(list, "字母歌", R.string.delete);
        assertFalse(new File(FileManager.getInstance().getStudyFilePath("101")).exists());
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, state(list, "字母歌"));
        assertFalse(cached().contains("字母歌"));

        // the server holds the book back while the download is cancelled
        synchronized (serverData()) {
            // While the test holds the server's store lock, the book's /api/ reply cannot be sent,
            // so the item is sure to be DOWNLOADING when the menu is opened again, and the menu
            // now offers clear_download.
            menu(list, "三只小熊", R.string.download);
            assertEquals(IItemDownload.DownloadState.DOWNLOADING, state(list, "三只小熊"));
            menu(list, "三只小熊", R.string.clear_download);
        }
        // Once the lock is released, half a second lets the held reply arrive; the cancelled
        // download must still end UN_DOWNLOAD and leave no folder for 107.
        StartTest.idleFor(500);
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, state(list, "三只小熊"));
        assertFalse(new File(StudyPictureBookManager.getInstance().getFileDir("107")).exists());
    }

    @Test
    public void aRowShowsItsDownloadStateAndItsMenuOffersWhatFits() {
        RecyclerView list = studyTab("student1", "123456");
        // The row starts undownloaded, so its menu offers download.
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, state(list, "小猫钓鱼"));
        menu(list, "小猫钓鱼", R.string.download);
        assertEquals(IItemDownload.DownloadState.DOWNLOADING, state(list, "小猫钓鱼"));
        // While the download runs, the row shows its progress bar.
        assertEquals(View.VISIBLE, row(list, "小猫钓鱼").findViewById(R.id.download_progress).getVisibility());
        waitUntil(() -> state(list, "小猫钓鱼") == IItemDownload.DownloadState.EXISTS);
        View row = row(list, "小猫钓鱼");
        // Once stored, the row reads 已缓存 and hides the progress bar; after the delete, the label
        // is empty again.
        assertEquals("已缓存", ((TextView) row.findViewById(R.id.state_view)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.download_progress).getVisibility());
        menu(list, "小猫钓鱼", R.string.delete);
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, state(list, "小猫钓鱼"));
        assertEquals("", ((TextView) row(list, "小猫钓鱼").findViewById(R.id.state_view)).getText().toString());
    }

    @Test
    public void aDownloadTheServerAnswers404ForFailsAndLeavesNothing() {
        row(studyTab("student1", "123456"), "一年级1班").performClick();
        RecyclerView list = list(StartTest.next(main, StudyListActivity.class).get());
        menu(list, "丢失的儿歌", R.string.download);
        // The failure shows as a toast of the title followed by download_failure. Afterwards the
        // item is back to UN_DOWNLOAD, with no file, no progress bar and nothing cached.
        waitUntil(() -> "丢失的儿歌, download_failure".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, state(list, "丢失的儿歌"));
        assertFalse(new File(FileManager.getInstance().getStudyFilePath("109")).exists());
        assertEquals(View.GONE, row(list, "丢失的儿歌").findViewById(R.id.download_progress).getVisibility());
        assertTrue(cached().isEmpty());
    }

    @Test
    public void theDownloadsScreenOpensEachKindFromItsFilesAndDeletes() {
        RecyclerView list = studyTab("student1", "123456");
        // One item of each kind: a video, an audio item, a picture book and a word set.
        for (String title : new String[]{"小猫钓鱼", "字母歌", "饥饿的小猫", "动物单词"}) {
            menu(list, title, R.string.download);
        }
        waitUntil(() -> cached().size() == 4);
        // The left text button of the study top bar opens the downloads screen.
        main.findViewById(R.id.study_topbar).findViewById(R.id.topbar_left_text_btn).performClick();
        StudyCacheActivity downloads = StartTest.next(main, StudyCacheActivity.class).get();
        ListView rows = downloads.findViewById(R.id.list_view);
        // Titles are read from the adapter so that each click below finds its position, whatever
        // order the cache returns.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((StudyItem) rows.getAdapter().getItem(i)).getTitle());
        }
        // Lets queued work on the screen run before the rows are clicked.
        StartTest.idleFor(100);

        // The downloaded video opens with its local file path as the video URL, not a server
        // address.
        rows.performItemClick(null, titles.indexOf("小猫钓鱼"), 0);
        Intent video = shadowOf(downloads).getNextStartedActivity();
        VideoItem videoItem = video.<VideoItem>getParcelableArrayListExtra("VideoList").get(0);
        assertEquals(FileManager.getInstance().getStudyFilePath("102"), videoItem.getVideoUrl());

        // The audio item opens the music player, and its local file is handed to a MediaPlayer, as
        // played records.
        rows.performItemClick(null, titles.indexOf("字母歌"), 0);
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        assertTrue(played.contains(DataSource.toDataSource(FileManager.getInstance().getStudyFilePath("101"))));

        // The book opens from its folder: the first page's photo lies under the directory of 104.
        rows.performItemClick(null, titles.indexOf("饥饿的小猫"), 0);
        Intent book = shadowOf(downloads).getNextStartedActivity();
        assertEquals(StudyPictureActivity.class.getName(), book.getComponent().getClassName());
        PictureBundle bundle = book.getParcelableExtra("PictureItem");
        assertTrue(bundle.getContent().get(0).getPhoto().startsWith(StudyPictureBookManager.getInstance().getFileDir("104")));

        // The word set opens WordActivity by id alone.
        rows.performItemClick(null, titles.indexOf("动物单词"), 0);
        Intent words = shadowOf(downloads).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), words.getComponent().getClassName());
        assertEquals("106", words.getStringExtra("WordID"));

        // Each delete removes a row, so the title is also removed from titles to keep the indexes
        // in step with the adapter before the next delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, titles.indexOf("动物单词"), 0);
        dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn).performClick();
        titles.remove("动物单词");
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, titles.indexOf("小猫钓鱼"), 0);
        dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn).performClick();
        // Four downloaded minus two deleted leaves two rows and two cache entries, and the files
        // of both deleted items are gone.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(2, cached().size());
        assertFalse(new File(WordManager.getInstance().getFileDir("106")).exists());
        assertFalse(new File(FileManager.getInstance().getStudyFilePath("102")).exists());
    }

    @Test
    public void anAudioRowPlaysItsListThroughTheMusicService() {
        RecyclerView list = studyTab("student1", "123456");
        // 数字歌 is downloaded first so that, when the playlist reaches it, its local file plays in
        // place of its URL.
        menu(list, "数字歌", R.string.download);
        waitUntil(() -> cached().contains("数字歌"));
        // Tapping 字母歌 builds a playlist of two audio items, positioned on the tapped one.
        row(list, "字母歌").performClick();
        ActivityController<MusicPlayActivity> controller = StartTest.next(main, MusicPlayActivity.class);
        MusicPlayActivity screen = controller.get();
        waitUntil(() -> player.getProgress() >= 0);
        assertEquals(2, player.getMusicList().size());
        assertEquals("字母歌", ((StudyItem) player.getMusicList().get(player.getPosition())).getTitle());
        // The start of each track sends one AddStudySituation request, and a notification stays up
        // while the service plays.
        waitUntil(() -> requests("AddStudySituation.ashx") == 1);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notices).getAllNotifications().size() > 0);

        // The play button toggles: the first tap pauses and the second resumes.
        screen.findViewById(R.id.play).performClick();
        assertFalse(player.getPlayerState());
        screen.findViewById(R.id.play).performClick();
        waitUntil(() -> player.getProgress() >= 0);
        // the resumed track counts again
        waitUntil(() -> requests("AddStudySituation.ashx") == 2);

        // Next moves to position 1 and pre back to 0, and each track that starts counts once more.
        screen.findViewById(R.id.next).performClick();
        assertEquals(1, player.getPosition());
        // the downloaded copy plays in place of the URL
        waitUntil(() -> played.contains(DataSource.toDataSource(FileManager.getInstance().getStudyFilePath("110"))));
        waitUntil(() -> requests("AddStudySituation.ashx") == 3);
        screen.findViewById(R.id.pre).performClick();
        assertEquals(0, player.getPosition());
        waitUntil(() -> player.getProgress() >= 0);

        SeekBar seekBar = screen.findViewById(R.id.playSeekBar);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is driven by hand as a drag would drive it: start tracking, move to 50,
        // stop tracking. The wait for 300000 treats 50 as half of the 600000 ms that every source
        // reports.
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        seeking.onStopTrackingTouch(seekBar);
        waitUntil(() -> player.getProgress() >= 300000);

        // Each tap of changeRule moves to the next rule and toasts its name; the order is 2, 3, 4
        // and back to 1, so four taps come full circle.
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.changeRule).performClick();
            modes.add(player.getRule() + " " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals("[2 " + app.getString(R.string.play_loop) + ", 3 " + app.getString(R.string.play_random)
                + ", 4 " + app.getString(R.string.play_repeat) + ", 1 " + app.getString(R.string.play_order) + "]", modes.toString());

        // With the player screen gone, the service keeps playing; a list screen shows this by
        // making music_playing_layout visible, and tapping it opens the player again.
        controller.pause().stop().destroy();
        // the list shows that something plays, and opens the player
        StudyListActivity unit = null;
        row(list, "第一单元").performClick();
        unit = StartTest.next(main, StudyListActivity.class).get();
        View playing = unit.findViewById(R.id.music_playing_layout);
        waitUntil(() -> playing.getVisibility() == View.VISIBLE);
        playing.performClick();
        StartTest.next(unit, MusicPlayActivity.class);

        // Broadcasts act on the service directly: a temporary pause, then its end, which resumes
        // play, then a stop that also empties the playlist and removes every notification.
        app.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        StartTest.idleFor(10);
        assertFalse(player.getPlayerState());
        app.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        StartTest.idleFor(10);
        assertTrue(player.getPlayerState());
        app.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST"));
        StartTest.idleFor(10);
        assertFalse(player.getPlayerState());
        assertEquals(0, player.getMusicList().size());
        assertEquals(0, shadowOf(notices).getAllNotifications().size());
    }

    @Test
    public void aVideoRowAndTheHomeStoryCardPlayTheVideo() {
        RecyclerView list = studyTab("student1", "123456");
        // A video row opens VideoPlayActivity with a single VideoItem pointing at the server's
        // file.
        row(list, "小猫钓鱼").performClick();
        ActivityController<VideoPlayActivity> controller = StartTest.next(main, VideoPlayActivity.class);
        VideoPlayActivity video = controller.get();
        assertEquals(HostApplication.server.baseUrl() + "/files/video.mp4",
                video.getIntent().<VideoItem>getParcelableArrayListExtra("VideoList").get(0).getVideoUrl());
        // Starting the video records study time and broadcasts MUSIC_TEMP_PLAY, the same action
        // that pauses music in the audio test.
        waitUntil(() -> requests("AddStudySituation.ashx") == 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "norvetra.intent.action.MUSIC_TEMP_PLAY".equals(i.getAction())));

        // the player reports the end: the video plays again
        TVideoView player = video.findViewById(R.id.video_view);
        player.onPlayEvent(null, 2006, new Bundle());
        assertFalse(video.isFinishing());

        // The direction button switches to landscape, and tapping the top layout closes the
        // screen.
        video.findViewById(R.id.iv_video_direction).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        video.findViewById(R.id.layout_top).performClick();
        assertTrue(video.isFinishing());

        StartTest.showTab(main, R.id.bottom_nav_item1, "三只小猪");
        android.widget.GridView stories = main.findViewById(R.id.card_story_view).findViewById(R.id.books_gridview);
        // The first story of the home card opens the same video screen, titled 三只小猪.
        stories.performItemClick(null, 0, 0);
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("三只小猪", story.<VideoItem>getParcelableArrayListExtra("VideoList").get(0).getTitle());
    }

    @Test
    public void aListThatAllowsNoDownloadsOffersNoDownloadMenu() {
        RecyclerView list = studyTab("teacher1", "888888");
        row(list, "小猫钓鱼").performLongClick();
        // teacher1's list gives no download menu. Only dialogs still showing are checked, because
        // getShownDialogs also keeps earlier ones.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_sure_btn) != null));
    }

    @Test
    public void webAndHomeworkRowsOpenTheirScreensAndATeacherAssignsHomeworkFromTheMenu() {
        RecyclerView list = studyTab("teacher1", "888888");
        // A web row opens WebActivity with the page's full server URL and the row title; a
        // homework row opens WMediaWorkActivity with its work id and title.
        row(list, "儿歌歌词").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(HostApplication.server.baseUrl() + "/pages/song-lyrics.html", web.getStringExtra("UrlPath"));
        assertEquals("儿歌歌词", web.getStringExtra("Title"));
        row(list, "每周作业").performClick();
        Intent homework = shadowOf(main).getNextStartedActivity();
        assertEquals(WMediaWorkActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals("105", homework.getStringExtra("work_id"));
        assertEquals("每周作业", homework.getStringExtra("work_title"));

        // Teachers get an assign button in the top bar. Its list dialog offers a media assignment
        // at position 0 and a web assignment at position 1.
        View assign = main.findViewById(R.id.study_topbar).findViewById(R.id.topbar_right_text_btn);
        assertEquals("布置作业", ((TextView) assign).getText().toString());
        assign.performClick();
        chooseFromList(0);
        Intent media = shadowOf(main).getNextStartedActivity();
        assertEquals(WAssignMediaWorkActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("0", media.getStringExtra(WAssignMediaWorkActivity.ITEM_ID));
        assign.performClick();
        chooseFromList(1);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("UrlPath").contains("AssignWebWork?key="));

        row(list, "第一单元").performClick();
        StudyListActivity unit = StartTest.next(main, StudyListActivity.class).get();
        View unitAssign = unit.findViewById(R.id.study_list_topbar).findViewById(R.id.topbar_right_text_btn);
        // The unit's assign button does not show at once, hence the wait.
        waitUntil(() -> unitAssign.isShown());
        unitAssign.performClick();
        chooseFromList(1);
        assertTrue(shadowOf(unit).getNextStartedActivity().getStringExtra("UrlPath").endsWith("&itemid=200&type=2"));
    }

    /** The main screen as a build whose study tab is the older version. */
    public static class OlderMainActivity extends MainActivity {
        /**
         * Swapping in StudyMainFragment makes the same main screen host the older study tab.
         */
        @Override
        public Class<?> getStudyFragment() {
            return StudyMainFragment.class;
        }
    }

    @Test
    public void theOlderStudyTabListsItsItemsAndTheOlderPlayerPlaysAVideo() {
        // Login and the tab switch mirror studyTab, but the older tab uses a ListView,
        // pull_refresh_list, filled by a single GetStudyItem_7_0 request.
        Host.login("student1", "123456");
        OlderMainActivity older = Robolectric.buildActivity(OlderMainActivity.class).setup().get();
        older.findViewById(R.id.bottom_nav_item2).performClick();
        waitUntil(() -> older.findViewById(R.id.pull_refresh_list) != null);
        ListView rows = older.findViewById(R.id.pull_refresh_list);
        // the homework rows come first, so the unit is looked for among the rows, not on the first screen
        waitUntil(() -> IntStream.range(0, rows.getAdapter().getCount())
                .anyMatch(i -> "第一单元".equals(((StudyItem) rows.getAdapter().getItem(i)).getTitle())));
        assertTrue(rows.getAdapter().getCount() > 5);
        assertEquals(1, requests("GetStudyItem_7_0.ashx"));

        // The older player is started through its static helper and plays the server's file under
        // the given title.
        VideoPlayActivity2.startPlayVideo(older, HostApplication.server.baseUrl() + "/files/video.mp4", "小猫钓鱼");
        VideoPlayActivity2 video = StartTest.next(older, VideoPlayActivity2.class).get();
        assertEquals("小猫钓鱼", ((TextView) video.findViewById(R.id.video_title)).getText().toString());
        PLVideoView view = video.findViewById(R.id.video_play_view);
        assertTrue(view.isPlaying());
        // Tapping the video shows the top bar, whose back button closes the screen.
        view.performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_play_topbar).getVisibility());
        video.findViewById(R.id.back_iv).performClick();
        assertTrue(video.isFinishing());
    }
}
