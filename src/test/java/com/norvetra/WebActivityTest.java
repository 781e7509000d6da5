/*
 * Checks WebActivity on one page. Opened through openWebPage with a title and sharing switched on,
 * it shows the title, loads the URL and offers a share button once the page has said what it
 * shares. It then closes on back.
 */
package com.norvetra;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.pridaza.chs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String URL = "https://api.app.example/pages/news-1.html";

    @Test
    public void aPageShowsUnderItsTitleBarSharesWhatThePageGivesAndGoesBack() {
        // The bare Activity only serves as the caller; the intent it starts is used to build and
        // set up WebActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        WebActivity.openWebPage(caller, URL, "春季开放日", true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("春季开放日", ((TextView) web.findViewById(R.id.topbar_title_view)).getText().toString());
        WebView page = StartTest.page(web);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());

        // the page tells what it shares, then finishes loading
        StartTest.bridge(web).getShareContentJS("shareContent");
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        View share = web.findViewById(R.id.topbar_right_view_btn);
        assertTrue(share.isShown());
        share.performClick();
        // Tapping share runs the function the page named, shareContent, as a javascript: URL. The
        // page answers through openShareWindowJS with a JSON title and link, which opens a dialog
        // of five platforms.
        assertEquals("javascript:shareContent()", shadowOf(page).getLastLoadedUrl());
        StartTest.bridge(web).openShareWindowJS("{\"Title\":\"春季开放日\",\"LinkUrl\":\"" + URL + "\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        assertEquals(5, platforms.getAdapter().getCount());

        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
