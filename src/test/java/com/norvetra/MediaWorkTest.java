/*
 * Runs the homework screens end to end under Robolectric. Each test logs a user in and opens the
 * study tab of a MainActivity, then reaches WMediaWorkActivity by tapping a homework row or
 * WAssignMediaWorkActivity through the top bar menu. Helpers simulate what the phone supplies:
 * copied files, picker results delivered through the shadow activity, video metadata registered
 * with ShadowMediaMetadataRetriever, and bytes written into the newest recording file. Each screen
 * is reached by taking the activity its predecessor started and giving it window focus. Assertions
 * read shown text, adapter counts, visibility, toasts and isFinishing, usually after waitUntil
 * because the screens fill in later.
 */
package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvetra.base.BasePath;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.homework.WSingleMediaWorkActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.pridaza.chs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Media homework against the stand-in server: a student answers, a teacher scores and assigns,
 * each from the homework row or the assign menu of the study tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaWorkTest {

    /** The study tab of the user, showing the given row. */
    private static MainActivity studyTab(String user, String password, String row) {
        // Logs in before the activity is built, and grants the audio permission up front so a
        // permission check made by recording later finds it granted.
        Host.login(user, password);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // setup() drives the activity through create, start and resume before the tab is shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(main, R.id.bottom_nav_item2, row);
        return main;
    }

    /** Taps the study row with this title and opens the homework screen it starts. */
    private static WMediaWorkActivity openRow(MainActivity main, String title) {
        // Takes the first RecyclerView found depth-first under the tab content.
        RecyclerView list = find(main.findViewById(android.R.id.tabcontent), RecyclerView.class);
        View row = null;
        // Only children currently laid out are scanned, and the last one whose text contains the
        // title wins; if none matches, row stays null and the click below throws, failing the
        // test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        // The activity started by the click is wrapped and given window focus before the test uses
        // it.
        return focused(next(main, WMediaWorkActivity.class));
    }

    /**
     * Delivers onWindowFocusChanged(true) to the controller's activity and returns the instance.
     */
    private static <T extends Activity> T focused(ActivityController<T> controller) {
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Depth-first, pre-order search: the view itself if it has the type, else the first match
     * among descendants in child order, or null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent as another screen receives it: its extras are copies. */
    private static Intent parceled(Intent intent) {
        // Round-trips the intent through a Parcel so its extras come back as new objects, as when
        // passed between activities; setDataPosition(0) rewinds before reading, and recycle
        // returns the parcel to the pool.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A copy of a seed media file, as a file on the phone. */
    private static File media(String seedName, String name) throws IOException {
        // Files go into the app's external files directory; the parent is created in case it does
        // not yet exist.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        // The seed path is relative to the working directory; REPLACE_EXISTING lets a name be
        // reused, which pickVideo relies on since it always writes the same name.
        Files.copy(new File("stubs/server/standin/server/data/files", seedName).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Answers the picker the screen opened with these files. */
    private static void pick(Activity screen, File... files) {
        // Consumes the next started intent, which must be a GET_CONTENT request, so later checks
        // see only activities started after it.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent result = new Intent();
        // The first file creates the ClipData and the rest are appended as items, so at least one
        // file is required; four files give a clip of four items, as in the image-limit test.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        result.setClipData(clip);
        // Feeds the clip back to the screen as an RESULT_OK activity result for that request.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Picks a video: the phone knows its length (ms) and its first frame. */
    private static void pickVideo(Activity screen, String millis) throws IOException {
        File video = media("video.mp4", "clip.mp4");
        // Registers a frame at time 1 and the duration as a string of milliseconds: "3000" is 3 s,
        // and the 30 s limit test uses "45000" (refused) and "20000" (accepted).
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(
                org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        // Tapping the video button starts the picker request that pick then answers.
        screen.findViewById(R.id.video_layout).performClick();
        pick(screen, video);
    }

    /** Taps record and speaks until the recorder stops by itself at the scene's maximum of 5 s. */
    private static void record(Activity screen) throws IOException {
        screen.findViewById(R.id.record_layout).performClick();
        // Tapping record shows a dialog holding the record button; dialogWith returns that dialog.
        Dialog recorder = dialogWith(R.id.w_fun_record_btn);
        // The last entry listed in the chat folder is taken as the recording just started, and
        // 4000 zero bytes are appended so the file has content.
        File[] clips = new File(BasePath.CHAT_PATH).listFiles();
        File clip = clips[clips.length - 1];
        try (FileOutputStream out = new FileOutputStream(clip, true)) {
            out.write(new byte[4000]);
        }
        // Waits 6000 ms, one second past the 5 s maximum, then requires that the dialog has closed
        // by itself.
        idleFor(6000);
        assertFalse(recorder.isShowing());
    }

    /** Taps the student row with this name in the teacher's class list and opens the answer. */
    private static WSingleMediaWorkActivity openStudent(WMediaWorkActivity work, String name) {
        ExpandableListView students = work.findViewById(R.id.student_listview);
        for (int i = 0; i < students.getChildCount(); i++) {
            View row = students.getChildAt(i);
            // Rows with a rating bar view are student rows, which excludes group headers; every
            // such row showing the name is clicked.
            if (row.findViewById(R.id.study_ratingbar_view) != null && texts(row).contains(name)) {
                row.performClick();
            }
        }
        return focused(next(work, WSingleMediaWorkActivity.class));
    }

    /** The assign screen, from the assign-homework menu of the teacher's study tab. */
    private static WAssignMediaWorkActivity openAssign(MainActivity main) {
        View topBar = main.findViewById(R.id.study_topbar);
        // The right button of the study top bar may show only after loading, so the click waits
        // for it.
        waitUntil(() -> topBar.findViewById(R.id.topbar_right_text_btn).isShown());
        topBar.findViewById(R.id.topbar_right_text_btn).performClick();
        ListView menu = dialogWith(R.id.dialog_list_view).findViewById(R.id.dialog_list_view);
        // Gives the menu list time to lay out its rows, since getChildAt returns only laid-out
        // children.
        idleFor(100);
        // The first menu entry leads to the assign screen.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        WAssignMediaWorkActivity assign = focused(next(main, WAssignMediaWorkActivity.class));
        // Returns only once the attachment tools are shown, so callers can tap them at once.
        waitUntil(() -> assign.findViewById(R.id.work_fun_layout).isShown());
        return assign;
    }

    /** Picks the end date in the date dialog of the assign screen; the date it then shows. */
    private static String pickDate(WAssignMediaWorkActivity assign, Calendar date) {
        // The dialog's NumberPickers are taken in layout order as year, month and day.
        assign.findViewById(R.id.range_layout).performClick();
        Dialog dialog = dialogWith(R.id.content_view);
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.findViewById(R.id.content_view), NumberPicker.class, pickers);
        pickers.get(0).setValue(date.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, so one is added: March is 2 and is set as 3.
        pickers.get(1).setValue(date.get(Calendar.MONTH) + 1);
        pickers.get(2).setValue(date.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.sure_btn).performClick();
        // The shown date is read after confirming, so a refused date leaves the previous text,
        // which anEndDateBeforeTodayIsRefused compares against.
        return ((TextView) assign.findViewById(R.id.visible_time_view)).getText().toString();
    }

    /**
     * Unlike find, gathers every match depth-first, and does not look inside a view that already
     * matches.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /**
     * The right top bar button sends the answer, saves a score or assignment, and removes an image
     * in the browser.
     */
    private static void tapRight(Activity screen) {
        screen.findViewById(R.id.topbar_right_text_btn).performClick();
    }

    @Test
    public void aStudentAnswersWithTextAudioImagesAndVideoAndThenSeesItReadOnly() throws IOException {
        MainActivity main = studyTab("student1", "123456", "朗读第一课");
        WMediaWorkActivity work = openRow(main, "朗读第一课");
        // The homework text must load before the answer can be built.
        waitUntil(() -> texts(work.findViewById(R.id.media_work_view)).contains("朗读第一课，录音并拍下书页"));

        View answer = work.findViewById(R.id.answer_work_view);
        ((EditText) answer.findViewById(R.id.edit_text)).setText("我读完了");
        record(work);
        assertEquals(1, ((ViewGroup) answer.findViewById(R.id.audio_layout)).getChildCount());

        // Two images are picked, then the second is removed in the image browser, leaving one.
        work.findViewById(R.id.image_layout).performClick();
        pick(work, media("image.png", "page1.png"), media("image.png", "page2.png"));
        GridView images = answer.findViewById(R.id.image_gridview);
        idleFor(100);
        images.getChildAt(1).performClick();
        // The browser is started by hand with a parceled copy of the intent the grid tap started.
        ActivityController<ImageBrowseActivity> browse = Robolectric.buildActivity(ImageBrowseActivity.class,
                parceled(shadowOf(work).getNextStartedActivity())).setup();
        tapRight(browse.get());
        dialogWith(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();
        browse.get().onBackPressed();
        // After back, the browser's result is handed to the homework screen, which then drops the
        // removed image.
        StartTest.giveResult(work, browse.get());
        assertEquals(1, images.getAdapter().getCount());

        pickVideo(work, "3000");
        assertEquals(1, ((ListView) answer.findViewById(R.id.video_listview)).getAdapter().getCount());

        // Sending closes the screen once it completes, hence the wait.
        tapRight(work);
        waitUntil(work::isFinishing);

        WMediaWorkActivity again = openRow(main, "朗读第一课");
        View sent = again.findViewById(R.id.answer_work_view);
        waitUntil(() -> texts(sent).contains("我读完了"));
        // On reopening, hidden tools and text box show the answer is read-only, with one audio,
        // image and video each, and no score yet.
        assertEquals(View.GONE, again.findViewById(R.id.work_fun_layout).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.edit_text).getVisibility());
        assertEquals(1, ((ViewGroup) sent.findViewById(R.id.audio_layout)).getChildCount());
        assertEquals(1, ((GridView) sent.findViewById(R.id.image_gridview)).getAdapter().getCount());
        assertEquals(1, ((ListView) sent.findViewById(R.id.video_listview)).getAdapter().getCount());
        assertTrue(texts(again.findViewById(R.id.homework_score_view)).contains("未评分"));
    }

    @Test
    public void aTeacherSeesTheClassInThreeGroupsAndAScoreMovesTheStudentToScored() throws IOException {
        MainActivity main = studyTab("teacher1", "888888", "画一只小猫");
        WMediaWorkActivity work = openRow(main, "画一只小猫");
        View students = work.findViewById(R.id.student_listview);
        // The class list shows three group headers with counts; this homework has one unscored
        // answer, one student who has not submitted, and none scored.
        waitUntil(() -> texts(students).contains("未评分(1)"));
        assertTrue(texts(students).contains("未提交(1) | 小明"));
        assertTrue(texts(students).contains("已评分(0)"));

        WSingleMediaWorkActivity single = openStudent(work, "小红");
        View comment = single.findViewById(R.id.media_work_score_view);
        waitUntil(() -> texts(single.findViewById(R.id.media_work_view)).contains("我画的小猫"));
        ((RatingBar) comment.findViewById(R.id.ratingbar_item_view)).setRating(4);
        ((EditText) comment.findViewById(R.id.edit_text)).setText("画得真像");
        single.findViewById(R.id.image_layout).performClick();
        pick(single, media("image.png", "mark.png"));
        tapRight(single);
        waitUntil(single::isFinishing);

        // Once saved, the unscored count drops to zero and the student appears in the scored group
        // with a grade label.
        waitUntil(() -> texts(students).contains("未评分(0)") && texts(students).contains("已评分(1) | 小红 | 优秀"));

        // the student sees the score and the comment
        WMediaWorkActivity answered = openRow(studyTab("student2", "654321", "画一只小猫"), "画一只小猫");
        View score = answered.findViewById(R.id.homework_score_view);
        // Logging in as that student shows the grade, comment and marking image.
        waitUntil(() -> texts(score).contains("优秀"));
        assertTrue(texts(score).contains("画得真像"));
        assertEquals(1, ((GridView) score.findViewById(R.id.image_gridview)).getAdapter().getCount());
    }

    @Test
    public void aScoreOfNoStarsClosesWithoutScoring() {
        MainActivity main = studyTab("teacher1", "888888", "讲一个故事");
        WMediaWorkActivity work = openRow(main, "讲一个故事");
        View students = work.findViewById(R.id.student_listview);
        waitUntil(() -> texts(students).contains("未评分(1)"));

        WSingleMediaWorkActivity single = openStudent(work, "小红");
        waitUntil(() -> texts(single.findViewById(R.id.media_work_view)).contains("小红讲的故事"));
        tapRight(single);
        assertTrue(single.isFinishing());
        assertTrue(texts(students).contains("未评分(1)"));

        WSingleMediaWorkActivity again = openStudent(work, "小红");
        waitUntil(() -> texts(again.findViewById(R.id.media_work_view)).contains("小红讲的故事"));
        // Reopening shows the tools still available and the rating bar still editable, so no score
        // was stored.
        assertTrue(again.findViewById(R.id.work_fun_layout).isShown());
        View comment = again.findViewById(R.id.media_work_score_view);
        assertFalse(((RatingBar) comment.findViewById(R.id.ratingbar_item_view)).isIndicator());
    }

    @Test
    public void aTeacherAssignsHomeworkThatTheStudyListThenShows() throws IOException {
        MainActivity main = studyTab("teacher1", "888888", "画一只小猫");
        WAssignMediaWorkActivity assign = openAssign(main);
        // The end date is seven days ahead and must be shown as yyyy-MM-dd.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        String date = pickDate(assign, end);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(end.getTime()), date);

        View item = assign.findViewById(R.id.media_work_view);
        ((EditText) item.findViewById(R.id.edit_text)).setText("背诵静夜思");
        // The assignment gets text, a recording, an image and a 3 s video before being sent.
        record(assign);
        assign.findViewById(R.id.image_layout).performClick();
        pick(assign, media("image.png", "poem.png"));
        pickVideo(assign, "3000");
        tapRight(assign);
        waitUntil(assign::isFinishing);

        // the notice reloads the study list, which now has the homework row
        View content = main.findViewById(android.R.id.tabcontent);
        waitUntil(() -> texts(content).contains("背诵静夜思"));
        // The new row shows both its title and the chosen end date.
        assertTrue(texts(content).contains(date));
    }

    @Test
    public void anEndDateBeforeTodayIsRefused() {
        WAssignMediaWorkActivity assign = openAssign(studyTab("teacher1", "888888", "画一只小猫"));
        // The initially shown date serves as the expected value, since a date before today must
        // leave it unchanged.
        String today = ((TextView) assign.findViewById(R.id.visible_time_view)).getText().toString();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today, pickDate(assign, yesterday));
    }

    @Test
    public void aFourthImagePastTheLimitOfThreeIsRefusedAndLeavingAsksFirst() throws IOException {
        WMediaWorkActivity work = openRow(studyTab("student1", "123456", "画一只小猫"), "画一只小猫");
        waitUntil(() -> work.findViewById(R.id.work_fun_layout).isShown());
        work.findViewById(R.id.image_layout).performClick();
        // Four picked images are cut to the limit of three.
        pick(work, media("image.png", "a.png"), media("image.png", "b.png"), media("image.png", "c.png"), media("image.png", "d.png"));
        GridView images = work.findViewById(R.id.answer_work_view).findViewById(R.id.image_gridview);
        assertEquals(3, images.getAdapter().getCount());

        // A further tap shows the limit toast and starts no picker.
        work.findViewById(R.id.image_layout).performClick();
        assertEquals("已经到最大限制", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(work).getNextStartedActivity());

        // Leaving with an unsent answer first asks for confirmation, and the screen closes only on
        // confirming.
        work.onBackPressed();
        Dialog ask = dialogWith(R.id.sure_btn);
        assertTrue(texts(ask.getWindow().getDecorView()).contains("作业还没有发送，确定放弃吗？"));
        assertFalse(work.isFinishing());
        ask.findViewById(R.id.sure_btn).performClick();
        assertTrue(work.isFinishing());
    }

    @Test
    public void aVideoLongerThanTheHomeworksLimitIsRefusedAndAShorterOneIsSent() throws IOException {
        MainActivity main = studyTab("student2", "654321", "跳绳");
        WMediaWorkActivity work = openRow(main, "跳绳");
        waitUntil(() -> work.findViewById(R.id.work_fun_layout).isShown());
        ListView videos = work.findViewById(R.id.answer_work_view).findViewById(R.id.video_listview);
        // A 45 s video exceeds this homework's 30 s limit: a toast appears and nothing is added.
        pickVideo(work, "45000");
        assertEquals("视频时长不能超过30秒", ShadowToast.getTextOfLatestToast());
        assertEquals(0, videos.getAdapter().getCount());
        // With nothing added, sending leaves the screen open.
        tapRight(work);
        assertFalse(work.isFinishing());

        // A 20 s video is accepted and sent, and reopening the row shows it.
        pickVideo(work, "20000");
        assertEquals(1, videos.getAdapter().getCount());
        tapRight(work);
        waitUntil(work::isFinishing);
        ListView sent = openRow(main, "跳绳").findViewById(R.id.answer_work_view).findViewById(R.id.video_listview);
        waitUntil(() -> sent.getAdapter().getCount() == 1);
    }
}
