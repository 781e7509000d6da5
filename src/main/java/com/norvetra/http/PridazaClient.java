/*
 * Wraps OkHttpUtils for the app's GET and form POST requests. init installs a certificate and the
 * timeouts on the shared client. get and post add language and client-type parameters, tag each
 * call with the Context, and hand it to one private callback. That callback reports progress,
 * finish, failure and parsed JSON success to a RequestInterface. cancel stops every call tagged
 * with a given Context.
 */
package com.norvetra.http;

import android.content.Context;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class PridazaClient {
    /**
     * PEM certificate text, converted to a stream and handed to setCertificates in init.
     */
    private static String CER_12306 = "-----BEGIN CERTIFICATE-----\n" +
            "MIICmjCCAgOgAwIBAgIIbyZr5/jKH6QwDQYJKoZIhvcNAQEFBQAwRzELMAkGA1UEBhMCQ04xKTAn\n" +
            "BgNVBAoTIFNpbm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMB4X\n" +
            "DTA5MDUyNTA2NTYwMFoXDTI5MDUyMDA2NTYwMFowRzELMAkGA1UEBhMCQ04xKTAnBgNVBAoTIFNp\n" +
            "bm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMIGfMA0GCSqGSIb3\n" +
            "DQEBAQUAA4GNADCBiQKBgQDMpbNeb34p0GvLkZ6t72/OOba4mX2K/eZRWFfnuk8e5jKDH+9BgCb2\n" +
            "9bSotqPqTbxXWPxIOz8EjyUO3bfR5pQ8ovNTOlks2rS5BdMhoi4sUjCKi5ELiqtyww/XgY5iFqv6\n" +
            "D4Pw9QvOUcdRVSbPWo1DwMmH75It6pk/rARIFHEjWwIDAQABo4GOMIGLMB8GA1UdIwQYMBaAFHle\n" +
            "tne34lKDQ+3HUYhMY4UsAENYMAwGA1UdEwQFMAMBAf8wLgYDVR0fBCcwJTAjoCGgH4YdaHR0cDov\n" +
            "LzE5Mi4xNjguOS4xNDkvY3JsMS5jcmwwCwYDVR0PBAQDAgH+MB0GA1UdDgQWBBR5XrZ3t+JSg0Pt\n" +
            "x1GITGOFLABDWDANBgkqhkiG9w0BAQUFAAOBgQDGrAm2U/of1LbOnG2bnnQtgcVaBXiVJF8LKPaV\n" +
            "23XQ96HU8xfgSZMJS6U00WHAI7zp0q208RSUft9wDq9ee///VOhzR6Tebg9QfyPSohkBrhXQenvQ\n" +
            "og555S+C3eJAAVeNCTeMS3N/M5hzBRJAoffn3qoYdAO1Q8bTguOi+2849A==\n" +
            "-----END CERTIFICATE-----";

    private static String TAG = "PridazaClient";

    /**
     * 60 × 1000 = 60000 milliseconds, so connect, read and write each time out after 60 seconds.
     */
    private static int TIME_OUT = 60*1000;

    /**
     * Must run before any request is sent, or calls use the client's default certificates and
     * timeouts.
     */
    public static void init() {
        OkHttpUtils.getInstance().setCertificates(new Buffer()
                .writeUtf8(CER_12306).inputStream());
        initTimeout(TIME_OUT);
    }

    private static void initTimeout(int timeout) {
        OkHttpUtils.getInstance().setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * The lang and ClientType entries are written into the caller's params object, so reusing that
     * object carries them along.
     */
    public static RequestCall get(Context context, String url, PridazaHttpParams params, RequestInterface request) {
        params.put("lang", Helper.isChinese(context) ? "zh" : "en");
        params.put("ClientType", String.valueOf(0));
        Helper.log(TAG, "GET: "+url + "?" + params.toString());
        RequestCall call = OkHttpUtils.get()
                .url(url)
                .params(params.getParams())
                .tag(context)
                .build();
        return post(context, call, request);
    }

    public static RequestCall post(Context context, String url, PridazaHttpParams params, RequestInterface request) {

        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        Map<String, File> paramsFile = params.getParamFiles();
        // Attached files are added as multipart parts before the text parameters, each named by
        // its file name.
        for (Map.Entry<String, File> entry : paramsFile.entrySet()) {
            File file = entry.getValue();
            postFormBuilder.addFile(entry.getKey(), file.getName(), file);
        }

        params.put("lang", Helper.isChinese(context) ? "zh" : "en");
        params.put("ClientType", String.valueOf(0));

        // When the URL already has a query string, the encoded params are also appended to the URL
        // itself. Otherwise they are only logged.
        if (url.contains("?")) {
            url = url + "&" + params.toString();
            Helper.log(TAG, url);
        } else {
            Helper.log(TAG, url + "?" + params.toString());
        }
        RequestCall call = postFormBuilder.url(url)
                .params(params.getParams())
                .tag(context)
                .build();

        return post(context, call, request);
    }

    private static RequestCall post(final Context context, RequestCall call, final RequestInterface request) {
        call.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // onFinish runs before the cancel check, so a canceled call still gets onFinish
                // but never onFailure.
                request.onFinish();
                Helper.log(TAG, "onError-isCanceled:" + call.isCanceled() + " \n " + e.getMessage() + "\n" + e.toString());
                if (call.isCanceled()) {
                    return;
                }
                // With a null Context no failure is reported. Otherwise the message depends on
                // whether the device currently has a network connection.
                if (context != null) {
                    if (Helper.isNetworkOnline(context)) {
                        request.onFailure(context.getString(R.string.network_data_no));
                    } else {
                        request.onFailure(context.getString(R.string.network_disconnected));
                    }
                }
            }

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);
                // The fraction is turned into a whole percentage, so 0.5 becomes 50.
                request.onProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(String response) {
                request.onFinish();
                Helper.log(TAG, "onResponse" + response);
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(response);
                    // The status passed on is always 200, whatever the server actually returned.
                    request.onSuccess(200, jsonResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object is reported as a server error instead of
                    // success.
                    request.onFailure(context.getString(R.string.network_server_error));
                }
            }
        });

        return call;
    }

    public static void cancel(Context context) {
        Helper.log("Http cancel");
        // Cancels every call built with this Context as its tag, whether GET or POST.
        OkHttpUtils.getInstance().cancelTag(context);
    }

    public static void cancelAll() {
    }
}
