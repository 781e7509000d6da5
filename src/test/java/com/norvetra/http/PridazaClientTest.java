/*
 * Checks PridazaClient against the server at API. Each call reports to one RequestInterface, which
 * appends "success", "failure:<message>" or "finish" to a shared list. The tests wait for entries
 * in that list and then assert on their order and on the last JSON reply. Tests that need a Key
 * call login() first; it clears the list so each test sees only its own events. The cases covered
 * are a GET with the added default params, a form POST, a multipart POST, an unknown endpoint and
 * a cancelled call.
 */
package com.norvetra.http;

import android.app.Application;
import android.os.Looper;

import com.norvetra.util.MD5;
import com.pridaza.chs.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PridazaClientTest {
    private static final String API = "https://api.study-portal.example/api/";
    private Application app;
    /** What the client reported, in order. */
    private final List<String> events = new ArrayList<>();
    private JSONObject reply;

    /**
     * Keeps the last successful JSON in reply so that tests can read ResultCode or the Key from it
     * afterwards.
     */
    private final RequestInterface recorder = new RequestInterface() {
        @Override
        public void onSuccess(int statusCode, JSONObject json) {
            reply = json;
            events.add("success");
        }

        @Override
        public void onFailure(String error) {
            events.add("failure:" + error);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Hash is the MD5 of the user name and password joined, for example "student1" + "123456". The
     * Key is read from Result.Key of the reply, and events is cleared before returning.
     */
    private String login() throws Exception {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("UserName", "student1");
        params.put("Hash", MD5.encrypt("student1" + "123456"));
        PridazaClient.get(app, API + "login_7_0.ashx", params, recorder);
        waitUntil(() -> events.contains("success"));
        events.clear();
        return reply.getJSONObject("Result").getString("Key");
    }

    @Test
    public void getSendsTheParamsAndFinishesBeforeSuccess() throws Exception {
        login();
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("UserName", "student1");
        params.put("Hash", MD5.encrypt("student1" + "wrong"));
        PridazaClient.get(app, API + "login_7_0.ashx", params, recorder);
        // A wrong password still counts as an HTTP success: the client reports finish first, then
        // success with ResultCode 0.
        waitUntil(() -> events.size() == 2);

        assertEquals("[finish, success]", events.toString());
        assertEquals(0, reply.getInt("ResultCode"));
        // The client writes lang and ClientType into the caller's own params object, which is why
        // they can be read back from it after the call.
        assertEquals("en", params.getParams().get("lang"));
        assertEquals("0", params.getParams().get("ClientType"));
    }

    @Test
    public void postsAFormAndAMultipartBody() throws Exception {
        String key = login();
        PridazaHttpParams form = new PridazaHttpParams();
        form.put("Key", key);
        PridazaClient.post(app, API + "GetHomePage_8_0.ashx", form, recorder);
        waitUntil(() -> events.contains("success"));
        assertEquals(1, reply.getInt("ResultCode"));

        events.clear();
        File file = new File(app.getCacheDir(), "note.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello");
        }
        PridazaHttpParams multipart = new PridazaHttpParams();
        multipart.put("Key", key);
        // Putting a File among the params makes this second post a multipart body rather than a
        // form; both posts must yield ResultCode 1 with a valid Key.
        multipart.put("File", file);
        PridazaClient.post(app, API + "GetHomePage_8_0.ashx", multipart, recorder);
        waitUntil(() -> events.contains("success"));
        assertEquals(1, reply.getInt("ResultCode"));
    }

    @Test
    public void aServerErrorIsReportedAsNoData() {
        PridazaClient.get(app, API + "NoSuchEndpoint.ashx", new PridazaHttpParams(), recorder);
        waitUntil(() -> events.size() == 2);
        // A failure is reported with the app's network_data_no text rather than any server
        // message, and again only after finish.
        assertEquals("[finish, failure:" + app.getString(R.string.network_data_no) + "]", events.toString());
    }

    @Test
    public void aCancelledCallOnlyFinishes() throws Exception {
        PridazaClient.get(app, API + "login_7_0.ashx", new PridazaHttpParams(), recorder);
        // Cancelling right after the call is queued must suppress both success and failure while
        // still delivering finish.
        PridazaClient.cancel(app);
        waitUntil(() -> events.contains("finish"));
        // Waits, then drains the main looper, so that a success or failure posted late would still
        // reach events before the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[finish]", events.toString());
    }
}
