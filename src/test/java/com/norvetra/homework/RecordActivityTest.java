/*
 * Drives the homework voice list under Robolectric. VoiceList hands RecordActivity a plain
 * vertical layout that holds the list and the record bar. The tests click the record button,
 * advance the main looper, and then check the list, the clip file and the recorder. The first test
 * records one clip against a limit of one, checks that a further start is refused, and deletes the
 * clip through its confirmation dialog. The second test checks that tearing the screen down
 * mid-recording stops the shared recorder.
 */
package com.norvetra.homework;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvetra.Host;
import com.norvetra.base.BasePath;
import com.norvetra.util.audiopaly.AudioRecord;
import com.pridaza.chs.R;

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
import java.time.Duration;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The homework voice list (RecordActivity with RecordLayout, WAudioListAdapter and
 * AudioContainterItemView). No screen of the app extends it yet, so a plain one is made here.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Builds the list above the record bar in code, so no layout resource is needed;
     * RecordActivity reaches both views only through the two getters below.
     */
    public static class VoiceList extends RecordActivity {
        private ListView list;
        private RecordLayout record;

        @Override
        protected void initView(Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            list = new ListView(this);
            record = new RecordLayout(this, null);
            root.addView(list);
            root.addView(record);
            setContentView(root);
        }

        @Override
        protected ListView getRecordListView() {
            return list;
        }

        @Override
        protected RecordLayout getRecordLayout() {
            return record;
        }
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due, so
     * recording lengths are measured in simulated time rather than by sleeping.
     */
    private static void idleFor(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aRecordedClipIsListedUpToTheLimitAndDeleted() throws IOException {
        Host.login("student1", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An AUDIO_NUMBER of 1 caps the list at one clip; the refused start further down relies on
        // this cap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceList.class).putExtra(RecordActivity.AUDIO_NUMBER, 1);
        VoiceList screen = Robolectric.buildActivity(VoiceList.class, intent).setup().get();
        ListView list = screen.getRecordListView();

        // The first click starts recording. The new clip is then taken to be the last entry that
        // the chat folder listing returns.
        screen.findViewById(R.id.w_record_btn_view).performClick();
        File[] clips = new File(BasePath.CHAT_PATH).listFiles();
        File clip = clips[clips.length - 1];
        // Opens the clip file in append mode and adds 4000 zero bytes, leaving what the recorder
        // already wrote in place.
        try (FileOutputStream out = new FileOutputStream(clip, true)) {
            out.write(new byte[4000]);
        }
        // 3.5 seconds of looper time pass between start and stop, and the test expects the item to
        // show this as 3".
        idleFor(3500);
        screen.findViewById(R.id.w_record_btn_view).performClick();
        idleFor(100);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3\"", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());

        // With one clip already listed and a limit of one, this click must be refused with the
        // limit toast instead of starting a new recording.
        screen.findViewById(R.id.w_record_btn_view).performClick();
        assertEquals("最多可以录1段语音", ShadowToast.getTextOfLatestToast());

        // Deleting goes through a confirmation dialog. Only its confirm button removes the item
        // from the adapter and the file from disk.
        list.getChildAt(0).findViewById(R.id.del_btn).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.dialog_sure_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(clip.exists());
    }

    @Test
    public void closingTheScreenWhileRecordingStopsTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<VoiceList> controller = Robolectric.buildActivity(VoiceList.class).setup();
        // AudioRecord.getInstance() is read before and after teardown: pause, stop and destroy
        // must leave it no longer recording.
        controller.get().findViewById(R.id.w_record_btn_view).performClick();
        assertTrue(AudioRecord.getInstance().isRecording());
        controller.pause().stop().destroy();
        assertFalse(AudioRecord.getInstance().isRecording());
    }
}
