/*
 * Shows one web page in a WebView and lets the page reach native features through JSBridge: login,
 * WeChat and Alipay payment, code scanning, location, picture and video upload, recording, speech
 * evaluation, notices, media homework and live rooms. Answers go back through callPage, which runs
 * a JavaScript call of a function the page named or of a fixed one. Calls that leave the fragment
 * first store the page's callback in fields and are finished in onActivityResult, while WeChat pay
 * answers through payReceiver, registered only while the view exists. Links stay in the WebView
 * only when isTrusted accepts them; others go to an outside app.
 */
package com.norvetra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.speech.Result;
import com.norvetra.activity.speech.XmlResultParser;
import com.norvetra.base.model.BaseURL;
import com.norvetra.homework.WMediaWorkActivity;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.live.LiveInfo;
import com.norvetra.live.LivePlayerUtils;
import com.norvetra.notice.NotificationUtils;
import com.norvetra.notice.event.LoginEvent;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.norvetra.util.pay.PayPullParser;
import com.norvetra.util.pay.WeixinPay;
import com.norvetra.view.webview.JSCallbackInterface;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 网页: a WebView with the app's JS bridge, which pages reach as window.android.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends Fragment {
    /**
     * Arguments key of the start URL; isTrusted compares every link with this URL's host.
     */
    private static final String URL_PATH = "UrlPath";
    public static final String JS_OBJECT = "android";

    private WebView mWebView;
    /**
     * Set only by getInstance; receives the title, the share state and the share content.
     */
    private WebViewListener mWebViewListener;
    private IWebLoginListener mLoginListener;
    /**
     * The page function that gives the share content, set by the page through getShareContentJS.
     */
    private String shareCallback;
    /**
     * True once the main frame failed to load since the last page start.
     */
    private boolean loadFailed;
    private String onlineWorkinfo = "";

    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    private static final int REQUEST_SCAN = 101;
    private static final int REQUEST_PICK = 102;
    private static final int REQUEST_MEDIA_WORK = 103;
    /**
     * Every notice posted by postNotification uses this one id.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * The page functions that take the answers of the calls that name none.
     */
    private static final String WEIXIN_PAY_CALLBACK = "weixinPayResult";
    private static final String ALIPAY_CALLBACK = "alipayResult";
    private static final String UPLOAD_IMAGES1_CALLBACK = "uploadImages1Result";
    private static final String EVALUATING_CALLBACK = "evaluatingResult";

    /**
     * What the page asked for while the scanner, the picker or the media homework is open.
     */
    private String scanCallback, scanType;
    /**
     * Read back by uploadPicked when the picker returns; a second pick before then overwrites
     * them.
     */
    private String pickCallback, pickDivisions, pickCityCode, pickMediaData;
    private boolean pickVideo;
    private String mediaWorkCallback;

    /**
     * Panels made on first use and then reused for later recordings and evaluations.
     */
    private WebJSRecordLayout recordLayout;
    private WebJSRecordMP3Layout recordMP3Layout;
    private WebRecordView recordView;
    /**
     * Passed to WebRecordView along with the callback that gets the recorded seconds and path.
     */
    private static final int AUDIO_MAX_SECOND = 60;
    /**
     * Where in a bucket the page's recordings go.
     */
    private static final String CLOUD_AUDIO_PATH = "web/audio/";
    private WebEvaluatorLayout evaluatorLayout;

    /**
     * Registered in onCreateView and unregistered in onDestroyView; hands the PAY_CODE extra to
     * the page's weixinPayResult function.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callPage(WEIXIN_PAY_CALLBACK, intent.getStringExtra(WeixinPay.PAY_CODE));
        }
    };

    /**
     * Only the URL goes into the arguments; the listener is a plain field set here, so a fragment
     * built another way has none and the callbacks that check for it do nothing.
     */
    public static WebFragment getInstance(String url, WebViewListener listener) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL_PATH, url);
        fragment.setArguments(args);
        fragment.mWebViewListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is made for each view creation and loads the start URL again, so its
        // history lasts only as long as the view.
        mWebView = new WebView(getActivity());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Added before the first load, so the first page already finds the bridge.
        mWebView.addJavascriptInterface(new JSBridge(), JS_OBJECT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; true means it was handled
                // here by an outside app.
                if (isTrusted(url)) {
                    return false;
                }
                openOutside(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Each new page starts clean: it must register its share function again through
                // getShareContentJS.
                loadFailed = false;
                shareCallback = null;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other subresources are ignored; only the main
                // document counts.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mWebViewListener != null) {
                    // canShare is true only when the page loaded and registered a share function
                    // before it finished.
                    mWebViewListener.onPageFinished(!loadFailed && !TextUtils.isEmpty(shareCallback));
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mWebViewListener != null) {
                    mWebViewListener.onReceivedTitle(title);
                }
            }
        });
        mWebView.loadUrl(getArguments().getString(URL_PATH));
        // Paired with the unregisterReceiver in onDestroyView, once per view.
        getActivity().registerReceiver(payReceiver, new IntentFilter(WeixinPay.PAY_FINISH));
        return mWebView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the recording panels that exist.
        if (recordLayout != null) {
            recordLayout.onPause();
        }
        if (recordMP3Layout != null) {
            recordMP3Layout.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView before the WebView is destroyed.
        getActivity().unregisterReceiver(payReceiver);
        if (recordView != null) {
            recordView.closeRecordView();
        }
        // Destroyed each time the view goes; the next onCreateView makes a new one.
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or one with no data sends nothing, so the page's function is not
        // called.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SCAN:
                // scanCodeJS with one argument leaves scanType null and the page gets only the
                // scanned text; with a type it gets the text and the type back.
                if (scanType == null) {
                    callPage(scanCallback, data.getStringExtra("scan_result"));
                } else {
                    callPage(scanCallback, data.getStringExtra("scan_result"), scanType);
                }
                break;
            case REQUEST_PICK:
                uploadPicked(data);
                break;
            case REQUEST_MEDIA_WORK:
                // The page gets the work_id and media_param extras the homework screen returned.
                callPage(mediaWorkCallback, data.getStringExtra("work_id"), data.getStringExtra("media_param"));
                break;
            default:
                break;
        }
    }

    /**
     * Calls the page's function with the given strings as its arguments.
     */
    private void callPage(String callbackname, String... args) {
        // A page that named no function gets no answer.
        if (TextUtils.isEmpty(callbackname)) {
            return;
        }
        final StringBuilder js = new StringBuilder("javascript:").append(callbackname).append("(");
        for (int i = 0; i < args.length; i++) {
            // JSONObject.quote escapes each argument into a JavaScript string and null becomes an
            // empty string, e.g. callPage("f", "say \"hi\"", null) builds javascript:f("say
            // \"hi\"","").
            js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i] == null ? "" : args[i]));
        }
        js.append(")");
        Helper.log(js.toString());
        // Can be called from any thread; the load runs on the main thread and is skipped when
        // there is no WebView.
        runOnUiThread(() -> {
            if (mWebView != null) {
                mWebView.loadUrl(js.toString());
            }
        });
    }

    /**
     * Pays with Alipay on a worker thread, as its SDK asks, and gives the page the pay result as JSON.
     */
    private void alipay(final String callbackname, final String orderInfo) {
        final Activity activity = getActivity();
        new Thread(() -> callPage(callbackname,
                new JSONObject(new PayTask(activity).payV2(orderInfo, true)).toString())).start();
    }

    private void scanCode(final String callbackname, final String type) {
        // The callback and type are stored only once the camera permission is granted, just before
        // the scanner opens.
        runOnUiThread(() -> PermissionHelper.with().setAcceptListener(() -> {
            scanCallback = callbackname;
            scanType = type;
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_SCAN);
        }).request(this, getString(R.string.permission_camera), Manifest.permission.CAMERA));
    }

    /**
     * Picks up to count pictures (or one video) for the page; the upload follows in onActivityResult.
     */
    private void pick(String cityCode, String callbackname, String divisions, String mediaData, boolean video, int count) {
        // Stored in fields because the choice comes back later in onActivityResult, which hands it
        // to uploadPicked.
        pickCityCode = cityCode;
        pickCallback = callbackname;
        pickDivisions = divisions;
        pickMediaData = mediaData;
        pickVideo = video;
        runOnUiThread(() -> {
            if (pickVideo) {
                PictureSelectUtil.selectVideoResult(this, REQUEST_PICK);
            } else {
                // A count of 0 or less still allows one picture.
                PictureSelectUtil.selectPhotoResult(this, Math.max(count, 1), REQUEST_PICK);
            }
        });
    }

    /**
     * Uploads what was picked to uploadMediaData.ashx, with the fields the media homework sends, and gives
     * the page the server's answer (after divisionidlist when the page gave one).
     */
    private void uploadPicked(Intent data) {
        PridazaHttpParams params = new PridazaHttpParams();
        // Key, CityCode and the optional params field go with every upload; the files follow as
        // numbered fields.
        params.put("Key", ((MyApplication) getActivity().getApplication()).getKey());
        params.put("CityCode", pickCityCode);
        if (!TextUtils.isEmpty(pickMediaData)) {
            params.put("params", pickMediaData);
        }
        try {
            if (pickVideo) {
                FileItem video = PictureSelectUtil.onActivityResult(getActivity(), data);
                // No video came back, so nothing is uploaded and the page gets no answer.
                if (video == null) {
                    return;
                }
                params.put("VideoNum", 1);
                // One video goes as VideoNum 1 with its file, its duration and, when there is one,
                // a thumbnail.
                params.put("VideoFile1", new File(video.getPath()));
                params.put("VideoDuration1", video.getDuration());
                if (!TextUtils.isEmpty(video.getThumbnailPath())) {
                    params.put("VideoThum1", new File(video.getThumbnailPath()));
                }
            } else {
                List<String> paths = Matisse.obtainPathResult(data);
                // Pictures go as ImageNum plus ImageFile1 to ImageFileN, e.g. two pictures give
                // ImageNum 2, ImageFile1 and ImageFile2.
                params.put("ImageNum", paths.size());
                for (int i = 0; i < paths.size(); i++) {
                    params.put("ImageFile" + (i + 1), new File(paths.get(i)));
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file stops the upload with a toast; the page is not called.
            e.printStackTrace();
            Helper.toast(getActivity(), "文件无效");
            return;
        }
        // Copied now so the answer reaches the function of this pick even if the page starts
        // another before the server replies.
        final String callbackname = pickCallback;
        final String divisions = pickDivisions;
        PridazaClient.post(getActivity(), BaseURL.W_UPLOAD_MEDIA_WORK_DATA, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Without a division list the page gets only the server's JSON, otherwise the list
                // and then the JSON.
                if (divisions == null) {
                    callPage(callbackname, response.toString());
                } else {
                    callPage(callbackname, divisions, response.toString());
                }
            }

            @Override
            public void onFailure(String errorString) {
                // A failed upload shows a toast and leaves the page without an answer.
                Helper.toast(getActivity(), errorString);
            }
        });
    }

    /**
     * Adds a panel over the page, at the bottom of the screen, the first time it is needed.
     */
    private <T extends View> T showPanel(T panel) {
        // A panel already in the content view is only made visible again.
        if (panel.getParent() == null) {
            // Panels live in the activity's content view over the WebView, not inside the
            // fragment's view.
            ViewGroup host = (ViewGroup) getActivity().findViewById(android.R.id.content);
            host.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        panel.setVisibility(View.VISIBLE);
        return panel;
    }

    public boolean canGoBack() {
        // False while no WebView has been made.
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    /**
     * Asks the page for its share content; the page answers through openShareWindowJS.
     */
    public void shareJS() {
        if (!TextUtils.isEmpty(shareCallback)) {
            // Does nothing until the current page has registered a share function.
            mWebView.loadUrl("javascript:" + shareCallback + "()");
        }
    }

    /**
     * "homeworkId,submitStatus" once the page reported a homework result, else "".
     */
    public String getOnlineWorkinfo() {
        return onlineWorkinfo;
    }

    public void setLoginListener(IWebLoginListener loginListener) {
        mLoginListener = loginListener;
    }

    private void runOnUiThread(Runnable action) {
        // After the fragment leaves its activity the action is dropped, not queued.
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * Whether url is on the site of the page this fragment was opened with.
     */
    private boolean isTrusted(String url) {
        if (url == null) {
            return false;
        }
        // Hosts are compared ignoring case, so a link whose host differs only in case is accepted;
        // when the start URL has no host, any URL with the same scheme is.
        Uri home = Uri.parse(getArguments().getString(URL_PATH));
        Uri uri = Uri.parse(url);
        String host = home.getHost();
        return host == null ? TextUtils.equals(home.getScheme(), uri.getScheme()) : host.equalsIgnoreCase(uri.getHost());
    }

    private void openOutside(String url) {
        try {
            // When no app can open the URL, the exception is logged and nothing else happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * What the page calls. Pages call on a background thread, so each call moves to the main one.
     */
    public class JSBridge implements JSCallbackInterface {

        @JavascriptInterface
        public void startLogin(final String userName, final String password) {
            // A login listener set by the host takes the request; without one it goes out as a
            // LoginEvent on EventBus.
            runOnUiThread(() -> {
                if (mLoginListener != null) {
                    mLoginListener.startLogin(userName, password);
                } else {
                    EventBus.getDefault().post(new LoginEvent(userName, password));
                }
            });
        }

        @JavascriptInterface
        public void hiddenBack() {
            // Posted from the calling thread without moving to the main one.
            EventBus.getDefault().post(new HiddenBack());
        }

        @JavascriptInterface
        public void hiddenTitleBar() {
            EventBus.getDefault().post(new HiddenTitleBar());
        }

        @JavascriptInterface
        public void openWindowJS(String url) {
            // Trusted links open in a new WebActivity, others in an outside app.
            if (isTrusted(url)) {
                WebActivity.openWebPage(getActivity(), url);
            } else {
                openOutside(url);
            }
        }

        @JavascriptInterface
        public void closeWindowJS() {
            runOnUiThread(() -> getActivity().finish());
        }

        @JavascriptInterface
        public void refreshWindowJS(final String url) {
            runOnUiThread(() -> {
                // An empty URL reloads the current page, a trusted one is loaded here, and any
                // other opens outside.
                if (TextUtils.isEmpty(url)) {
                    mWebView.reload();
                } else if (isTrusted(url)) {
                    mWebView.loadUrl(url);
                } else {
                    openOutside(url);
                }
            });
        }

        @JavascriptInterface
        public void getShareContentJS(String callbackname) {
            // Remembered until the next page starts; shareJS calls it and onPageFinished reports
            // whether it is set.
            shareCallback = callbackname;
        }

        @JavascriptInterface
        public void openShareWindowJS(final String shareContent) {
            runOnUiThread(() -> {
                if (mWebViewListener != null) {
                    // The share content goes to the host unchanged.
                    mWebViewListener.setShareContent(shareContent);
                }
            });
        }

        @JavascriptInterface
        public void CallTel(String tel) {
            // Opens the dialler with the number filled in; the user still has to place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
        }

        @JavascriptInterface
        public void onHomeworkResult(String homeworkId, int submitStatus, int totalHomeworkCount) {
            // For example homeworkId "h7" with status 1 gives "h7,1".
            onlineWorkinfo = homeworkId + "," + submitStatus;
        }

        /**
         * The page gives the fields of the order WeChat prepaid; WXPayEntryActivity brings the answer back.
         */
        @JavascriptInterface
        public void callWeiXinpayJS(String appid, String partnerid, String prepayid, String noncestr,
                String timestamp, String package_, String sign) {
            // The fields are written into an XML text because PayPullParser reads the order from
            // XML; the result reaches the page later through payReceiver.
            String xml = "<xml><appid>" + appid + "</appid><partnerid>" + partnerid + "</partnerid><prepayid>"
                    + prepayid + "</prepayid><package>" + package_ + "</package><nonceStr>" + noncestr
                    + "</nonceStr><timestamp>" + timestamp + "</timestamp><sign>" + sign + "</sign></xml>";
            WeixinPay.pay(getActivity(), PayPullParser.parser(getActivity(), xml));
        }

        @JavascriptInterface
        public void callAlipayJS(String data) {
            // Uses the fixed alipayResult function; CallAlipay lets the page name its own.
            alipay(ALIPAY_CALLBACK, data);
        }

        @JavascriptInterface
        public void CallAlipay(String callbackname, String mediadata) {
            alipay(callbackname, mediadata);
        }

        @JavascriptInterface
        public void scanCodeJS(String callbackname) {
            // With no type the page's function receives only the scanned text.
            scanCode(callbackname, null);
        }

        @JavascriptInterface
        public void scanCodeJS(String callbackname, String type) {
            // The type is echoed back to the page after the scanned text.
            scanCode(callbackname, type);
        }

        /**
         * Gives the page the newest last known location of the enabled providers as latitude,
         * longitude ("" and "" when there is none).
         */
        @JavascriptInterface
        public void locationJS(final String callbackname) {
            runOnUiThread(() -> PermissionHelper.with().setAcceptListener(() -> {
                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location location = null;
                // getProviders(true) lists only enabled providers, and the fix with the largest
                // time wins, e.g. fixes with times 100 and 250 give the one from 250.
                for (String provider : manager.getProviders(true)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
                if (location == null) {
                    callPage(callbackname, "", "");
                } else {
                    // Degrees are sent as decimal text from String.valueOf.
                    callPage(callbackname, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                }
            }).request(WebFragment.this, getString(R.string.permission_location), Manifest.permission.ACCESS_FINE_LOCATION));
        }

        @JavascriptInterface
        public void chooseImageFileJS(String callbackname, String divisionidlist) {
            // One picture, no city code, and the answer follows the division list.
            pick("", callbackname, divisionidlist, null, false, 1);
        }

        @JavascriptInterface
        public void uploadImagesJS(String cityCode, String callbackname, int count) {
            // Up to count pictures; the page's function gets only the server's answer.
            pick(cityCode, callbackname, null, null, false, count);
        }

        @JavascriptInterface
        public void uploadImages1(String cityCode, String divisionidlist, int count) {
            // Answers go to the fixed uploadImages1Result function, after the division list.
            pick(cityCode, UPLOAD_IMAGES1_CALLBACK, divisionidlist, null, false, count);
        }

        /**
         * mediatype "video" picks one video, any other type pictures.
         */
        @JavascriptInterface
        public void uploadMediaDataJS(String cityCode, String mediatype, String callbackname, String mediadata) {
            // Only one file; mediadata goes to the server as params, and the match ignores case,
            // so mediatype "VIDEO" also picks a video.
            pick(cityCode, callbackname, null, mediadata, "video".equalsIgnoreCase(mediatype), 1);
        }

        /**
         * Records for the page. div1 is where the recording goes: the page's upload URL (an AMR upload
         * with Duration, and Key on the app's own server), a cloud storage bucket
         * (WebJSRecordMP3Layout) or, when empty, nowhere (WebRecordView keeps a WAV on the device);
         * downfilesid, the page's function, gets the duration and the server's answer, the file's
         * URL or its path.
         */
        @JavascriptInterface
        public void uploadAudioJS(final String div1, final String downfilesid) {
            runOnUiThread(() -> PermissionHelper.with().setAcceptListener(() -> {
                // Each branch reuses its panel and replaces its listener, so only the latest
                // downfilesid gets the next recording.
                if (TextUtils.isEmpty(div1)) {
                    if (recordView == null) {
                        recordView = new WebRecordView(getActivity());
                    }
                    recordView.setRecordPath(AUDIO_MAX_SECOND, (second, path) -> {
                        // The panel closes before the page is told the seconds and the path.
                        recordView.closeRecordView();
                        callPage(downfilesid, String.valueOf(second), path);
                    });
                    showPanel(recordView).showRecordView();
                } else if (div1.startsWith("http")) {
                    if (recordLayout == null) {
                        recordLayout = new WebJSRecordLayout(getActivity());
                    }
                    recordLayout.setOnRecordListener(new WebJSRecordLayout.WebJSRecordListener() {
                        @Override
                        public void onRecordClear() {
                        }

                        @Override
                        public void onRecordSuccess(String duration, String response) {
                            callPage(downfilesid, duration, response);
                        }
                    });
                    // The user's key goes only to the app's own server, not to any address a page names.
                    boolean ownServer = Uri.parse(BaseURL.BASE_URL).getHost().equalsIgnoreCase(Uri.parse(div1).getHost());
                    // Other hosts get an empty key.
                    showPanel(recordLayout).showRecordView(div1, ownServer ? ((MyApplication) getActivity().getApplication()).getKey() : "");
                } else {
                    if (recordMP3Layout == null) {
                        recordMP3Layout = new WebJSRecordMP3Layout(getActivity());
                    }
                    recordMP3Layout.setOnRecordListener(new WebJSRecordMP3Layout.WebJSRecordListener() {
                        @Override
                        public void onRecordSuccess(String recordTime, String mp3Url) {
                            callPage(downfilesid, recordTime, mp3Url);
                        }

                        @Override
                        public void onRecordClear() {
                        }
                    });
                    // div1 and CLOUD_AUDIO_PATH are set before the panel shows.
                    recordMP3Layout.initUCloudInfo(div1, CLOUD_AUDIO_PATH);
                    showPanel(recordMP3Layout).showRecordView();
                }
            }).request(WebFragment.this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO));
        }

        /**
         * Evaluates the reading of evaluateInfo (one word read as a word, more as a sentence) and gives
         * the page fileId, name, unitId and the score out of 100.
         */
        @JavascriptInterface
        public void startEvaluating(final String evaluateInfo, final String fileId, final String name, final String unitId) {
            runOnUiThread(() -> PermissionHelper.with().setAcceptListener(() -> {
                // One evaluator panel serves all calls; each call replaces the listener, so the
                // answer carries this call's fileId, name and unitId.
                if (evaluatorLayout == null) {
                    evaluatorLayout = new WebEvaluatorLayout(getActivity());
                }
                evaluatorLayout.initEvaluator(new WebEvaluatorLayout.IEvaluatorListener() {
                    @Override
                    public void onEvaluatorSuccess(String message) {
                        Result result = new XmlResultParser().parse(message);
                        // total_score is scaled by 20 and cut to a whole number, e.g. 3.5 gives 70
                        // and 4.26 gives 85.
                        callPage(EVALUATING_CALLBACK, fileId, name, unitId, String.valueOf((int) (result.total_score * 20)));
                    }

                    @Override
                    public void onEvaluatorFailed(String errorMessage) {
                        // A failure only shows a toast; the page gets no answer.
                        Helper.toast(getActivity(), errorMessage);
                    }

                    @Override
                    public void onEvaluatorCancel() {
                    }
                });
                // Trimmed first, so " hello " counts as one word while "good morning" is read as a
                // sentence.
                String text = evaluateInfo == null ? "" : evaluateInfo.trim();
                showPanel(evaluatorLayout).startEvaluating(text.contains(" ") ? "read_sentence" : "read_word", text);
            }).request(WebFragment.this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO));
        }

        /**
         * Posts the page's notice; tapping it opens the app.
         */
        @JavascriptInterface
        public void postNotification(String content, String title) {
            Context context = getActivity().getApplicationContext();
            new NotificationUtils(context).notify(context, R.mipmap.ic_launcher, content, title, content,
                    NOTIFICATION_ID, LogoActivity.class);
        }

        @JavascriptInterface
        public void callDoMediaWorkJS(String mediaType, String mediaId, String callbackName) {
            // Stored before the homework screen opens; onActivityResult passes its answer to this
            // function.
            mediaWorkCallback = callbackName;
            Intent intent = new Intent(getActivity(), WMediaWorkActivity.class);
            // The extras use the same keys onActivityResult reads back from the result.
            intent.putExtra("work_id", mediaId);
            intent.putExtra("media_param", mediaType);
            startActivityForResult(intent, REQUEST_MEDIA_WORK);
        }

        @JavascriptInterface
        public void liveplayerJS(String roomnum, String chatname, String liveid, int memberCount) {
            runOnUiThread(() -> LivePlayerUtils.startLivePlayer(getActivity(),
                    LivePlayerUtils.getPlayUrl(getActivity(), roomnum, liveid)));
        }

        @JavascriptInterface
        public void livepushJS(String roomnum, String chatname, String liveid, int memberCount) {
            runOnUiThread(() -> LivePlayerUtils.startLivePush(getActivity(), new LiveInfo(roomnum, chatname)));
        }

        @JavascriptInterface
        public void joinRoom(String chatInfo, String chatId, String chatName) {
            runOnUiThread(() -> LivePlayerUtils.startLivePlayer(getActivity(), chatInfo));
        }
    }

    /**
     * Callbacks to the host screen, each made on the main thread.
     */
    public interface WebViewListener {
        void setShareContent(String json);

        void onReceivedTitle(String title);

        void onPageFinished(boolean canShare);
    }

    /**
     * When set, takes the page's login requests instead of the LoginEvent.
     */
    public interface IWebLoginListener {
        void startLogin(String userName, String password);
    }

    /**
     * Asks the hosting screen to hide its back button.
     */
    public static class HiddenBack {
    }

    /**
     * Asks the hosting screen to hide its title bar.
     */
    public static class HiddenTitleBar {
    }
}
