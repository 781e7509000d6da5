/*
 * Splash screen that decides where a launch goes. onCreate lays out the logo and the skip button.
 * After the inherited storage-permission check, a 2000 ms delay leads to an optional protocol
 * dialog and then to initConfigData, which either opens the guidance page or logs in and then
 * decides on an advertisement. The ad decision reads a stored switch and a cached image left by
 * earlier requests, while requestADHttp refreshes the stored keys advSwitch, imagePath and
 * linkUrl. Both the ad and the no-ad paths end in allowEnterMain, which opens either login or
 * MainActivity.
 */
package com.norvetra;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseModel;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.model.LoginModel;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.LanguageUtil;
import com.norvetra.util.ProtocolDialog;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;
import com.pridaza.chs.R;

import java.io.File;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity {

    private ImageView adView;
    private TextView skipADView;


    /**
     * Request codes for the login and guidance screens; onActivityResult matches on them, and any
     * other code or a non-OK result finishes this activity.
     */
    private static final int START_LOGIN = 100;
    private static final int START_WELCOME = 101;
    /**
     * Extra received under push_bundle at launch; it is forwarded under the same key to
     * MainActivity so it reaches the main screen after the splash.
     */
    private Bundle pushBundle;


    @Override
    protected void main() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_logo);

        pushBundle = getIntent().getBundleExtra("push_bundle");
        LanguageUtil languageUtil = new LanguageUtil();
        languageUtil.initAppLanguage(this);

        // The logo image and the app-name title are made visible only when the ONLY_IMAGE resource
        // is false; otherwise they stay as the layout inflated them.
        if (!getResources().getBoolean(R.bool.ONLY_IMAGE)) {
            initLogoImageView();
        }
        adView = findViewById(R.id.logo_ad_view);
        skipADView = findViewById(R.id.skip_ad_view);
        skipADView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the countdown before leaving so its onFinish cannot call allowEnterMain
                // a second time.
                adTimer.cancel();
                allowEnterMain("");
            }
        });

        // From API 21, content is drawn under transparent status and navigation bars; API 19 and
        // 20 get a similar effect through translucent window flags, and older versions keep the
        // default bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void checkStoragePermission() {
        super.checkStoragePermission();
        // Waits 2000 ms on a handler bound to the calling thread's looper, then returns early if
        // the activity has meanwhile been finished or destroyed, so no dialog or navigation starts
        // on a dead window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Packages whose name contains video or bwqs must first accept the protocol
                // dialog: confirming continues to initConfigData, and declining closes the splash.
                if (LogoActivity.this.getPackageName().contains("video") || LogoActivity.this.getPackageName().contains("bwqs")) {
                    new ProtocolDialog(LogoActivity.this).checkProtocal(new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onSureClick() {
                            initConfigData();
                        }

                        @Override
                        public void onClearClick() {
                            LogoActivity.this.finish();
                        }
                    });

                } else {
                    initConfigData();
                }
            }
        }, 2000);
    }

    private void initLogoTitle() {
        String appName = AppConfigUtil.getAppName(this);
        // Loads the BDZongYi.TTF font from assets for the title, which shows the configured app
        // name.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "BDZongYi.TTF");
        TextView titleView = findViewById(R.id.logo_title_view);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTypeface(typeface);
        titleView.setText(appName);
    }

    private void initLogoImageView() {
        ImageView logoImageView = findViewById(R.id.logo_image_view);
        logoImageView.setVisibility(View.VISIBLE);
        String logoURL = AppConfigUtil.getLogoImage(this);

        initLogoTitle();
        // An empty configured logo URL falls back to the launcher icon resource.
        if (TextUtils.isEmpty(logoURL)) {
            NorvetraImageLoader.getInstance().load(getBaseContext(), R.mipmap.ic_launcher, logoImageView);
        } else {
            NorvetraImageLoader.getInstance().load(getBaseContext(), logoURL, logoImageView);
        }

    }

    private void initConfigData() {
        // 首次启动先进入引导页，否则登录后（无论成功与否）加载广告
        if (Helper.getAppFirstState(LogoActivity.this)) {
            // The guidance page is started for result START_WELCOME; when it returns RESULT_OK,
            // onActivityResult runs this method again, and it then goes through the login branch
            // only if getAppFirstState is false by then.
            IntentUtil.start_activity(LogoActivity.this, BaseGuidancePageActivity.class, START_WELCOME);
        } else {
            // Both callbacks go to loadADInfo, so whether a login is still required is decided
            // later by allowEnterMain through isLogin.
            LoginHelper.loginServer(getApplication(), new LoginHelper.LoginListener() {
                @Override
                public void onSuccess(LoginModel model) {
                    loadADInfo();
                }

                @Override
                public void onError(String error) {
                    loadADInfo();
                }
            });
        }

    }

    private void loadADInfo() {

        // The switch is read before requestADHttp is sent, so this launch shows what an earlier
        // response stored; a response that arrives later only updates the stored state for later
        // launches.
        boolean isADSwitch = advertiseSwitch();
        requestADHttp();
        if (isADSwitch) {
            loadADView();
        } else {
            allowEnterMain("");
        }
    }

    private void requestADHttp() {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("ClientType", String.valueOf(0));
        params.put("Version", Helper.getVersionName(this));
        params.put("oid", getString(R.string.app_old));
        // Sends client type 0, the app version and the app_old string as oid; only a response that
        // passes baseValidate with code 1 is read for its Result object.
        PridazaClient.get(this, "https://api.example/api/getAdvertisementInfo.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                super.onSuccess(i, jsonObject);
                Helper.log("onSuccess:" + jsonObject);
                BaseModel baseModel = ParseJSON.baseValidate(jsonObject);
                if (baseModel != null && baseModel.getCode() == 1) {
                    JSONObject jsonObject1 = jsonObject.optJSONObject("Result");
                    String imgUrl = jsonObject1.optString("ImageUrl");
                    String targeUrl = jsonObject1.optString("TargetUrl");
                    // The switch is turned on as soon as the download starts, before it finishes;
                    // advertiseSwitch() also requires the cached file, so an unfinished download
                    // just means no ad is shown yet.
                    downloadImage(imgUrl, targeUrl);
                    advertiseSwitch(true);
                } else {
                    // Any other response, including one that fails validation, turns the switch
                    // off, which hides the ad on later launches even if an image is cached.
                    advertiseSwitch(false);
                }
            }

        });
    }

    /**
     * 广告开关已打开且广告图片已缓存
     */
    private boolean advertiseSwitch() {
        String path = getImagePath();
        File file = new File(path);
        return AppConfigUtil.getKey(LogoActivity.this, "advSwitch", false) && file.exists();
    }

    private void advertiseSwitch(boolean switchValue) {
        AppConfigUtil.setKey(getApplicationContext(), "advSwitch", switchValue);
    }

    /**
     * 保存广告图片地址和跳转地址
     */
    private void putAdvertiseInfo(String path, String url) {
        AppConfigUtil.setKey(getApplicationContext(), "imagePath", path);
        AppConfigUtil.setKey(getApplicationContext(), "linkUrl", url);
    }

    private String getImagePath() {
        return AppConfigUtil.getKey(this, "imagePath");
    }

    private String getLinkUrl() {
        return AppConfigUtil.getKey(this, "linkUrl");
    }

    private String getAdvertise(String url) {
        // Names the cache file by the URL's hashCode, so one URL always maps to one file name; a
        // negative hash only adds a minus sign, for example .ad_-42.png.
        return BasePath.CACHE_PATH + ".ad_" + url.hashCode() + ".png";
    }

    private void downloadImage(final String path, final String linkUrl) {
        String savePath = getAdvertise(path);
        PridaZaDownload.getInstance().download(path, savePath, new PridaZaDownloadListener() {
            @Override
            public void onSuccess(String path) {
                super.onSuccess(path);
                // Stores the path reported by the download listener, not the one computed above,
                // together with the link that an ad click opens.
                putAdvertiseInfo(path, linkUrl);
                Helper.log("PridaZaDownload:" + path);

            }
        });
    }

    /**
     * A four-second countdown with one-second ticks that updates the skip label and enters the app
     * when it runs out; it is started only in loadADView and cancelled on skip, on ad click and in
     * onDestroy.
     */
    private CountDownTimer adTimer = new CountDownTimer(4 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left; for example, 2999 ms remaining is shown
            // as 2s.
            long mss = millisUntilFinished / 1000;
            skipADView.setText(mss + "s | 跳过");
        }

        @Override
        public void onFinish() {
            allowEnterMain("");
        }
    };

    private void loadADView() {
        String path = getImagePath();
        // With no stored image path, the ad is skipped and the app is entered directly.
        if (TextUtils.isEmpty(path)) {
            allowEnterMain("");
            return;
        }
        skipADView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while no link is stored; with a link, the countdown is stopped
                // and the URL goes to MainActivity as ad_web_url.
                String url = getLinkUrl();
                if (!TextUtils.isEmpty(url)) {
                    adTimer.cancel();
                    allowEnterMain(url);
                }
            }
        });
        // The timer and the image load are skipped if the activity was destroyed while login was
        // pending, so no tick updates a dead view.
        if (!isDestroyed()) {
            adTimer.start();
            NorvetraImageLoader.getInstance().load(getBaseContext(), path, adView);
        }
    }

    private void allowEnterMain(String url) {
        // When the MUST_LOGIN resource is true and no user is logged in, login is opened for
        // START_LOGIN and the ad URL is dropped; a successful login then reaches startMainActivity
        // without it.
        boolean isMustLogin = getResources().getBoolean(R.bool.MUST_LOGIN);
        Helper.log("Logo-AD-allowEnterMain mustLogin:" + isMustLogin + " isLogin():" + isLogin() + ", " + url);

        if (!isLogin() && isMustLogin) {
            LoginHelper.startLogin(this, START_LOGIN, false);
        } else {
            startMainActivity(url);
        }
    }

    private void startMainActivity() {
        startMainActivity("");
    }

    private void startMainActivity(String url) {
        // MainActivity is started only if the splash is not already finishing, but finish is
        // called in both cases, so the splash always closes here.
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putBundle("push_bundle", pushBundle);
            if (!TextUtils.isEmpty(url)) {
                bundle.putString("ad_web_url", url);
            }
            IntentUtil.start_activity(LogoActivity.this, MainActivity.class, bundle);
        }
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login goes straight to the main screen, and a completed guidance page
        // restarts the login-and-ad flow; a cancelled login or guidance, or any other result,
        // closes the splash.
        if (requestCode == START_LOGIN && resultCode == RESULT_OK) {

            startMainActivity();
        } else if (requestCode == START_WELCOME && resultCode == RESULT_OK) {
            //欢迎界面结束
            initConfigData();
        } else {
            finish();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and asks PridazaClient to cancel requests for this activity, so that
        // no timer tick or ad response arrives after destruction.
        adTimer.cancel();
        PridazaClient.cancel(this);
    }
}
