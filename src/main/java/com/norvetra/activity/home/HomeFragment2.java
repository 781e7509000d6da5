package com.norvetra.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.norvetra.BaseMainActivity;
import com.norvetra.WebActivity;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 应用主页显示的主页条目
 */
public class HomeFragment2 extends BaseListFragment<HomeItem> {
    private TopBar topbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive for the
        // fragment's whole life, even while it is hidden.
        registerReceiver();
    }

    @Override
    protected BaseRecyclerAdapter<HomeItem> initAdapter(List<HomeItem> list) {
        return new HomeAdapter2(getActivity(), list);
    }

    @Override protected void initViewWidget() {
        super.initViewWidget();
        topbar = (TopBar) findViewId(R.id.recycler_top_bar);
    }

    @Override protected void initMainData() {
        super.initMainData();
        topbar.setTitle(AppConfigUtil.getAppName(getActivity()));
        topbar.setTopBarClickListener(new TopBarClickListener() {
            @Override public void rightBtnClick() {
                startErcodeActivity();
            }

            @Override public void leftBtnClick() {
            }
        });
    }

    @Override
    public List<HomeItem> getCacheList() {
        // The cache is keyed by user name, the same key onPause saves under.
        return MainActivityCache.getHomeList(getActivity(),getPerson().getUserName());
    }

    @Override
    public void requestHttpData() {
        super.requestHttpData();
        requestHomePageList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        requestHomePageList();
    }

    /**
     * 开始二维码
     */
    private void startErcodeActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    /**
     * 处理二维码扫描的结果
     */
    private void startErcodeResult(int requestCode, Intent data) {
        // This parameter receives onActivityResult's resultCode, so only a successful scan is
        // handled. Any other result is ignored.
        if (requestCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("scan_result");
            if (result.startsWith("http://") || result.startsWith("https://")) {
                //有效的网页地址，打开网页
                WebActivity.openWebPage(getActivity(), result, getString(R.string.more_scan_title));
            } else {
                Intent intent = new Intent(getActivity(), QRCodeResultActivity.class);
                intent.putExtra("scan_result", result);
                startActivity(intent);
            }
        }
    }

    /**
     * 条目的点击事件
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(viewHolder, position);
        HomeItem homeItem = adapter.getItemByPosition(position);
        // The badge is cleared before the redraw, so the marker is already gone when the user
        // comes back.
        homeItem.setMessageNum(0);
        adapter.notifyDataSetChanged();
        startActivity(homeItem);
    }

    /**
     * 请求首页条目的网络请求
     */
    private void requestHomePageList() {
        PridazaHttpParams httpParams = new PridazaHttpParams();
        httpParams.put("Key", getKey());
        // onFinish runs onComplete after both success and failure, so the refresh indicator always
        // stops.
        PridazaClient.get(this.getActivity(), "https://api.homepage.example/api/GetHomePage_7_0.ashx", httpParams,
                new RequestInterface() {
                    @Override
                    public void onSuccess(int code, JSONObject rspBody) {
                        super.onSuccess(code, rspBody);
                        homePageListSuccess(rspBody);
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        if (isVisible()) Helper.toast(getActivity(), message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        onComplete();
                    }
                });
    }

    /**
     * 刷新首页的条目列表
     */
    private void homePageListSuccess(JSONObject rspBody) {
        BaseList<HomeItem> baseList = HomeParse.parseHomeItem(rspBody);
        if (ParseJSON.baseModel(getActivity(), baseList)) {
            ArrayList<HomeItem> list = baseList.getList();
            ballFactory(list);
            adapter.refreshDataList(list);
            onComplete();
        }
        // This runs even when parsing or the result code fails, so the empty view reflects
        // whatever the adapter still holds.
        boolean isVisiable = adapter.getDataList().size() == 0;
        emptyViewVisiable(isVisiable);
    }

    /**
     * 首页的条目点击事件
     */
    private void startActivity(HomeItem item) {
        //根据推送类型清除相应的提示信息
        NoticeBarManager.instance().removeNotification(getActivity(), item.getType());
        Bundle bundle = new Bundle();
        switch (item.getType()) {
            // Type 8 opens the scanner only after the camera permission is granted.
            case 8:
                PermissionHelper.with()
                        .setAcceptListener(new PermissionHelper.PermissionListener() {
                            @Override
                            public void onPermissionAccept() {
                                startErcodeActivity();
                            }
                        })
                        .request(this, getString(R.string.permission_camera),
                                "android.permission.CAMERA");
                break;
            case 18:
                // Principals get the ChatLinkActivity list. Everyone else chats directly with a
                // LinkItem whose user id is "0".
                if (getPerson().getPersonType() == PersonType.PRINCIPAL.getValue()) {
                    bundle.putString("Title", item.getTitle());
                    bundle.putInt("mailbox_principal", item.getType());
                    IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                } else {
                    LinkItem friendItem = new LinkItem();
                    friendItem.setUserId("0");
                    friendItem.setAvatar(item.getImageURL());
                    friendItem.setUserName(item.getTitle());
                    friendItem.setChatStyle(ChatStyle.CHAT_ALL.value);
                    bundle.putParcelable("FriendItem", friendItem);
                    bundle.putBoolean("Group", false);
                    bundle.putInt("mailbox_principal", item.getType());
                    IntentUtil.start_activity(getActivity(), ChatActivity.class, bundle);
                }

                break;
            // Types 3 and 4 open ChatLinkActivity with only the title.
            case 3:
            case 4:
                bundle.putString("Title", item.getTitle());
                IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                break;
            // Every other type opens the item's Url in WebActivity.
            default:
                bundle.putString("Title", item.getTitle());
                bundle.putString("UrlPath", item.getUrl());
                bundle.putBoolean("function", true);
                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
        }
    }

    /**
     * 小球的 创建工厂
     */
    private void ballFactory(ArrayList<HomeItem> list) {
        // When logged out, the server's "New" counts stay as they are. Otherwise, for types 3 and
        // 18, the badge comes from comparing the server's LastId with the highest id in the local
        // chat database. For example, LastId 42 against a local max of 40 gives 1, and against 42
        // it gives 0.
        if (!isLogin()) return;
        for (HomeItem item : list) {
            if (item.getType() != 3 && item.getType() != 18) {
                continue;
            }
            String dbName = Helper.formatDatabaseName(item.getType(), getPerson().getId());
            ChatCache database = new ChatCache(getActivity(), dbName);
            int maxId = database.getChatMaxId();
            // Each item opens its own database, which is closed as soon as the max id is read.
            database.close();
            if (item.getLastId() > maxId) {
                item.setMessageNum(1);
            } else {
                item.setMessageNum(0);
            }
        }
    }

    /********************
     * EventBus 监听逻辑*
     ********************/
    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {
        // actionType 2 empties the list. actionType 1 clears the badge of the first type-5 item
        // only.
        if (event.actionType == 2) {
            adapter.clear();
            Helper.log("----->onPushEventAccount Home");
        } else if (event.actionType == 1) {
            List<HomeItem> dataList = adapter.getDataList();
            for (HomeItem itemType : dataList) {
                if (itemType.getType() == 5) {
                    itemType.setMessageNum(0);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageHome(PushMessage pushMessage) {
        int funType = pushMessage.getFunctionID();
        int tabId = pushMessage.getTabID();
        String title = pushMessage.getTitle();
        pushMessage.getWebpage();
        Helper.log("JPush-onPushMessage Home-funType1:" + funType + "， tabId：" + tabId + "， title:" + title);
        // Pushes meant for other tabs are dropped. Otherwise only the first item whose type equals
        // the function id gets a badge.
        if (tabId != BaseMainActivity.SELECT_INDEX.HOME.ordinal()) return;
        Helper.log("JPush-onPushMessage Home-funType2:" + funType + "， tabId：" + tabId + "， title:" + title);
        List<HomeItem> list = adapter.getDataList();
        for (HomeItem item : list) {
            if (item.getType() != funType) continue;
            item.setMessageNum(1);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter's items are copied into a new list, and that copy is what gets cached.
        ArrayList<HomeItem> list = new ArrayList<>();
        list.addAll(adapter.getDataList());
        MainActivityCache.saveHomeLocal(getActivity(), getPerson().getUserName(), list);
    }

    /*******************
     * onActivityResult*
     *******************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERCODE_REQUEST) {
            startErcodeResult(resultCode, data);
        }
    }

    private static final int ERCODE_REQUEST = 100;

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recytopbar_fragment;
    }
}
