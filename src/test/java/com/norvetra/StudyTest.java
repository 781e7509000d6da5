package com.norvetra;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.download.IItemDownload;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.base.BasePath;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.StandInServer;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Study tab: its lists, downloads, audio playlist and video. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    private MainActivity main;

    @Before
    public void openStudyTab() {
        Host.login("student1", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.showTab(main, R.id.bottom_nav_item2, "字母歌");
    }

    /** The study list shown in the activity. */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    private static List<StudyItem> items(RecyclerView list) {
        return ((BaseRecyclerAdapter<StudyItem>) list.getAdapter()).getDataList();
    }

    /** The row showing the item with this title, scrolled into view. */
    private static View row(RecyclerView list, String title) {
        waitUntil(() -> items(list).stream().anyMatch(i -> title.equals(i.getTitle())));
        int position = 0;
        while (!title.equals(items(list).get(position).getTitle())) {
            position++;
        }
        scrollTo(list, position);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The shown dialog with this view, once it shows. */
    private static Dialog dialogWith(int viewId) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(viewId) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(viewId) != null).findFirst().get();
    }

    /** Long-presses the row and taps the one button of the menu that shows, checking its label. */
    private static void menu(RecyclerView list, String title, int label) {
        row(list, title).performLongClick();
        Button button = (Button) dialogWith(R.id.dialog_sure_btn).findViewById(R.id.dialog_sure_btn);
        assertEquals(list.getContext().getString(label), button.getText().toString());
        button.performClick();
        // the next frame lays the rows out again, before the first reply comes in
        scrollTo(list, items(list).indexOf(item(list, title)));
    }

    private static StudyItem item(RecyclerView list, String title) {
        return items(list).stream().filter(i -> title.equals(i.getTitle())).findFirst().get();
    }

    private static IItemDownload.DownloadState state(RecyclerView list, String title) {
        return ItemDownloadManager.getInstance().getStudyItemState(item(list, title));
    }

    private List<String> cached() {
        StudyCache cache = new StudyCache(main, ((MyApplication) main.getApplication()).getPerson().getId());
        List<String> titles = cache.query().stream().map(StudyItem::getTitle).collect(Collectors.toList());
        cache.close();
        return titles;
    }

    @Test
    public void theLongPressMenuDownloadsEachKindWithItsFilesAndDeletesAndCancels() {
        RecyclerView list = list(main);
        menu(list, "字母歌", R.string.download);
        menu(list, "饥饿的小猫", R.string.download);
        menu(list, "动物单词", R.string.download);
        waitUntil(() -> cached().size() == 3);
        for (String title : new String[]{"字母歌", "饥饿的小猫", "动物单词"}) {
            assertEquals(IItemDownload.DownloadState.EXISTS, state(list, title));
            assertEquals(100, item(list, title).getProgress());
        }
        assertTrue(new File(BasePath.STUDY_PATH, "101").length() > 0);
        // the book's three pages, cover, video and audio, and the book itself
        assertEquals(7, new File(StudyPictureBookManager.getInstance().getFileDir("104")).list().length);
        // per card: the word's and the example's audio, the explaining and tips pictures; the picture card's four options
        assertEquals(3 * 4 + 4 + 1, new File(WordManager.getInstance().getFileDir("106")).list().length);

        menu(list, "字母歌", R.string.delete);
        assertFalse(new File(BasePath.STUDY_PATH, "101").exists());
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, state(list, "字母歌"));
        assertFalse(cached().contains("字母歌"));

        // the server holds the book back while the download is cancelled
        synchronized (serverData()) {
            menu(list, "三只小熊", R.string.download);
            assertEquals(IItemDownload.DownloadState.DOWNLOADING, state(list, "三只小熊"));
            menu(list, "三只小熊", R.string.clear_download);
        }
        StartTest.idleFor(500);
        assertEquals(IItemDownload.DownloadState.UN_DOWNLOAD, state(list, "三只小熊"));
        assertFalse(new File(StudyPictureBookManager.getInstance().getFileDir("107")).exists());
    }

    /** The stand-in server's data, which it holds while it answers an /api/ request. */
    private static Object serverData() {
        try {
            Field store = StandInServer.class.getDeclaredField("store");
            store.setAccessible(true);
            return store.get(HostApplication.server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aCategoryRowOpensItsListWhichLoadsMorePagesUntilAShortOne() {
        row(list(main), "第一单元").performClick();
        StudyListActivity sub = StartTest.next(main, StudyListActivity.class).get();
        RecyclerView list = list(sub);
        waitUntil(() -> items(list).size() == 15);
        scrollTo(list, list.getAdapter().getItemCount() - 1);
        waitUntil(() -> items(list).size() == 18);
        assertEquals("粉刷匠", items(list).get(17).getTitle());
        assertFalse(((BaseRecyclerAdapter<?>) list.getAdapter()).isMoreEnable());
    }
}
