/*
 * Shows a web page in a WebFragment under a top bar whose title and share button come from intent
 * extras and are then updated by callbacks from the page. The openWebPage overloads pack the URL,
 * title and flags into an intent. onCreate reads them back, sets up the bar, adds the fragment,
 * and only then registers on the default EventBus. The fragment reports back through a
 * WebViewListener: the page title, whether sharing is offered, and share JSON that becomes a share
 * dialog. Bus events can start a login, hide the back button or hide the bar. On destroy it
 * unregisters and may pass on an "id,type" homework notice taken from the fragment.
 */
package com.norvetra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.model.LoginModel;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.notice.event.LoginEvent;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseFragmentActivity {

    /**
     * Assigned in initTopBar, which onCreate runs before adding the fragment and before
     * registering on the bus, so listener callbacks and subscribers find it set.
     */
    private TopBar topbar;
    private String urlPath, title;
    private boolean share;
    private boolean hideTitleBar;

    /**
     * Opens with an empty title, no share button and the title bar shown.
     */
    public static void openWebPage(Context context, String urlPath) {
        openWebPage(context, urlPath, "");
    }

    public static void openWebPage(Context context, String urlPath, String title) {
        openWebPage(context, urlPath, title, false);
    }

    /**
     * Does nothing when urlPath is null or empty; otherwise hideTitleBar defaults to false.
     */
    public static void openWebPage(Context context, String urlPath, String title,
            boolean share) {
        if (TextUtils.isEmpty(urlPath))
            return;
        Helper.log("WebUrl:" + urlPath);
        openWebPage(context, urlPath, title, share, false);
    }

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void openWebPage(Context context, String urlPath, String title,
            boolean share, boolean hideTitleBar) {
        if (TextUtils.isEmpty(urlPath))
            return;
        Helper.log("WebUrl:" + urlPath);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("UrlPath", urlPath);
        intent.putExtra("Title", title);
        intent.putExtra("share", share);
        intent.putExtra("hideTitleBar", hideTitleBar);
        context.startActivity(intent);
    }

    private WebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title comes back as null, which initTopBar shows as empty text; missing
        // booleans default to false.
        title = getIntent().getStringExtra("Title");
        urlPath = getIntent().getStringExtra("UrlPath");
        share = getIntent().getBooleanExtra("share", false);
        hideTitleBar = getIntent().getBooleanExtra("hideTitleBar", false);
        setContentView(R.layout.web_layout);
        initTopBar();
        startWebFragment();
        EventBus.getDefault().register(this);
    }

    private void initTopBar() {
        topbar = (TopBar) findViewById(R.id.web_topbar);
        topbar.setTitle(title != null ? title : "");
        topbar.setLeftVisible(true);
        // This is only the starting state of the share button, since onPageFinished decides again
        // once the page has loaded.
        if (share) {
            topbar.setRightBackground(R.drawable.share_normal);
        } else {
            topbar.setRightVisible(false);
        }
        if (hideTitleBar) {
            topbar.setVisibility(View.GONE);
        } else {
            topbar.setVisibility(View.VISIBLE);
        }
        topbar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                mWebFragment.shareJS();
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
    }

    private void startWebFragment() {
        // mWebViewListener is set by a field initializer, which runs when the activity is
        // constructed, so it is already non-null here.
        mWebFragment = WebFragment.getInstance(urlPath, mWebViewListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.webview_content, mWebFragment);
        // onBackPressed never calls super, so the back key never pops this entry; it either goes
        // back in web history or finishes the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private WebFragment.WebViewListener mWebViewListener = new WebFragment.WebViewListener() {

        @Override
        public void setShareContent(String jsonStr) {
            openShareDialog(jsonStr);
        }

        @Override
        public void onReceivedTitle(String receTitle) {
            // Empty titles are ignored, so the intent title or an earlier page title stays in
            // place.
            if (!TextUtils.isEmpty(receTitle)) {
                topbar.setTitle(receTitle);
            }
        }

        @Override
        public void onPageFinished(boolean canShare) {
            // Both conditions are required: with share=false the button stays hidden even when the
            // page reports canShare=true.
            if (canShare && share) {
                topbar.setRightBackground(R.drawable.share_normal);
            } else {
                topbar.setRightVisible(false);
            }
        }
    };

    /**
     * Parses share JSON whose missing keys read as "" through optString. On malformed JSON the
     * stack trace is printed and no dialog opens.
     */
    private void openShareDialog(String jsonStr) {
        Helper.log("openShareDialog+" + jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            String title = json.optString("Title");
            String content = json.optString("Content");
            String ImageUrl = json.optString("ImageUrl");
            String LinkUrl = json.optString("LinkUrl");
            JSONArray ShareList = json.optJSONArray("ShareList");
            // For example {"Title":"A"} shares with content "A".
            if (TextUtils.isEmpty(content))
                content = title;
            ShareUtil shareUtil = new ShareUtil(this);
            // When ShareUtil does not accept ImageUrl as an image URL, the app logo path is used
            // in its place.
            if (!shareUtil.isImageUrl(ImageUrl)) {
                ImageUrl = AppConfigUtil.getAppLogoPath(this);
            }
            // A missing or empty ShareList uses the overload without a platform list. Both calls
            // pass image, title, content and link in the same order.
            if (ShareList == null || ShareList.length() == 0) {
                shareUtil.share(getString(R.string.share_str), new String[] {
                        ImageUrl, title, content, LinkUrl
                });
            } else {
                ArrayList<PlatformModel> shareList = new ArrayList<PlatformModel>();
                for (int i = 0; i < ShareList.length(); i++) {
                    JSONObject sharejson = ShareList.optJSONObject(i);
                    String type = sharejson.optString("type");
                    PlatformModel plat;
                    try {
                        // For example type "3" looks up platform 3, while "" or "abc" throws
                        // NumberFormatException and is skipped. If every entry is skipped, an
                        // empty list is still passed to the list overload.
                        plat = shareUtil.getPlatformByID(Integer.valueOf(type));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    if (plat != null)
                        shareList.add(plat);
                }
                shareUtil.share(getString(R.string.share_str), shareList, new String[] {
                        ImageUrl, title, content, LinkUrl
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. On success it posts PushNoticeEvent(2) and closes the page; on
     * error it only shows a toast, and the page stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginEvent event) {
        Helper.log("----->loginEvent " + event.getUserName());
        LoginHelper.requestLoginServer(getApplication(), event.getUserName(),
                event.getPassword(), new LoginHelper.LoginListener() {
                    @Override
                    public void onSuccess(LoginModel model) {
                        EventBus.getDefault().post(new PushNoticeEvent(2));
                        WebActivity.this.finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Helper.toast(getApplication(), errorMsg);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hiddenBack(WebFragment.HiddenBack event) {
        topbar.setLeftVisible(false);
    }

    /**
     * Hides the bar even if hideTitleBar was false when the page was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hiddenTitleBar(WebFragment.HiddenTitleBar event) {
        topbar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's web history first and closes the activity only when there
        // is nothing left to go back to.
        if (mWebFragment.canGoBack()) {
            mWebFragment.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps subscriber methods from running while the activity is torn
        // down.
        EventBus.getDefault().unregister(this);
        if (mWebFragment != null) {// 在线作业完成后要更新列表
            String onlineWorkinfo = mWebFragment.getOnlineWorkinfo();
            if (!TextUtils.isEmpty(onlineWorkinfo)) {
                // For example "123,2" sends id "123" and type 2; any parts after the second are
                // ignored.
                String[] split = onlineWorkinfo.split(",");
                // With fewer than two parts, nothing is sent and teardown simply finishes.
                if (split.length < 2) {
                    super.onDestroy();
                    return;
                }
                // The intent goes to NoticeManageCenter rather than through a Context broadcast.
                Intent intent = new Intent("norvetra.action.create_homework_success");
                intent.putExtra("homework_item_id", split[0]);
                intent.putExtra("homework_item_type", Integer.valueOf(split[1]));
                NoticeManageCenter.getInstance().sendNotice(intent);
            }
        }
        super.onDestroy();
    }

}
