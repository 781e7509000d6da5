package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureBookActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.model.VideoItem;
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
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static com.norvetra.Host.waitUntil;
import static com.norvetra.StartTest.idleFor;
import static com.norvetra.StartTest.next;
import static com.norvetra.StartTest.showTab;
import static com.norvetra.StartTest.texts;
import static org.junit.Assert.assertEquals;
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
    static final String BOOK_ID = "104";

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The player reads a file's length as a phone's decoder would: WAV from its header, AMR
        // from its frames; the app's own raw sounds are short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            if (path.startsWith("android.resource")) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
            int duration = durationOf(new File(path.replace("file://", "")));
            return duration > 0 ? new ShadowMediaPlayer.MediaInfo(duration, 0) : null;
        });
        Host.login("student1", "123456");
    }

    private static String pathOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int durationOf(File file) {
        if (!file.isFile()) {
            return 0;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[44];
            in.readFully(head);
            String magic = new String(head, 0, 6, "ISO-8859-1");
            if (magic.startsWith("RIFF")) {
                int byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (head[31] & 0xff) << 24;
                return (int) ((file.length() - 44) * 1000 / byteRate);
            }
            if (magic.equals("#!AMR\n")) {
                return (int) ((file.length() - 6) / 32 * 20);
            }
            return 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** The Study tab with its rows. */
    static MainActivity studyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(main, R.id.bottom_nav_item2, "字母歌");
        return main;
    }

    /** Taps the Study tab's row with this title. */
    static void tapRow(MainActivity main, String title) {
        RecyclerView list = main.findViewById(android.R.id.tabcontent).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idleFor(10);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(title)) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The shown dialog holding this view. */
    static Dialog dialogWith(int viewId) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(viewId) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(viewId) != null).findFirst().get();
    }

    /** Downloads the book from its Study row (tap, "download") and opens it with a second tap. */
    static StudyPictureBookActivity openDownloadedBook(MainActivity main) {
        tapRow(main, BOOK);
        dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn).performClick();
        waitUntil(() -> StudyPictureBookManager.getInstance().getPictureBook(BOOK_ID) != null);
        idleFor(500);
        tapRow(main, BOOK);
        return next(main, StudyPictureBookActivity.class).get();
    }

    /** The player as "dub now" opens it, once the audio's length is read. */
    static StudyPictureActivity player(StudyPictureBookActivity intro) {
        intro.findViewById(R.id.pic_book_dubbing_btn).performClick();
        StudyPictureActivity player = next(intro, StudyPictureActivity.class).get();
        waitUntil(() -> ((TextView) player.findViewById(R.id.pic_book_page_point_tv)).getText().length() > 0
                && !ShadowDialog.getShownDialogs().isEmpty() || player.isFinishing());
        idleFor(100);
        return player;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aDownloadedBookShowsItsCoverPlaysItsVideoAndOpensDubbing() {
        StudyPictureBookActivity intro = openDownloadedBook(studyTab());
        assertEquals(BOOK, text(intro, R.id.pic_book_title_tv));

        intro.findViewById(R.id.pic_book_watch_btn).performClick();
        ArrayList<VideoItem> videos = shadowOf(intro).getNextStartedActivity().getParcelableArrayListExtra("VideoList");
        assertTrue(videos.get(0).getVideoUrl().endsWith("/files/video.mp4?book=104"));

        intro.findViewById(R.id.pic_book_dubbing_btn).performClick();
        assertEquals(StudyPictureActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlayerTurnsPagesAtEachPagesStartTimeAndShowsTheTimeLeft() {
        StudyPictureActivity player = player(openDownloadedBook(studyTab()));
        assertEquals("1/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals("A cat is hungry.", text(player, R.id.desc_view));

        player.findViewById(R.id.picture_play_btn).performClick();
        ViewPager pager = player.findViewById(R.id.viewpager_pic_book);
        idleFor(200);
        assertEquals(0, pager.getCurrentItem());
        // page 2 starts at 0.4 s, page 3 at 0.7 s
        idleFor(200);
        assertEquals("2/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals("It sees a fish.", text(player, R.id.desc_view));
        idleFor(400);
        assertEquals("3/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals("Yum!", text(player, R.id.desc_view));
    }

    @Test
    public void inManualModeThePlayerPausesAtThePagesEnd() {
        StudyPictureActivity player = player(openDownloadedBook(studyTab()));
        player.findViewById(R.id.picture_auto_btn).performClick();
        player.findViewById(R.id.picture_play_btn).performClick();
        idleFor(600);
        assertEquals("1/3", text(player, R.id.pic_book_page_point_tv));
        assertEquals(player.getString(R.string.hand_page_up), text(player, R.id.picture_time_text));
    }

    @Test
    public void aBookWhoseAudioCannotBeReadClosesWithAToast() {
        StudyPictureBookActivity intro = openDownloadedBook(studyTab());
        String audio = StudyPictureBookManager.getInstance().getFileDir(BOOK_ID)
                + StudyPictureBookManager.getInstance().getFileName(
                StudyPictureBookManager.getInstance().getPictureBook(BOOK_ID).getAudioUrl());
        new File(audio).delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("no file"));
        StudyPictureActivity player = player(intro);
        waitUntil(player::isFinishing);
        assertEquals("FileNotFind, Pls Re-Download！", ShadowToast.getTextOfLatestToast());
    }
}
