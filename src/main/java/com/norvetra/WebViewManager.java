/*
 * Holds a WebView and the Activity passed to its constructor; nothing else is done with them.
 */
package com.norvetra;

import android.app.Activity;
import android.webkit.WebView;

public class WebViewManager {
    private WebView webView;
    private Activity activity;
    public WebViewManager(WebView webView, Activity activity) {
        this.webView=webView;
        this.activity=activity;
    }
}
