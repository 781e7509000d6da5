package com.norvetra;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.norvetra.activity.home.HomeFragment2;
import com.norvetra.activity.jx.JxMainFragment2;
import com.norvetra.activity.more.MyFragment2;
import com.norvetra.activity.study.StudyMainFragment2;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.PridaZaUpdateAgent;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.service.NorvetraPush;
import com.norvetra.service.MusicService;
import com.norvetra.service.PushEvent;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.view.BottomNavBar;
import com.norvetra.view.BottomNavItem;
import com.pridaza.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Four-tab main screen. The TabHost index, the SELECT_INDEX value and the bottom bar item index
 * all follow 0 home, 1 study, 2 school, 3 more. Subclasses can swap fragments through the
 * get*Fragment methods.
 */
@SuppressWarnings("deprecation")
public abstract class BaseMainActivity extends BaseFragmentActivity implements
    BottomNavBar.IOnClickBottomNavListener, BottomNavBar.IOnClickBottomNavStateListener {

  public Class<?> getHomeFragment() {
    return HomeFragment2.class;
  }

  public Class<?> getStudyFragment() {
    return StudyMainFragment2.class;
  }

  public Class<?> getJXFragment() {
    return JxMainFragment2.class;
  }

  public Class<?> getMeFragment() {
    return MyFragment2.class;
  }

  private static final String TAB_ITEM = "tab";

  private BottomNavBar mBottomNavBar;
  private TabHost mTabHost;
  private Bundle pushBundle;
  private boolean noticeDialogEnable = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // EventBus registration happens first and is undone in onDestroy. All subscribers run on the
    // main thread.
    registerReceiver();
    setContentView(R.layout.main_tab);

    // 添加模块
    Class<?>[] classes = {getHomeFragment(), getStudyFragment(), getJXFragment(), getMeFragment()};

    mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    mTabHost.setup();
    TabManager tabManager = new TabManager(this, mTabHost, android.R.id.tabcontent);
    // Tabs are added in array order, so tab i shows classes[i] and carries the tag "ITEM_i".
    // onSaveInstanceState stores that tag.
    for (int i = 0; i < classes.length; i++) {
      tabManager.addTab(mTabHost.newTabSpec("ITEM_" + i).setIndicator("ITEM_" + i), classes[i], null);
    }

    // The push bundle is applied once in onResume and then cleared.
    pushBundle = getIntent().getBundleExtra("push_bundle");
    if (savedInstanceState != null) {// 恢复之前设置的状态
      mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_ITEM));
    }

    initTabView();

    startService(new Intent(this, MusicService.class));    // 启动音乐服务

    updateVersion();          // 检查版本信息
    requestNewMessage();
    checkADWebInfo();
  }

  private void initTabView() {
    mBottomNavBar = (BottomNavBar) findViewById(R.id.bottom_nav_layout);
    mBottomNavBar.setOnClickBottomNavListener(this);
    mBottomNavBar.setOnClickBottomNavStateListener(this);
    setCurrBackground(0);
  }

  @Override
  public void onClickBottomNavItem(BottomNavItem v, int viewID) {
    v.setMessageVisiable(false);
    SELECT_INDEX tabId = getTabCodeByViewID(viewID);
    mTabHost.setCurrentTab(tabId.value);

    // viewID doubles as the background index. Values outside 0 to 3 keep the current background.
    setCurrBackground(viewID);

  }

  /**
   * 设置各个tab页面的背景颜色
   *
   * @param index int
   */
  private void setCurrBackground(int index) {
    switch (index) {
      case 0:
        mTabHost.setBackgroundResource(R.drawable.page_bg_home);
        break;
      case 1:
        mTabHost.setBackgroundResource(R.drawable.page_bg_study);
        break;
      case 2:
        mTabHost.setBackgroundResource(R.drawable.page_bg_jx);
        break;
      case 3:
        mTabHost.setBackgroundResource(R.drawable.page_bg_me);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onClickBottomNavItemState(int viewID) {

    // By default the answer is isLogin(). Subclasses override onTabItemClick to change it.
    return onTabItemClick(SELECT_INDEX.getTabCode(viewID));
  }

  public boolean  onTabItemClick(SELECT_INDEX index) {
      return isLogin();
  }
  /**
   * 获得底部tab模块
   *
   * @param viewID int
   * @return SELECT_INDEX
   */
  private SELECT_INDEX getTabCodeByViewID(int viewID) {
    SELECT_INDEX tabId;
    switch (viewID) {
      case 0:
        tabId = SELECT_INDEX.HOME;// 首页
        break;
      case 1:
        tabId = SELECT_INDEX.STUDY;
        break;
      case 2:
        tabId = SELECT_INDEX.SCHOOL; // 交际
        break;
      case 3:
        tabId = SELECT_INDEX.MORE;
        break;
      // Unknown view ids fall back to HOME.
      default:
        tabId = SELECT_INDEX.HOME;
        break;
    }
    return tabId;
  }

  /**
   * 切换底部tab项
   *
   * @param code SELECT_INDEX
   */
  private void setTabIndex(SELECT_INDEX code) {
    mBottomNavBar.setSelectItemView(code.value);
    mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
  }

  /**
   * 跳转到广告界面
   */
  private void checkADWebInfo() {

    Bundle bundle = new Bundle();
    // This runs only when the launching intent carries ad_web_url.
    String webJumpUrl = getIntent().getStringExtra("ad_web_url");
    if (TextUtils.isEmpty(webJumpUrl)) {
      return;
    }
    bundle.putString("UrlPath", webJumpUrl);
    bundle.putBoolean("function", true);
    IntentUtil.start_activity(this, WebActivity.class, bundle);
  }

  /*
   * 重新登录后，需要重置的数据
   */
  private void resetLogin() {
    updateVersion();
    requestNewMessage();
  }

  // 检查版本信息
  private void updateVersion() {
    PridaZaUpdateAgent util = new PridaZaUpdateAgent();
    util.updateVersion(this, getKey(), String.valueOf(0), Helper.getVersionName(this),
        new PridaZaUpdateAgent.NorvetraUpdateListener() {
          @Override
          public void onUpdateYes(String newUrl) {
            PridaZaUpdateAgent.showUpdateDialog(BaseMainActivity.this, newUrl);
          }

          @Override
          public void onUpdateNo() {

          }

          @Override
          public void onFailed(String error) {

          }
        });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    pushBundle = intent.getBundleExtra("push_bundle");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (pushBundle != null) {
      // -1 marks an absent key. Function types 5 and 115 show the notice dialog. A tabid of 0 or
      // more selects a tab, and ids above 3 map to HOME.
      int tabid = pushBundle.getInt("tabid", -1);
      int funType = pushBundle.getInt("function_type", -1);

      if (funType == 5 || funType == 115) {
        showNoticeDialog(pushBundle.getString("content"), pushBundle.getString("webpage"));
      }
      if (tabid >= 0)
        setTabIndex(SELECT_INDEX.getTabCode(tabid));
    }
    // Clearing it keeps a later onResume without a new intent from replaying the same push.
    pushBundle = null;

    String tab = mTabHost.getCurrentTabTag();
    int index = mTabHost.getCurrentTab();
    Helper.log("TAB-Values:" + tab + ", " + index);
    // This keeps the bar selection aligned with the TabHost, for example after the tab was
    // restored from saved state.
    mBottomNavBar.setSelectItemView(index);
  }

  /**
   * 首页相关，最新消息，更新完成后刷新,
   */
  private void requestNewMessage() {
    if (!isLogin())
      return;

    int dyId = LastIDCache.getLastByDynamic(this, getPerson().getId());
    ChatCache c = new ChatCache(this, getPerson().getId());
    int talkId = c.getChatMaxId();
    // The chat cache is closed right after reading the max id, before the network request starts.
    c.close();

    PridazaHttpParams params = new PridazaHttpParams();
    params.put("Key", getKey());
    params.put("JxCircleId", String.valueOf(dyId));
    params.put("JxTalkId", talkId + "");
    params.put("ClientType", String.valueOf(0));
    params.put("Version", Helper.getVersionName(this));

    PridazaClient.post(this, "https://api.app.example/api/GetNewList_7_1.ashx", params,
        new RequestInterface() {

          @Override
          public void onSuccess(int statusCode, JSONObject jsonObject) {
            super.onSuccess(statusCode, jsonObject);
            newMessageHttpSuccess(jsonObject);
          }

          @Override
          public void onFailure(String errorString) {
            super.onFailure(errorString);
            Helper.log( "request message error");
          }

          @Override
          public void onFinish() {
            super.onFinish();
          }
        });
  }

  /**
   * 请求最新消息返回信息 0 首页 1学习 2交际 3更多
   */
  protected void newMessageHttpSuccess(JSONObject jsonObject) {

    if (ParseJSON.baseModel(BaseMainActivity.this, ParseJSON.baseValidate(jsonObject))) {
      JSONArray rs = jsonObject.optJSONArray("Result");
      JSONObject item;
      // Counts are keyed by tab Id. A tab missing from Result reads 0 and loses its badge. For
      // example, Result [{Id:1, New:3}] marks only tab 1.
      SparseIntArray countList = new SparseIntArray();
      //暂时只有4个tab
      for (int i = 0; i < rs.length(); i++) {
        item = rs.optJSONObject(i);
        countList.put(item.optInt("Id"), item.optInt("New"));
      }

      for (int i = 0; i < getItemCount(); i++) {
        setCurrentTabMessage(i, countList.get(i));
      }

      // The tab being viewed never keeps a badge.
      hideCurrentTabMessage();
    }
  }

  private void showNoticeDialog(String title, final String webUrl) {
    // A true flag means a notice dialog is showing. Further notices are dropped until either
    // button or a cancel resets it.
    if (noticeDialogEnable)
      return;

    String defTitle = getString(R.string.notice_title_default);
    String titleMsg = TextUtils.isEmpty(title) ? defTitle : title;
    String okMsg = getString(R.string.notice_now_goto);
    String cancelMsg = getString(R.string.notice_another_time);

    // With no URL the dialog has only an acknowledge button, and its cancel label is empty.
    if (TextUtils.isEmpty(webUrl)) {
      okMsg = getString(R.string.notice_understand);
      cancelMsg = "";
    }

    Dialog dialog = DialogUtil.getDialog(this, titleMsg, okMsg, cancelMsg, new DialogUtil.AlertDialogListener() {

      @Override
      public void onSureClick() {
        noticeDialogEnable = false;
        if (TextUtils.isEmpty(webUrl))
          return;

        Intent intent = new Intent(BaseMainActivity.this, WebActivity.class);
        intent.putExtra("UrlPath", webUrl);
        intent.putExtra("share", true);
        startActivity(intent);
        // PushNoticeEvent(1) is posted only when the web page is actually opened.
        EventBus.getDefault().post(new PushNoticeEvent(1));
      }

      @Override
      public void onClearClick() {
        noticeDialogEnable = false;
      }
    });
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        noticeDialogEnable = false;
      }
    });
    dialog.setCanceledOnTouchOutside(false);
    // Back and outside touches do not dismiss it, so the flag is reset through the button
    // callbacks.
    dialog.setCancelable(false);
    dialog.show();
    noticeDialogEnable = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(TAB_ITEM, mTabHost.getCurrentTabTag());
  }

  /**
   * 设置指定tab消息提醒
   *
   * @param index int
   * @param count int
   */
  public void setCurrentTabMessage(int index, int count) {
    // A badge shows for any count above 0. The current tab's badge is hidden right after, so a
    // push for the visible tab leaves no badge.
    mBottomNavBar.setNavItemMessage(index, count > 0);
    if (mBottomNavBar.getCurrentItemView() != null) {
      mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
    }
  }

  public void hideCurrentTabMessage() {
    mBottomNavBar.getCurrentItemView().setMessageVisiable(false);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back sends the whole task to the background instead of destroying the main screen.
      moveTaskToBack(false);
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * 相关事件监听，注册EventBus
   */
  private void registerReceiver() {
    EventBus.getDefault().register(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPushEventAccount(PushNoticeEvent event) {
    // Action types 2 and 4 repeat the version check and the new-message request done at startup.
    if (event.actionType == 2
        || event.actionType == 4) {
      resetLogin();
      Helper.log("----->onPushEventAccount BaseMain " + event.actionType);
    }
  }

  // -------------- 推送相关 -----------
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBasePushConnected(PushEvent event) {
    // After the push service reconnects, the alias and tags are registered again, but only while
    // logged in.
    if (event.connected && isLogin()) {
      Helper.log("JPush-重启成功");
      String alias = getPerson().getId();
      String tags = NorvetraPush.getTags(getPerson());
      NorvetraPush.getInstance().registerPush(this, alias, tags);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBasePushMessage(PushMessage msg) {
    int funType = msg.getFunctionID();
    int tabId = msg.getTabID();
    String title = msg.getTitle();
    String webpage = msg.getWebpage();
    Helper.log("JPush-onBasePushMessage BaseMain funType:" + funType + "， tabId：" + tabId + "，" +
        " title:" + title);

    // Type 115 uses the message content as the dialog title, and type 5 uses the message title.
    if (funType == 115) {
      showNoticeDialog(msg.getContent(), webpage);
    } else if (funType == 5) {
      showNoticeDialog(title, webpage);
    }

    // Out-of-range tab ids from a push are ignored.
    if (tabId >= 0 && tabId < getItemCount()) {
      setCurrentTabMessage(tabId, 1);
    }
  }

  @Override
  protected void onDestroy() {

    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // This cancels every notification the app posted, then stops downloads, services and HTTP
    // requests before EventBus is unregistered.
    nm.cancelAll();

    PridaZaDownload.getInstance().clearHttpRequest();

    stopService(new Intent(this, MusicService.class));
    stopService(new Intent(this, VideoUploadService.class));

    PridazaClient.cancelAll();
    Helper.log("BaseMainActivity", "finish");
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * This must equal the number of tabs added in onCreate and the number of SELECT_INDEX constants.
   */
  int getItemCount() {
    return 4;
  }

  /**
   * 模块定义
   */
  public enum SELECT_INDEX {
    HOME(0), STUDY(1), SCHOOL(2), MORE(3);

    int value;

    SELECT_INDEX(int v) {
      this.value = v;
    }

    /**
     * Unknown ids map to HOME.
     */
    public static SELECT_INDEX getTabCode(int tabId) {
      switch (tabId) {
        case 0: {
          return SELECT_INDEX.HOME;
        }
        case 1:
          return SELECT_INDEX.STUDY;
        case 2:
          return SELECT_INDEX.SCHOOL;
        case 3:
          return SELECT_INDEX.MORE;
        default:
          return SELECT_INDEX.HOME;
      }
    }
  }
}
