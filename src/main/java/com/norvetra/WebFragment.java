package com.norvetra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvetra.live.LiveInfo;
import com.norvetra.live.LivePlayerUtils;
import com.norvetra.notice.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页: a WebView with the app's JS bridge, which pages reach as window.android.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends Fragment {
    private static final String URL_PATH = "UrlPath";
    public static final String JS_OBJECT = "android";

    private WebView mWebView;
    private WebViewListener mWebViewListener;
    private IWebLoginListener mLoginListener;
    /**
     * The page function that gives the share content, set by the page through getShareContentJS.
     */
    private String shareCallback;
    private boolean loadFailed;
    private String onlineWorkinfo = "";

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
        mWebView = new WebView(getActivity());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new JSBridge(), JS_OBJECT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                loadFailed = false;
                shareCallback = null;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mWebViewListener != null) {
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
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        mWebView.destroy();
        super.onDestroyView();
    }

    public boolean canGoBack() {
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
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * What the page calls. Pages call on a background thread, so each call moves to the main one.
     */
    public class JSBridge {

        @JavascriptInterface
        public void startLogin(final String userName, final String password) {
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
            EventBus.getDefault().post(new HiddenBack());
        }

        @JavascriptInterface
        public void hiddenTitleBar() {
            EventBus.getDefault().post(new HiddenTitleBar());
        }

        @JavascriptInterface
        public void openWindowJS(String url) {
            WebActivity.openWebPage(getActivity(), url);
        }

        @JavascriptInterface
        public void closeWindowJS() {
            runOnUiThread(() -> getActivity().finish());
        }

        @JavascriptInterface
        public void refreshWindowJS(final String url) {
            runOnUiThread(() -> {
                if (TextUtils.isEmpty(url)) {
                    mWebView.reload();
                } else {
                    mWebView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void getShareContentJS(String callbackname) {
            shareCallback = callbackname;
        }

        @JavascriptInterface
        public void openShareWindowJS(final String shareContent) {
            runOnUiThread(() -> {
                if (mWebViewListener != null) {
                    mWebViewListener.setShareContent(shareContent);
                }
            });
        }

        @JavascriptInterface
        public void CallTel(String tel) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
        }

        @JavascriptInterface
        public void onHomeworkResult(String homeworkId, int submitStatus, int totalHomeworkCount) {
            onlineWorkinfo = homeworkId + "," + submitStatus;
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

    public interface WebViewListener {
        void setShareContent(String json);

        void onReceivedTitle(String title);

        void onPageFinished(boolean canShare);
    }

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
