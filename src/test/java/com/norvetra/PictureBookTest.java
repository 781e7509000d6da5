/*
 * Drives picture books and word cards through the real screens under Robolectric, starting from
 * the Study tab's rows after a login in setUp. The static helpers chain in order: studyTab, then
 * tapRow, then openDownloadedBook (download, then open), then player, then dub or dubAgain, with
 * dubAndSave and myPictureBooks reaching the saved copy under id -1. Audio lengths come from a
 * media info provider that reads the files on disk, and speak appends silent AMR frames to the
 * recorder's newest file so that recordings get real lengths. Saved dubs are checked through
 * CachePictureBookManager's folder and a StudyPictureCache opened for the logged-in user.
 */
package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.picturebook.CachePictureBookManager;
import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.PictureBundle;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureActivity2;
import com.norvetra.activity.picturebook.StudyPictureBookActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.picturebook.StudyPictureCacheActivity;
import com.norvetra.activity.picturebook.view.PictureTabView;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.VideoItem;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.activity.word.WordDetails;
import com.norvetra.activity.word.WordDetailsActivity;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.base.BasePath;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.util.audiopaly.SongPlayer;
import com.pridaza.chs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.norvetra.Host.dialogWith;
import static com.norvetra.Host.waitUntil;
import static com.norvetra.StartTest.idleFor;
import static com.norvetra.StartTest.next;
import static com.norvetra.StartTest.showTab;
import static com.norvetra.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picture books and word cards, reached as the app reaches them: the Study tab's rows (downloaded
 * through the app from the stand-in's seed books and word sets), "my picture books", and the
 * screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {
    /** Seed picture book 104: three pages starting at 0, 0.4 and 0.7 s of a 1 s track. */
    static final String BOOK = "饥饿的小猫";
    /**
     * Key under which StudyPictureBookManager and the download folders know this book.
     */
    static final String BOOK_ID = "104";

    /**
     * Runs before each test, so every test starts logged in with a player that has nothing
     * playing.
     */
    @Before
    public void setUp() {
        // The recorder needs RECORD_AUDIO, so the dubbing tests would stall without this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The player reads a file's length as a phone's decoder would: WAV from its header, AMR
        // from its frames; the app's own raw sounds are short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            // Every raw resource gets a fixed 300 ms, so short effects such as the wrong-answer
            // sound can reach PLAYBACK_COMPLETED.
            if (path.startsWith("android.resource")) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
            // A length of 0 means the file is missing, unreadable or of an unknown format.
            int duration = durationOf(new File(path.replace("file://", "")));
            // Returns no media info at all rather than a zero-length one when the length can't be
            // read.
            return duration > 0 ? new ShadowMediaPlayer.MediaInfo(duration, 0) : null;
        });
        // a new process: the player singleton is idle (earlier tests' screens were never closed)
        SongPlayer.getInstance().stop();
        // Every test needs a person: pictureCache and the saved dubs are keyed by the logged-in
        // user's id.
        Host.login("student1", "123456");
    }

    /**
     * DataSource keeps its path in a private field named "dataSource", which is read by reflection
     * here.
     */
    private static String pathOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            // A missing field means the test setup itself can't work, so the error is rethrown
            // unchecked instead of being hidden.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the audio length in milliseconds from the file's bytes, as a decoder would, and
     * returns 0 when the length can't be read.
     */
    private static int durationOf(File file) {
        if (!file.isFile()) {
            return 0;
        }
        // Any file shorter than 44 bytes makes readFully throw EOFException, which is caught
        // below, so such a file has length 0 even if it is AMR.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[44];
            in.readFully(head);
            // The first six bytes, read as ISO-8859-1 so that each byte maps to one char, hold the
            // format's magic.
            String magic = new String(head, 0, 6, "ISO-8859-1");
            if (magic.startsWith("RIFF")) {
                // The WAV byte rate is a little-endian int at header offsets 28 to 31.
                int byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (head[31] & 0xff) << 24;
                // The data after the 44-byte header, divided by the byte rate. For example, a rate
                // of 16000 and a file of 44 + 16000 bytes give 16000 * 1000 / 16000 = 1000 ms.
                return (int) ((file.length() - 44) * 1000 / byteRate);
            }
            if (magic.equals("#!AMR\n")) {
                // Each 32-byte frame after the 6-byte header counts as 20 ms, and a trailing
                // partial frame is dropped. For example, 6 + 1280 bytes give 1280 / 32 * 20 = 800
                // ms.
                return (int) ((file.length() - 6) / 32 * 20);
            }
            return 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** The Study tab with its rows. */
    static MainActivity studyTab() {
        // setup() runs the activity through create, start and resume, so its tabs exist before one
        // of them is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the Study page shows this row title, which proves its list has loaded.
        showTab(main, R.id.bottom_nav_item2, "字母歌");
        return main;
    }

    /** Taps the Study tab's row with this title. */
    static void tapRow(MainActivity main, String title) {
        // The search is limited to the visible tab's content, since another page's list could
        // share the same view id.
        RecyclerView list = main.findViewById(android.R.id.tabcontent).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only bound rows have view holders, so each position is scrolled into view and the
            // looper is run briefly before it is looked up.
            list.scrollToPosition(i);
            idleFor(10);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(title)) {
                holder.itemView.performClick();
                return;
            }
        }
        // Reached when no row's text contains the title.
        throw new AssertionError("no row " + title);
    }

    /** Downloads the book from its Study row (tap, "download") and opens it with a second tap. */
    static StudyPictureBookActivity openDownloadedBook(MainActivity main) {
        // On a book not yet downloaded, the first tap asks for confirmation in a dialog.
        tapRow(main, BOOK);
        dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn).performClick();
        StudyPictureBookManager books = StudyPictureBookManager.getInstance();
        // The book counts as downloaded once its file exists at the manager's folder plus file
        // name.
        waitUntil(() -> new File(books.getFileDir(BOOK_ID) + books.getFileName(BOOK_ID)).isFile());
        // Lets the download's remaining main-thread work settle, so the second tap opens the book
        // instead of asking again.
        idleFor(500);
        tapRow(main, BOOK);
        // next() checks that the tap asked for the intro screen and builds it from that same
        // intent.
        return next(main, StudyPictureBookActivity.class).get();
    }

    /** The player as "dub now" opens it, once the audio's length is read. */
    static StudyPictureActivity player(StudyPictureBookActivity intro) {
        intro.findViewById(R.id.pic_book_dubbing_btn).performClick();
        StudyPictureActivity player = next(intro, StudyPictureActivity.class).get();
        // The player shows a dialog while it reads the audio's length through the media info
        // provider from setUp.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the audio's length is read
        idleFor(100);
        return player;
    }

    /** What the microphone gives while recording: AMR frames (20 ms each) in the recorder's file. */
    static void speak(int millis) {
        // The recorder's file is the newest .amr in the chat folder; with ">=", a tie goes to the
        // file listed later.
        File[] files = new File(BasePath.CHAT_PATH).listFiles((dir, name) -> name.endsWith(".amr"));
        File newest = files[0];
        for (File f : files) {
            if (f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        // The file is opened in append mode, so each call adds to what earlier calls wrote.
        try (FileOutputStream out = new FileOutputStream(newest, true)) {
            // Only an empty file gets the AMR magic, so durationOf sees one header however many
            // times this runs.
            if (newest.length() == 0) {
                out.write("#!AMR\n".getBytes("ISO-8859-1"));
            }
            // One silent 32-byte frame per 20 ms. For example, 800 ms gives 800 / 20 * 32 = 1280
            // bytes, which durationOf reads back as 800 ms.
            out.write(new byte[millis / 20 * 32]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Dubs the book in manual page mode: record, turn the pages by hand while speaking, stop on
     * the last page. Returns the record dialog.
     */
    static Dialog dub(StudyPictureActivity player) {
        // This button switches the player from automatic page turning to manual mode.
        player.findViewById(R.id.picture_auto_btn).performClick();
        return dubAgain(player);
    }

    /** Dubs again in the page mode the player is in. */
    static Dialog dubAgain(StudyPictureActivity player) {
        // The first tap on the record button starts the recording, and the tap at the end stops
        // it.
        player.findViewById(R.id.picture_record_btn).performClick();
        // the recording starts once the permission answers; its clock must not run while we wait
        long end = System.currentTimeMillis() + 10000;
        // Waits in real time, for up to 10 s, for the recorder's file to appear. idle() runs
        // pending main-thread work without moving the looper clock, so the recording's elapsed
        // time stays near zero until speak.
        while (new File(BasePath.CHAT_PATH).list((dir, name) -> name.endsWith(".amr")).length == 0
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each of the three pages gets 800 ms of audio and 800 ms of looper time before the next
        // page is shown, so the take covers about 2400 ms across pages 0, 1 and 2.
        speak(800);
        idleFor(800);
        ViewPager pager = player.findViewById(R.id.viewpager_pic_book);
        pager.setCurrentItem(1);
        speak(800);
        idleFor(800);
        pager.setCurrentItem(2);
        speak(800);
        idleFor(800);
        player.findViewById(R.id.picture_record_btn).performClick();
        // Stopping on the last page brings up the dialog with save, delete and play buttons, and
        // the caller chooses one.
        return dialogWith(R.id.pic_save_btn);
    }

    /** Dubs the book and saves the dub; its row in "my picture books" has id -1. */
    static void dubAndSave(MainActivity main) {
        // Downloads the book, opens its intro, then opens the player from "dub now".
        StudyPictureActivity player = player(openDownloadedBook(main));
        dub(player).findViewById(R.id.pic_save_btn).performClick();
        // Leaves the player so that the Study tab is the screen the caller works with next.
        player.onBackPressed();
    }

    /** "My picture books" from the Me tab's row. */
    static StudyPictureCacheActivity myPictureBooks(MainActivity main) {
        // The Me tab is ready once this row's text shows.
        showTab(main, R.id.bottom_nav_item4, "我的绘本");
        tapRow(main, "我的绘本");
        return next(main, StudyPictureCacheActivity.class).get();
    }

    static StudyPictureCache pictureCache() {
        // Opened for the logged-in user's id; callers close it after their queries.
        return new StudyPictureCache(RuntimeEnvironment.getApplication(), ((MyApplication) RuntimeEnvironment.getApplication()).getPerson().getId());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aDownloadedBookShowsItsCoverPlaysItsVideoAndOpensDubbing() {
        // Downloads the book, then checks the intro screen's title, its watch button and its
        // dubbing button.
        StudyPictureBookActivity intro = openDownloadedBook(studyTab());
        assertEquals(BOOK, text(intro, R.id.pic_book_title_tv));

        intro.findViewById(R.id.pic_book_watch_btn).performClick();
        // The watch button starts a video screen with a VideoItem list extra, whose first URL
        // names this book.
        ArrayList<VideoItem> videos = shadowOf(intro).getNextStartedActivity().getParcelableArrayListExtra("VideoList");
        assertTrue(videos.get(0).getVideoUrl().endsWith("/files/video.mp4?book=104"));

        intro.findViewById(R.id.pic_book_dubbing_btn).performClick();
        // Only the class that "dub now" starts is checked; player() is what actually builds it.
        assertEquals(StudyPictureActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlayerTurnsPagesAtEachPagesStartTimeAndShowsTheTimeLeft() {
        // Pages start at 0, 0.4 and 0.7 s, so the clock is moved in steps that fall on either side
        // of those starts.
        StudyPictureActivity player = player(openDownloadedBook(studyTab()));
        assertEquals("1/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals("A cat is hungry.", text(player, R.id.desc_view));

        player.findViewById(R.id.picture_play_btn).performClick();
        // After 300 ms, page 2 has not started yet.
        idleFor(300);
        assertEquals("1/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals("剩余 0 秒", text(player, R.id.picture_time_text));
        // page 2 starts at 0.4 s, page 3 at 0.7 s (the countdown ticks every 0.2 s)
        idleFor(300);
        assertEquals("2/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals("It sees a fish.", text(player, R.id.desc_view));
        // Now 1000 ms in, which is past page 3's start at 700 ms.
        idleFor(400);
        assertEquals("3/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals("Yum!", text(player, R.id.desc_view));
    }

    @Test
    public void inManualModeThePlayerPausesAtThePagesEnd() {
        StudyPictureActivity player = player(openDownloadedBook(studyTab()));
        // Manual mode stops at the end of the page instead of turning it.
        player.findViewById(R.id.picture_auto_btn).performClick();
        player.findViewById(R.id.picture_play_btn).performClick();
        // After 600 ms the page has passed its end at 400 ms, yet page 1 is still shown and the
        // time text asks for a page turn by hand.
        idleFor(600);
        assertEquals("1/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals(player.getString(R.string.hand_page_up), text(player, R.id.picture_time_text));
    }

    @Test
    public void aBookWhoseAudioCannotBeReadClosesWithAToast() {
        StudyPictureBookActivity intro = openDownloadedBook(studyTab());
        // The audio's path is the book folder plus the file name that the manager derives from the
        // audio URL.
        String audio = StudyPictureBookManager.getInstance().getFileDir(BOOK_ID)
                + StudyPictureBookManager.getInstance().getFileName(
                StudyPictureBookManager.getInstance().getPictureBook(BOOK_ID).getAudioUrl());
        // Deleting the file gives durationOf nothing to read, and the exception registered next
        // makes the media player fail on this path too.
        new File(audio).delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("no file"));
        StudyPictureActivity player = player(intro);
        // The player ends itself instead of waiting for audio that can't be read.
        waitUntil(player::isFinishing);
        assertEquals("FileNotFind, Pls Re-Download！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDubOverThePagesCanBePlayedAndIsSavedToMyPictureBooks() {
        StudyPictureActivity player = player(openDownloadedBook(studyTab()));
        // Deleting the take must remove the recording from the chat folder.
        dub(player).findViewById(R.id.pic_delete_btn).performClick();
        assertEquals(0, new File(BasePath.CHAT_PATH).list((dir, name) -> name.endsWith(".amr")).length);

        ((ViewPager) player.findViewById(R.id.viewpager_pic_book)).setCurrentItem(0);
        Dialog dialog = dubAgain(player);
        dialog.findViewById(R.id.pic_play_btn).performClick();
        // Play opens a preview for a result, carrying the new recording and the three page
        // entries.
        PictureBundle preview = shadowOf(player).getNextStartedActivityForResult().intent.getParcelableExtra("PictureItem");
        assertTrue(preview.getAudioUrl().startsWith(BasePath.CHAT_PATH));
        assertEquals(3, preview.getContent().size());
        // page times are whole seconds of the recording
        assertEquals(1000, preview.getContent().get(2).getDuration());

        // Saving copies the take and the pages' pictures into the folder of id -1 and adds a row
        // to the user's picture cache.
        dialog.findViewById(R.id.pic_save_btn).performClick();
        assertEquals(player.getString(R.string.study_save_already), ShadowToast.getTextOfLatestToast());
        File folder = new File(CachePictureBookManager.getInstance().getFileDir("-1"));
        // One recording and three page pictures end up in the saved folder.
        assertEquals(1, folder.list((dir, name) -> name.endsWith(".amr")).length);
        assertEquals(3, folder.list((dir, name) -> name.endsWith(".jpg")).length);
        StudyPictureCache cache = pictureCache();
        assertEquals(BOOK, cache.query().get(0).getTitle());
        cache.close();
    }

    @Test
    public void aTakeAfterATooShortOneSavesOneLabelPerPage() {
        StudyPictureActivity player = player(openDownloadedBook(studyTab()));
        // Records in manual mode, turning both pages at once without speaking, so the take has no
        // audio frames and is rejected with a toast.
        player.findViewById(R.id.picture_auto_btn).performClick();
        player.findViewById(R.id.picture_record_btn).performClick();
        // Waits until the recorder has created exactly one file before the pages are turned.
        waitUntil(() -> new File(BasePath.CHAT_PATH).list((dir, name) -> name.endsWith(".amr")).length == 1);
        ViewPager pager = player.findViewById(R.id.viewpager_pic_book);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        player.findViewById(R.id.picture_record_btn).performClick();
        waitUntil(() -> "录音时间太短!".equals(ShadowToast.getTextOfLatestToast()));

        // The next take is recorded normally, and its saved copy must hold exactly three page
        // entries.
        dubAgain(player).findViewById(R.id.pic_save_btn).performClick();
        assertEquals(3, CachePictureBookManager.getInstance().getPictureBook("-1").getContent().size());
    }

    @Test
    public void myPictureBooksListsTheDubsPlaysOneAndDeletesOneWithItsFolder() {
        MainActivity main = studyTab();
        dubAndSave(main);
        // The Study top bar's right button is a second way into "my picture books", and only the
        // class it starts is checked here.
        main.findViewById(R.id.study_topbar).findViewById(R.id.topbar_right_text_btn).performClick();
        assertEquals(StudyPictureCacheActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StudyPictureCacheActivity books = myPictureBooks(main);
        ListView list = books.findViewById(R.id.list_view);
        assertTrue(texts(list).contains(BOOK));
        // Tapping a saved dub plays it from the saved folder, not from the chat folder.
        shadowOf(list).performItemClick(0);
        PictureBundle played = shadowOf(books).getNextStartedActivityForResult().intent.getParcelableExtra("PictureItem");
        assertTrue(played.getAudioUrl().startsWith(CachePictureBookManager.getInstance().getFileDir("-1")));

        // A long press asks for confirmation, and confirming it removes both the row and its
        // folder.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(CachePictureBookManager.getInstance().getFileDir("-1")).exists());
    }

    /** Opens the saved dub from "my picture books" and taps share. */
    static StudyPictureActivity shareSavedDub(MainActivity main) {
        StudyPictureCacheActivity books = myPictureBooks(main);
        shadowOf((ListView) books.findViewById(R.id.list_view)).performItemClick(0);
        StudyPictureActivity player = next(books, StudyPictureActivity.class).get();
        // Loading ends either with a dialog that has a finish button or with the time text shown,
        // so the wait accepts either before share is tapped.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.btn_finish) != null)
                || player.findViewById(R.id.picture_time_text).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.picture_share_btn).performClick();
        return player;
    }

    @Test
    public void aSharedDubIsUploadedItsRowKeepsTheLinkAndTeacherChatGetsIt() {
        MainActivity main = studyTab();
        dubAndSave(main);
        StudyPictureActivity player = shareSavedDub(main);

        // The share dialog only shows once the upload has succeeded, and by then the cache row
        // holds the link.
        Dialog share = dialogWith(R.id.share_gridview);
        StudyPictureCache cache = pictureCache();
        String url = cache.queryShareUrlById(-1);
        cache.close();
        assertTrue(url.contains("/api/ShowPictureBook.ashx?id="));

        GridView platforms = share.findViewById(R.id.share_gridview);
        // The first platform is teacher chat, which receives the same link in the PictureBundle
        // extra.
        shadowOf(platforms).performItemClick(0);
        Intent chat = shadowOf(player).getNextStartedActivity();
        assertEquals(ChatLinkGroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(url, ((PictureBundle) chat.getParcelableExtra("PictureBundle")).getShareUrl());
    }

    @Test
    public void anUploadTheServerRefusesShowsItsReasonAndLeavesTheRow() throws IOException {
        MainActivity main = studyTab();
        dubAndSave(main);
        // a page's picture got damaged on the phone: the upload sends it empty
        File[] pictures = new File(CachePictureBookManager.getInstance().getFileDir("-1")).listFiles((dir, name) -> name.endsWith(".jpg"));
        for (File picture : pictures) {
            new FileOutputStream(picture).close();
        }

        shareSavedDub(main);
        // The toast carries the server's reason, and the wait ends only when that exact text
        // shows.
        waitUntil(() -> "缺少第1页图片".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload opens no share dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.share_gridview) != null));
        StudyPictureCache cache = pictureCache();
        // The row's share link stays empty after a refused upload.
        assertEquals("", cache.queryShareUrlById(-1));
        cache.close();
    }

    /** Downloads a word set from its Study row and opens it with a second tap. */
    static WordActivity openDownloadedWords(MainActivity main, String title, String id) {
        // Word sets follow the same tap, confirm and tap again flow as books.
        tapRow(main, title);
        dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn).performClick();
        // The download counts as done once WordManager returns stored words for this id.
        waitUntil(() -> !TextUtils.isEmpty(WordManager.getInstance().getWordByID(id)));
        idleFor(500);
        tapRow(main, title);
        return next(main, WordActivity.class).get();
    }

    /** Taps a view of the card in view and lets the answer take effect. */
    static void answer(WordActivity words, int viewId) {
        ViewGroup cards = words.findViewById(R.id.card_layout);
        // Cards are stacked in card_layout, and the one in view is its last child.
        cards.getChildAt(cards.getChildCount() - 1).findViewById(viewId).performClick();
        // Gives the answer's sound and card change time to run.
        idleFor(1500);
    }

    @Test
    public void wordCardsGoOneByOneInTheirTemplatesAndAWrongAnswerSoundsAndStays() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player created from here on, so the wrong-answer sound can be found
        // afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = studyTab();
        WordActivity words = openDownloadedWords(main, "动物单词", "106");
        assertEquals("1/3", text(words, R.id.course_view));
        assertTrue(texts(words.findViewById(R.id.card_layout)).contains("cat"));

        words.findViewById(R.id.word_details_view).performClick();
        WordDetailsActivity details = next(words, WordDetailsActivity.class).get();
        String shown = texts(details.getWindow().getDecorView());
        // The message argument prints all the shown text when one of the expected strings is
        // missing.
        assertTrue(shown, shown.contains("cat") && shown.contains("n. 猫") && shown.contains("The cat is black.") && shown.contains("cap"));
        WordDetails word = details.getIntent().getParcelableExtra(WordDetailsActivity.WORD_DETAILS);
        // The word's explanation picture and tips picture must have been downloaded as files.
        assertTrue(new File(word.getExplainPicture()).isFile() && new File(word.getTipsPicutre()).isFile());
        details.findViewById(R.id.video_preivew_layout).performClick();
        ArrayList<VideoItem> videos = shadowOf(details).getNextStartedActivity().getParcelableArrayListExtra("VideoList");
        assertTrue(videos.get(0).getVideoUrl().endsWith("/files/video.mp4?word=cat"));

        answer(words, R.id.word_image_view1);  // picture options: right
        assertEquals("2/3", text(words, R.id.course_view));
        // A wrong answer plays the error sound to its end (300 ms from setUp) and keeps the
        // counter at 2/3.
        answer(words, R.id.word_text_view2);   // text options: wrong
        assertEquals("2/3", text(words, R.id.course_view));
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.word_error
                && p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED));
        answer(words, R.id.word_text_view1);   // right
        assertEquals("3/3", text(words, R.id.course_view));
        // The last right answer ends the set, and a dialog with a save button appears.
        answer(words, R.id.word_text_view2);   // listen, then choose: right
        dialogWith(R.id.pic_save_btn);

        WordActivity spelling = openDownloadedWords(main, "水果单词", "108");
        assertTrue(texts(spelling.findViewById(R.id.card_layout)).contains("app"));
        // The second set uses the spelling template, in which a letter choice fills the blank.
        answer(spelling, R.id.word_text_view4); // fill the blank with "l"
        assertEquals("2/3", text(spelling, R.id.course_view));
    }

    @Test
    public void theDetailsButtonOfAWordSetWithNoStoredCardsOpensNothing() {
        // Id 999 has no stored words, so the screen opens with no cards.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WordActivity.class).putExtra("WordID", "999");
        WordActivity words = Robolectric.buildActivity(WordActivity.class, open).setup().get();
        words.findViewById(R.id.word_details_view).performClick();
        assertEquals(null, shadowOf(words).getNextStartedActivity());
    }

    @Test
    public void theOtherPlayerAndItsTabViewRunInTheBuild() {
        StudyPictureBookActivity intro = openDownloadedBook(studyTab());
        PictureBook book = StudyPictureBookManager.getInstance().getPictureBook(BOOK_ID);
        // The book is formatted here, before it is handed to the second player.
        StudyPictureBookManager.getInstance().formatPictureBook(BOOK_ID, book);
        StudyPictureActivity2.startStudyPicture(intro, book, BOOK_ID, BOOK, book.getImgUrl(), true, false);
        StudyPictureActivity2 player = next(intro, StudyPictureActivity2.class).get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the audio's length is read
        assertEquals("A cat is hungry.", text(player, R.id.desc_view));

        player.findViewById(R.id.study_hear_btn).performClick();
        // 600 ms is past page 2's start at 400 ms, so the pager is now on index 1.
        idleFor(600); // page 2 starts at 0.4 s
        assertEquals(1, ((ViewPager) player.findViewById(R.id.picture_pager)).getCurrentItem());
        assertEquals("It sees a fish.", text(player, R.id.desc_view));

        // The tab view is built on its own, outside the player, so its record button's callback
        // can be checked directly.
        PictureTabView tabs = new PictureTabView(player);
        int[] clicked = new int[1];
        tabs.setOnClickTabViewListener(new PictureTabView.IPictureTabViewListener() {
            @Override
            public void onClickTabView(int position, boolean isSelected, boolean isSwitchModel) {
                clicked[0] = position;
            }

            @Override
            public void onClickTabAutoView(boolean isAutoPlay) {
            }
        });
        tabs.findViewById(R.id.picture_record_btn).performClick();
        assertEquals(PictureTabView.RECORD, clicked[0]);
    }
}
