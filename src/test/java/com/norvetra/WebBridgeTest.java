/*
 * Drives the web page's bridge object inside a WebActivity that is started through
 * WebActivity.openWebPage, then checks the javascript: URL the activity last loaded, which is how
 * every answer reaches the page. Each test calls openPage first, because that call sets the page
 * and web fields that lastCall, answer, nextStarted and panel read. Calls that leave the page
 * (pay, scan, pick, homework) are answered either by building the started activity or by
 * receiveResult on the web screen. Recording and evaluation panels are found as children of the
 * content view and tapped as a user would tap them. Waits go through Host.waitUntil because
 * answers may arrive after the bridge call has returned.
 */
package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseURL;
import com.norvetra.homework.WMediaWorkActivity;
import com.pridaza.chs.R;
import com.pridaza.chs.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page's calls on window.android, made as the page makes them, in a WebActivity opened as
 * the app opens it; the page's answers are the javascript: URLs the page is then given.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * The page address every test opens; tests that expect no answer compare lastCall with it,
     * since the page's own load is then still the last URL.
     */
    private static final String URL = "https://api.app.example/pages/news-1.html";
    /**
     * Server data files, read relative to the working directory; picture and record copy image.png
     * and sound.wav from here into places the app reads.
     */
    private static final File FILES = new File("stubs/server/standin/server/data/files");

    /**
     * Kept so a test can drive the opened page's lifecycle, as the leaving-the-page test does with
     * pause, stop and destroy.
     */
    private ActivityController<WebActivity> page;
    private WebActivity web;

    @Before
    public void grant() {
        // Grants camera, location, recorder and storage before each test, so the bridge calls
        // below run with no runtime permission request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * With login true, student1 logs in first; with false the login state is left as the test set
     * it, which the homework tests use after logging in student2 themselves.
     */
    private WebFragment.JSBridge openPage(boolean login) {
        if (login) {
            Host.login("student1", "123456");
        }
        // openWebPage starts the screen from a caller activity; that caller's next started intent
        // is then built and set up, so WebActivity gets exactly the extras the app gives it.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        WebActivity.openWebPage(caller, URL, "网页");
        page = Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        web = page.get();
        return StartTest.bridge(web);
    }

    /**
     * The last URL the page's WebView loaded; before any answer this is still URL itself.
     */
    private String lastCall() {
        return shadowOf(StartTest.page(web)).getLastLoadedUrl();
    }

    /**
     * The added "(" keeps prefixes apart: waiting for onScan matches javascript:onScan( but not
     * javascript:onScanTyped(.
     */
    private void waitForCall(String prefix) {
        waitUntil(() -> lastCall().startsWith("javascript:" + prefix + "("));
    }

    /** Answers the activity the page's call started for a result, as the system would. */
    private void answer(Intent started, Intent data) {
        shadowOf(web).receiveResult(started, Activity.RESULT_OK, data);
    }

    private Intent nextStarted() {
        // Peeks first so the wait does not use up the intent; getNextStartedActivity then removes
        // it, so a later call sees only later starts.
        Host.waitUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void weixinPayGoesThroughWeChatAndThePageHearsTheUserCancelledWhateverTheAnswerSays() {
        WebFragment.JSBridge bridge = openPage(true);
        bridge.callWeiXinpayJS("wx0000000000000000", "1900000109", "wx201410272009395522657a690389285100",
                "ibuaiVcKdpRxkhJA", "1414561699", "Sign=WXPay", "C380BEC2BFD727A4B6845133519F3AD6");
        Intent toWeChat = nextStarted();
        assertEquals("com.pridaza.bwqs.wxapi.WXPayEntryActivity", toWeChat.getComponent().getClassName());
        // The entry activity is built from the intent sent toward WeChat, retargeted at the app's
        // own class, with error code 0 added as WeChat's answer.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(toWeChat).setClass(web, WXPayEntryActivity.class).putExtra("_wxapi_baseresp_errcode", 0)).setup().get();
        // The entry screen finishes as soon as it has handled the answer.
        assertTrue(entry.isFinishing());
        waitForCall("weixinPayResult");
        // The page gets "-2" although the answer carried 0, which is the rule the test's name
        // states.
        assertEquals("javascript:weixinPayResult(\"-2\")", lastCall());
    }

    @Test
    public void alipayAnswersThePageUnpaid() {
        WebFragment.JSBridge bridge = openPage(true);
        // This form answers through the fixed alipayResult callback; the answer is JSON inside a
        // JavaScript string, so its quotes arrive escaped, hence the backslashes in the check.
        bridge.callAlipayJS("app_id=2015052600090779&biz_content=order-1");
        waitForCall("alipayResult");
        assertTrue(lastCall(), lastCall().contains("\\\"resultStatus\\\":\\\"6001\\\""));
        // The two-argument form names its own callback, payDone here, and gets the same unpaid
        // status.
        bridge.CallAlipay("payDone", "app_id=2015052600090779&biz_content=order-2");
        waitForCall("payDone");
        assertTrue(lastCall(), lastCall().contains("6001"));
    }

    @Test
    public void bothScanFormsOpenTheScannerAndGiveThePageWhatItRead() {
        WebFragment.JSBridge bridge = openPage(true);
        bridge.scanCodeJS("onScan");
        scan(nextStarted(), "https://api.app.example/pages/news-2.html");
        // The slashes in the read text reach the page escaped as \/, as in JSON string encoding.
        assertEquals("javascript:onScan(\"https:\\/\\/api.app.example\\/pages\\/news-2.html\")", lastCall());

        // The typed form hands the type back as a second argument after the read text.
        bridge.scanCodeJS("onScanTyped", "qrcode");
        scan(nextStarted(), "CLASS-2026");
        assertEquals("javascript:onScanTyped(\"CLASS-2026\",\"qrcode\")", lastCall());
    }

    private void scan(Intent started, String code) {
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // Building CaptureActivity from the started intent keeps that intent, so the result can
        // later be routed back to the request that started it.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The scanner's first content child holds an EditText at index 0 and a button at index 1;
        // the test types into the one and presses the other, relying on that order.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(code);
        root.getChildAt(1).performClick();
        assertTrue(capture.isFinishing());
        // Hands the scanner's own result code and intent back to the web screen, as the system
        // does after the scanner finishes.
        shadowOf(web).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void locationGivesThePageTheLastKnownPlace() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(31.2304);
        place.setLongitude(121.4737);
        place.setTime(System.currentTimeMillis());
        // GPS is enabled and the place is simulated before the page opens, with a current time, so
        // the bridge finds it as the last known location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(place);

        openPage(true).locationJS("onLocation");
        waitForCall("onLocation");
        // Latitude and longitude arrive as two separate strings, written as the doubles print.
        assertEquals("javascript:onLocation(\"31.2304\",\"121.4737\")", lastCall());
    }

    @Test
    public void picturesArePickedUploadedAndThePageGetsTheServersAnswer() throws Exception {
        WebFragment.JSBridge bridge = openPage(true);
        // The second argument is echoed first in the answer, so the page knows which element the
        // upload was for.
        bridge.chooseImageFileJS("onImage", "div-photo");
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A file URI in the cache dir is the picker's answer; the bridge then uploads that file.
        answer(pick, new Intent().setData(Uri.fromFile(picture("photo.png"))));
        waitForCall("onImage");
        assertTrue(lastCall(), lastCall().startsWith("javascript:onImage(\"div-photo\",\"{\\\"ResultCode\\\":1"));
        // The server's answer names the stored file: it lies under uploads and its name ends in
        // _photo.png after some prefix.
        assertTrue(lastCall(), lastCall().contains("uploads") && lastCall().contains("_photo.png"));

        // The JSON passed here must come back in the answer together with the uploaded file's
        // name.
        bridge.uploadMediaDataJS("310000", "image", "onMedia", "{\"SceneId\":3}");
        answer(nextStarted(), new Intent().setData(Uri.fromFile(picture("scene.png"))));
        waitForCall("onMedia");
        assertTrue(lastCall(), lastCall().contains("SceneId") && lastCall().contains("scene.png"));
    }

    @Test
    public void anUploadWithoutLoginGivesThePageTheServersRefusal() throws Exception {
        WebFragment.JSBridge bridge = openPage(false);
        // No login: the upload gets ResultCode 0 and the server's session-expired text instead of
        // a stored file.
        bridge.uploadImagesJS("310000", "onImages", 3);
        answer(nextStarted(), new Intent().setData(Uri.fromFile(picture("photo.png"))));
        waitForCall("onImages");
        assertTrue(lastCall(), lastCall().contains("\\\"ResultCode\\\":0") && lastCall().contains("登录已失效"));
    }

    private File picture(String name) throws Exception {
        // Copies the server's image.png into the cache dir under name, replacing any earlier copy,
        // so each pick points at a real readable file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.copy(new File(FILES, "image.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    @Test
    public void aRecordingIsMadePlayedAndSentToThePagesUploadUrl() throws Exception {
        // An upload URL on the app's own base address shows a WebJSRecordLayout; the answer
        // carries "2" and the server's JSON with ResultCode 1.
        openPage(true).uploadAudioJS(BaseURL.BASE_URL + "UploadAudio.ashx", "onAudio");
        waitUntil(() -> panel(WebJSRecordLayout.class) != null);
        WebJSRecordLayout panel = panel(WebJSRecordLayout.class);
        record(panel);
        waitForCall("onAudio");
        assertTrue(lastCall(), lastCall().startsWith("javascript:onAudio(\"2\",\"{\\\"ResultCode\\\":1"));
        assertTrue(lastCall(), lastCall().contains(".amr"));
        // Once the recording is sent the panel hides.
        assertFalse(panel.isShown());
    }

    @Test
    public void aRecordingForAnotherSitesUploadUrlGoesWithoutTheKey() throws Exception {
        // Same panel, but the upload URL is on another host; the answer then carries the
        // session-expired text, as the test's name says the key is not sent there.
        openPage(true).uploadAudioJS("https://uploads.other.example/api/UploadAudio.ashx", "onAudio");
        waitUntil(() -> panel(WebJSRecordLayout.class) != null);
        record(panel(WebJSRecordLayout.class));
        waitForCall("onAudio");
        assertTrue(lastCall(), lastCall().contains("登录已失效"));
    }

    @Test
    public void aRecordingForABucketGoesToCloudStorage() throws Exception {
        // A bare name with no scheme shows the MP3 panel instead, and the answer is a full http
        // URL of the stored .amr file.
        openPage(true).uploadAudioJS("bwqs-audio", "onCloudAudio");
        waitUntil(() -> panel(WebJSRecordMP3Layout.class) != null);
        record(panel(WebJSRecordMP3Layout.class));
        waitForCall("onCloudAudio");
        assertTrue(lastCall(), lastCall().matches("javascript:onCloudAudio\\(\"2\",\"http.*uploads.*\\.amr\"\\)"));
    }

    @Test
    public void cancellingARecordingForABucketStopsTheRecorder() {
        openPage(true).uploadAudioJS("bwqs-audio", "onCloudAudio");
        waitUntil(() -> panel(WebJSRecordMP3Layout.class) != null);
        WebJSRecordMP3Layout panel = panel(WebJSRecordMP3Layout.class);
        // The first tap starts recording; cancel must both stop the recorder and hide the panel.
        panel.findViewById(R.id.web_js_record_btn).performClick();
        assertTrue(panel.isRecording());
        panel.findViewById(R.id.web_js_cancel).performClick();
        assertFalse(panel.isRecording());
        assertFalse(panel.isShown());
    }

    @Test
    public void leavingThePageWhileRecordingForNoDestinationStopsTheRecorder() {
        // An empty upload target shows a WebRecordView, which keeps its recording on the device.
        openPage(true).uploadAudioJS("", "onLocalAudio");
        waitUntil(() -> panel(WebRecordView.class) != null);
        WebRecordView panel = panel(WebRecordView.class);
        panel.findViewById(R.id.record).performClick();
        // The record label changes once recording runs; waiting on it makes sure the recorder is
        // live before the page is torn down.
        waitUntil(() -> "暂停录音".equals(((TextView) panel.findViewById(R.id.record_text)).getText().toString()));
        page.pause().stop().destroy();
        // After destroy, no .wav file may stay in CHAT_PATH, so an interrupted recording leaves
        // nothing behind.
        waitUntil(() -> new File(BasePath.CHAT_PATH).listFiles((dir, name) -> name.endsWith(".wav")).length == 0);
    }

    @Test
    public void aRecordingForNoDestinationStaysOnTheDevice() throws Exception {
        // Each byte holds its index cast to byte, which wraps every 256 (index 300 holds 44), so
        // any shifted or cut copy fails the array check below.
        byte[] sound = new byte[8820];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) i;
        }
        AtomicInteger given = new AtomicInteger();
        // The shadow recorder reads from this source: each read hands over the next slice of at
        // most size bytes, and once all 8820 bytes are given every read returns 0.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                int n = Math.min(size, sound.length - given.get());
                System.arraycopy(sound, given.get(), data, offset, n);
                given.addAndGet(n);
                return n;
            }
        });
        openPage(true).uploadAudioJS("", "onLocalAudio");
        waitUntil(() -> panel(WebRecordView.class) != null);
        WebRecordView panel = panel(WebRecordView.class);
        panel.findViewById(R.id.record).performClick();
        waitUntil(() -> "暂停录音".equals(((TextView) panel.findViewById(R.id.record_text)).getText().toString()));
        // The timer must have passed one second before the test goes on.
        waitUntil(() -> ((TextView) panel.findViewById(R.id.count_timer)).getText().toString().startsWith("00:01/"));
        // Stops only after the whole array has been read, so the saved file holds all of it.
        waitUntil(() -> given.get() == sound.length);
        panel.findViewById(R.id.record).performClick();
        // Stopping shows the save row; pressing save gives the page the local file answer.
        waitUntil(() -> panel.findViewById(R.id.rec_layout_save).isShown());
        panel.findViewById(R.id.save).performClick();
        waitForCall("onLocalAudio");
        // Removes the source so that later tests get the default recorder input again.
        ShadowAudioRecord.clearSource();
        assertTrue(lastCall(), lastCall().matches("javascript:onLocalAudio\\(\"1\",\".*\\.wav\"\\)"));
        assertFalse(panel.isShown());
        // Splitting javascript:onLocalAudio("1","path") on quotes gives onLocalAudio(, 1, comma,
        // path and ), so index 3 is the path; its JSON-escaped slashes are turned back into plain
        // ones.
        byte[] wav = Files.readAllBytes(new File(lastCall().split("\"")[3].replace("\\/", "/")).toPath());
        // In a canonical 44-byte WAV header the data chunk size is the little-endian int at offset
        // 40; it must equal the bytes fed in, and everything from offset 44 must be those bytes
        // unchanged.
        assertEquals(sound.length, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertArrayEquals(sound, Arrays.copyOfRange(wav, 44, wav.length));
    }

    /** Records two and a half seconds on the panel's record button, then sends. */
    private void record(View panel) throws Exception {
        // The panel must already be on screen before its record button is tapped.
        assertTrue(panel.isShown());
        panel.findViewById(R.id.web_js_record_btn).performClick();
        // the recorder's device is not there: the test writes what it would have recorded
        File[] recordings = new File(BasePath.CHAT_PATH).listFiles((dir, name) -> name.endsWith(".amr"));
        // Exactly one .amr file may be in CHAT_PATH here, so a file left from earlier makes this
        // check fail.
        assertEquals(1, recordings.length);
        Files.copy(new File(FILES, "sound.wav").toPath(), recordings[0].toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Advances the main looper by 2.5 s, so the recording runs long enough before the second
        // tap stops it.
        StartTest.idleFor(2500);
        panel.findViewById(R.id.web_js_record_btn).performClick();
        // Stopping brings up the send button, which hands the file to the upload.
        assertTrue(panel.findViewById(R.id.web_js_send).isShown());
        panel.findViewById(R.id.web_js_send).performClick();
    }

    @Test
    public void anEvaluationShowsItsPanelAndGivesThePageTheScore() {
        openPage(true).startEvaluating("Good morning", "file-7", "问候", "unit-2");
        waitUntil(() -> panel(WebEvaluatorLayout.class) != null);
        WebEvaluatorLayout panel = panel(WebEvaluatorLayout.class);
        // The volume display shows while the evaluation listens.
        assertTrue(panel.findViewById(R.id.evaluating_volume_layout).isShown());
        StartTest.idleFor(500);
        panel.findViewById(R.id.stop_btn_view).performClick();
        waitForCall("evaluatingResult");
        // The answer echoes the file id, title and unit before the score argument.
        assertTrue(lastCall(), lastCall().startsWith("javascript:evaluatingResult(\"file-7\",\"问候\",\"unit-2\",\""));
        waitUntil(() -> !panel.isShown());
        // The evaluation leaves its recording as a .wav file in CACHE_PATH.
        assertTrue(new File(BasePath.CACHE_PATH).list((dir, name) -> name.endsWith(".wav")).length > 0);
    }

    @Test
    public void aResultTheParserRefusesReachesNoPage() {
        // An empty text gives a result the parser refuses: a toast starting 数据格式有误 shows, and
        // lastCall is still URL, so nothing reached the page.
        openPage(true).startEvaluating("", "file-7", "问候", "unit-2");
        waitUntil(() -> panel(WebEvaluatorLayout.class) != null);
        panel(WebEvaluatorLayout.class).findViewById(R.id.stop_btn_view).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("数据格式有误"));
        assertEquals(URL, lastCall());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T panel(Class<T> type) {
        ViewGroup host = web.findViewById(android.R.id.content);
        for (int i = 0; i < host.getChildCount(); i++) {
            if (type.isInstance(host.getChildAt(i))) {
                return (T) host.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aNoticeFromThePageOpensTheApp() {
        openPage(true).postNotification("明天上午九点开家长会", "通知");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted at once, so it is checked right after the call with no wait.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("明天上午九点开家长会", notice.tickerText.toString());
        // Tapping the notice would start LogoActivity, read from the intent saved in its
        // PendingIntent.
        assertEquals(LogoActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The homework screen the page's call opened, as the system starts it. */
    private WMediaWorkActivity openWork() {
        // The homework screen is given window focus as the system gives it once the screen shows.
        return StartTest.next(web, WMediaWorkActivity.class).windowFocusChanged(true).get();
    }

    @Test
    public void thePagesMediaHomeworkIsAnsweredOnItsScreenThePageIsToldAndItShowsTheAnswer() {
        Host.login("student2", "654321");
        WebFragment.JSBridge bridge = openPage(false);
        // The answer later gives back the "9" first and this JSON second, under the named
        // callback.
        bridge.callDoMediaWorkJS("{\"DataId\":5}", "9", "onWorkDone");
        WMediaWorkActivity work = openWork();
        waitUntil(() -> StartTest.texts(work.findViewById(R.id.media_work_view)).contains("字母描红"));
        ((EditText) work.findViewById(R.id.answer_work_view).findViewById(R.id.edit_text)).setText("描好了");
        work.findViewById(R.id.topbar_right_text_btn).performClick();
        // Submitting finishes the homework screen; giveResult hands its result to the web screen,
        // which then calls onWorkDone.
        waitUntil(work::isFinishing);
        StartTest.giveResult(web, work);
        assertEquals("javascript:onWorkDone(\"9\",\"{\\\"DataId\\\":5}\")", lastCall());

        // Opening the same homework again shows the sent answer as text and hides the edit box.
        bridge.callDoMediaWorkJS("{\"DataId\":5}", "9", "onWorkDone");
        View sent = openWork().findViewById(R.id.answer_work_view);
        waitUntil(() -> StartTest.texts(sent).contains("描好了"));
        assertEquals(View.GONE, sent.findViewById(R.id.edit_text).getVisibility());
    }

    @Test
    public void anEmptyAnswerToThePagesHomeworkIsNotSent() {
        Host.login("student2", "654321");
        openPage(false).callDoMediaWorkJS("{\"DataId\":6}", "9", "onWorkDone");
        WMediaWorkActivity work = openWork();
        waitUntil(() -> work.findViewById(R.id.work_fun_layout).isShown());
        work.findViewById(R.id.topbar_right_text_btn).performClick();
        // With no answer typed, no dialog appears, the screen stays open and the page gets no
        // call.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(work.isFinishing());
        assertEquals(URL, lastCall());
    }
}
