/*
 * Drives the live-class screens under Robolectric, playing both sides: the student through clicks,
 * key events and permission results, the teacher through calls on the shared DBYSDK instance. Each
 * test logs in and opens the web page screen first, then uses its bridge to start
 * CustomizedLiveActivity or RecorderActivity. The helpers chain: watch enters room 801 and waits
 * until the loading view is gone, pick answers the newest answer card, and result reads the newest
 * result dialog. Network answers are awaited with Host.waitUntil, while short fixed
 * StartTest.idleFor waits let room events queued on the looper reach the screen before anything is
 * checked.
 */
package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanberio.live.DBYSDK;
import com.norvetra.live.LivePlayerUtils;
import com.norvetra.live.RecorderActivity;
import com.valsafen.app.CustomizedLiveActivity;
import com.valsafen.duobeiapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live class, started from a web page's bridge as the page starts it. The stand-in room
 * (DBYSDK) plays the teacher's part.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {
    private static final String PAGE = "https://api.app.example/pages/live.html";
    /**
     * The same object the live screen uses, so teacher calls made here reach the screen, and what
     * the student sends, answers or raises can be read back from it.
     */
    private final DBYSDK room = DBYSDK.getInstance();
    private WebActivity web;

    /**
     * Login has to finish before the page opens. openWebPage only needs a caller to record the
     * started intent, so a bare Activity that is never set up is enough, and the page is then
     * built from that recorded intent.
     */
    @Before
    public void openThePage() {
        Host.login("student1", "123456");
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        WebActivity.openWebPage(caller, PAGE, "直播");
        // setup() runs create, start and resume, so the page and its bridge exist before any test
        // calls StartTest.bridge(web).
        web = Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** The page opens live room 801 (live now); waits until the student is in. */
    private ActivityController<CustomizedLiveActivity> watch() {
        // The last argument, 24, is the count the first test later reads back as "在线人数：24".
        StartTest.bridge(web).liveplayerJS("801", "一年级英语直播课", "9001", 24);
        ActivityController<CustomizedLiveActivity> live = StartTest.next(web, CustomizedLiveActivity.class);
        // Both conditions are needed: uid "1001" means the room has joined as the logged-in
        // student, which is the key later looked up in answers and raised hands; the load view
        // going GONE means the screen has finished entering. The idleFor(100) after it lets
        // callbacks already queued, such as the teacher-online toast, run before the test looks.
        waitUntil(() -> "1001".equals(room.getUid()) && live.get().findViewById(R.id.load).getVisibility() == View.GONE);
        StartTest.idleFor(100);
        return live;
    }

    private static ListView chat(Activity live) {
        return live.findViewById(R.id.chatList);
    }

    /**
     * Clicks the option at this index inside answer_options and then submits. Submitting has to
     * close the card, and the card is returned so a test can later check that it stays closed.
     * Index 1 reads as "B" on a choice question and as "错" on a true-or-false one, as the result
     * checks below show.
     */
    private static Dialog pick(int option) {
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        ((ViewGroup) card.findViewById(R.id.answer_options)).getChildAt(option).performClick();
        card.findViewById(R.id.answer_submit).performClick();
        assertFalse(card.isShowing());
        return card;
    }

    private static String result() {
        // Always the newest dialog, so call this only after the end-of-vote event has been idled
        // through; an older card would otherwise be read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.answer_result_content)).getText().toString();
    }

    @Test
    public void enteringTheRoomTellsTheTeacherIsOnlineAndHowManyWatch() {
        Activity live = watch().get();
        assertTrue(ShadowToast.showedToast("老师已上线"));
        assertEquals("在线人数：24", ((TextView) live.findViewById(R.id.person_online_tv)).getText().toString());

        // getTextOfLatestToast checks only the newest toast, so the earlier "老师已上线" toast does not
        // satisfy this.
        room.teacherLeaves();
        StartTest.idleFor(100);
        assertEquals("老师暂时离开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCourseNotStartedCannotBeEntered() {
        // Joins room 802 directly with its play URL rather than through liveplayerJS. That course
        // has not started, so the screen drops its loading view without ever setting an online
        // count, which stays empty.
        StartTest.bridge(web).joinRoom(LivePlayerUtils.getPlayUrl(web, "802", "9002"), "802", "一年级数学直播课");
        Activity live = StartTest.next(web, CustomizedLiveActivity.class).get();
        waitUntil(() -> ShadowToast.showedToast("直播未开始"));
        assertEquals(View.GONE, live.findViewById(R.id.load).getVisibility());
        assertEquals("", ((TextView) live.findViewById(R.id.person_online_tv)).getText().toString());
    }

    @Test
    public void theChatShowsAllOrOnlyTheTeacherAndSendsAMessage() {
        Activity live = watch().get();
        ListView chat = chat(live);
        // Entering the room already shows two messages.
        assertEquals(2, chat.getAdapter().getCount());

        ((EditText) live.findViewById(R.id.edit_view)).setText("我会了");
        live.findViewById(R.id.send_btn).performClick();
        // The own message is awaited through the room: the count grows to 3 and the input is
        // cleared.
        waitUntil(() -> chat.getAdapter().getCount() == 3);
        assertTrue(room.getMessages().contains("我会了"));
        assertEquals("", ((EditText) live.findViewById(R.id.edit_view)).getText().toString());

        ((ViewGroup) live.findViewById(R.id.chat_tab)).getChildAt(1).performClick();
        // Tab 1 keeps only the teacher's messages: one of the first two. After the teacher speaks
        // that becomes 2, and switching back to all gives 4, that is the first two, the own
        // message and the new teacher line.
        assertEquals(1, chat.getAdapter().getCount());
        room.teacherSays("请跟我读 apple");
        waitUntil(() -> chat.getAdapter().getCount() == 2);
        ((ViewGroup) live.findViewById(R.id.chat_tab)).getChildAt(0).performClick();
        assertEquals(4, chat.getAdapter().getCount());
    }

    @Test
    public void raisingAHandAsksForTheMicrophoneAndCameraFirst() {
        Activity live = watch().get();
        live.findViewById(R.id.ib_live_handup).performClick();
        // The click only requests RECORD_AUDIO and CAMERA; no hand reaches the room until the
        // result comes back.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(live).getLastRequestedPermission().requestedPermissions);
        assertTrue(room.getRaisedHands().isEmpty());

        // Robolectric never answers a permission request by itself, so the test grants both on the
        // application and then delivers the result with request code 100. Granting first means any
        // permission check made inside the callback sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        live.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> room.getRaisedHands().equals(Collections.singletonList("1001")));
    }

    @Test
    public void anInterruptedPermissionRequestRaisesNoHand() {
        Activity live = watch().get();
        live.findViewById(R.id.ib_live_handup).performClick();
        // Empty arrays stand for a request that was interrupted. idleFor(500) leaves time for any
        // raise to reach the room before the list is checked as empty.
        live.onRequestPermissionsResult(100, new String[0], new int[0]);
        StartTest.idleFor(500);
        assertTrue(room.getRaisedHands().isEmpty());
    }

    @Test
    public void aChoiceQuestionIsAnsweredAndItsResultShown() {
        Activity live = watch().get();
        // Four options give four children in the card and show the answer button. pick(1) is
        // stored in the room as 1 under uid 1001. Ending with 1 as the right option makes the
        // result start "正确答案：B", with B counted once (this student) and A zero times.
        room.teacherStartVote(4);
        StartTest.idleFor(100);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ib_live_answer).getVisibility());
        assertEquals(4, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.answer_options)).getChildCount());
        pick(1);
        waitUntil(() -> Integer.valueOf(1).equals(room.getAnswers().get("1001")));

        room.teacherEndVote(1);
        StartTest.idleFor(100);
        // result() passed as the message shows the whole text on failure; only its start is fixed.
        assertTrue(result(), result().startsWith("正确答案：B\n你的答案：B\nA：0人\nB：1人"));

        // Closing the vote hides the result dialog and the answer button again.
        room.teacherCloseVote();
        StartTest.idleFor(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, live.findViewById(R.id.ib_live_answer).getVisibility());
    }

    @Test
    public void aTrueOrFalseQuestionIsAnsweredAndItsResultShown() {
        watch();
        // Zero options makes a true-or-false card titled "判断题". Index 1 is answered, and ending
        // with 0 gives "正确答案：对\n你的答案：错", so 0 reads as 对 and 1 as 错.
        room.teacherStartVote(0);
        StartTest.idleFor(100);
        assertEquals("判断题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.answer_title)).getText().toString());
        pick(1);
        waitUntil(() -> Integer.valueOf(1).equals(room.getAnswers().get("1001")));

        room.teacherEndVote(0);
        StartTest.idleFor(100);
        assertTrue(result(), result().startsWith("正确答案：对\n你的答案：错"));
    }

    @Test
    public void aSecondAnswerIsRefused() {
        Activity live = watch().get();
        // Three options and option 0 picked; the wait on one stored answer makes sure the submit
        // reached the room before the answer button is tapped again.
        room.teacherStartVote(3);
        StartTest.idleFor(100);
        Dialog card = pick(0);
        waitUntil(() -> room.getAnswers().size() == 1);

        // Tapping again does not reopen the answered card. It shows a state dialog saying results
        // are being counted, and the room still holds just the single answer 1001 → 0.
        live.findViewById(R.id.ib_live_answer).performClick();
        assertFalse(card.isShowing());
        assertEquals("正在统计答题结果…", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.answer_result_state)).getText().toString());
        assertEquals(Collections.singletonMap("1001", 0), room.getAnswers());
    }

    @Test
    public void fullscreenHidesTheChatAndTurnsBack() {
        ActivityController<CustomizedLiveActivity> controller = watch();
        CustomizedLiveActivity live = controller.get();
        // The button only requests landscape. Robolectric does not rotate by itself, so the test
        // switches the qualifiers and delivers configurationChange; only then are chat and hand
        // hidden and the video at MATCH_PARENT height.
        live.findViewById(R.id.portrait_fullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, live.findViewById(R.id.chat_layout).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.ib_live_handup).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, live.findViewById(R.id.j_cloud_live_view).getLayoutParams().height);

        // Back to portrait the same way; the video then has a positive fixed height instead of
        // MATCH_PARENT.
        live.findViewById(R.id.portrait_fullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, live.findViewById(R.id.chat_layout).getVisibility());
        assertTrue(live.findViewById(R.id.j_cloud_live_view).getLayoutParams().height > 0);
    }

    @Test
    public void backLeavesTheLiveClass() {
        CustomizedLiveActivity live = watch().get();
        // Key down already shows the loading view; key up finishes the screen.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, live.findViewById(R.id.load).getVisibility());
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(live.isFinishing());
    }

    @Test
    public void backInFullscreenTurnsBackAndKeepsWatching() {
        ActivityController<CustomizedLiveActivity> controller = watch();
        CustomizedLiveActivity live = controller.get();
        live.findViewById(R.id.portrait_fullScreen).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the same back press only asks for portrait: the screen keeps running and
        // the loading view stays hidden.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(live.isFinishing());
        assertEquals(View.GONE, live.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void thePageStartsALivePushToItsRoom() {
        // All four permissions are granted up front so the recorder screen does not stop for
        // requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // The push takes the same room 801 arguments; its page then loads the ShowLiveInfo address
        // for roomid 801, and the title comes from the bridge call.
        StartTest.bridge(web).livepushJS("801", "一年级英语直播课", "9001", 24);
        RecorderActivity push = StartTest.next(web, RecorderActivity.class).get();
        StartTest.idleFor(100);
        assertEquals("一年级英语直播课",
                ((TextView) push.findViewById(com.pridaza.chs.R.id.topbar_title_view)).getText().toString());
        assertTrue(shadowOf(StartTest.page(push)).getLastLoadedUrl().contains("ShowLiveInfo?roomid=801&key="));
        assertEquals(View.VISIBLE, push.findViewById(com.pridaza.chs.R.id.video_view).getVisibility());
    }
}
