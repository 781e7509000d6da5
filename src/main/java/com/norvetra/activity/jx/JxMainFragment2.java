/*
 * Shows the school tab as a list of TableLineItem rows on top of BaseListFragment. Rows first come
 * from the per-user cache, converting the older nested JxItem format when it is present. They are
 * then reloaded from the list endpoint, where each row gets its red-dot flag by comparing its last
 * id with ids stored locally before the adapter data is replaced. Tapping a row opens a screen
 * chosen by its funType and clears its dot, while EventBus push events set dots or empty the list.
 * The fragment subscribes in onCreate, unsubscribes in onDestroy and saves the current rows to the
 * cache on every pause.
 */
package com.norvetra.activity.jx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import com.norvetra.BaseMainActivity;
import com.norvetra.WebActivity;
import com.norvetra.activity.ercode.CaptureActivity;
import com.norvetra.activity.ercode.QRCodeResultActivity;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineAdapter;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.FriendCircleActivity;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.view.TopBar;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class JxMainFragment2 extends BaseListFragment<TableLineItem> {
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult sends only
     * this code on to startErcodeResult.
     */
    private static final int ERCODE_REQUEST = 100;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with the unregister in onDestroy; between the two calls the fragment receives
        // PushMessage and PushNoticeEvent on the main thread.
        registerReceiver();
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_list_divider_inset));
        return decoration;
    }

    @Override
    protected void initViewWidget() {
        super.initViewWidget();
        TopBar topBar = (TopBar) findViewId(R.id.recycler_top_bar);
        topBar.setTitle(getString(R.string.school_main));
    }

    @Override
    protected BaseRecyclerAdapter<TableLineItem> initAdapter(List<TableLineItem> dataList) {
        return new TableLineAdapter(getActivity(), dataList);
    }

    @Override
    public List getCacheList() {
        ArrayList<ArrayList<JxItem>> list = MainActivityCache.getJXListOld(getActivity(), getPerson().getUserName());
        // The older nested cache takes priority: if it holds any groups they are converted with
        // formatOldData, otherwise the newer flat cache is returned.
        if (list.size() > 0) {
            return formatOldData(list);
        } else {
            return MainActivityCache.getJXList(getActivity(), getPerson().getUserName());
        }
    }

    @Override
    public void requestHttpData() {
        //请求学校数据
        requestJxList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A pull-to-refresh reloads the same list after the base class has handled the refresh.
        requestJxList();
    }


    private void requestJxList() {
        PridazaHttpParams params = new PridazaHttpParams();
        params.put("key", getKey());

        PridazaClient.get(getActivity(), "https://api.school.example/api/GetJxList_7_1.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                jxListHttpSuccess(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                // The error toast is shown only while the fragment is visible, so a failure after
                // leaving the tab stays silent.
                if (isVisible()) {
                    Helper.toast(getActivity(), errorMessage);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onComplete runs after both the success and the failure path.
                onComplete();
            }
        });
    }


    protected void jxListHttpSuccess(JSONObject result) {
        //判断json是否解析成功
        BaseModel baseModel = ParseJSON.baseValidate(result);
        // Only a response that passes validation replaces the rows; otherwise the current rows,
        // cached or earlier, stay in place.
        if (ParseJSON.baseModel(getActivity(), baseModel)) {
            List<TableLineItem> itemList = JxParse.parseLineItem(result);
            // Dots are set before refreshDataList so the new rows show with them straight away.
            formatMessageView(itemList);
            adapter.refreshDataList(itemList);
        }
        // The empty view depends on the adapter's current rows, so a failed request over cached
        // rows keeps showing those rows.
        emptyViewVisiable(adapter.getDataList().size() == 0);
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        TableLineItem item = adapter.getItemByPosition(position);
        // Navigation happens first, then the row's dot is cleared and the whole list is redrawn.
        startActivity(item);
        item.setMessage(0);
        adapter.notifyDataSetChanged();
    }

    private void startActivity(TableLineItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", item.getTitle());
        // Any status-bar notification for this funType is removed before navigating.
        NoticeBarManager.instance().removeNotification(getActivity(), item.getFunType());

        switch (item.getFunType()) {
            case 3:
                IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                break;
            case 4:  //朋友圈
                IntentUtil.start_activity(getActivity(), FriendCircleActivity.class, bundle);
                break;
            case 8: //扫一扫
                // The scanner starts from the accept callback, after the camera permission has
                // been granted.
                PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        startErcodeActivity();
                    }
                }).request(this, getString(R.string.permission_camera), "android.permission.CAMERA");
                break;
            case 18: //书信
                // Principals and teachers get the conversation list. Everyone else goes straight
                // into one chat built from the row, with user id "0", the row's icon and title,
                // and CHAT_ALL style.
                if (getPerson().getPersonType() == PersonType.PRINCIPAL.getValue() || getPerson().getPersonType() == PersonType.TEACHER.getValue()) {
                    bundle.putInt("mailbox_principal", item.getFunType());
                    IntentUtil.start_activity(getActivity(), ChatLinkActivity.class, bundle);
                } else {
                    LinkItem linkItem = new LinkItem();
                    linkItem.setUserId("0");
                    linkItem.setAvatar(item.getIconUrl());
                    linkItem.setUserName(item.getTitle());
                    linkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
                    bundle.putParcelable("FriendItem", linkItem);
                    bundle.putBoolean("Group", false);
                    bundle.putInt("mailbox_principal", item.getFunType());
                    IntentUtil.start_activity(getActivity(), ChatActivity.class, bundle);
                }
                break;
            default:
                // Every other funType opens the row's web URL in WebActivity with the function
                // flag set; the Title written here is the same value put at the start.
                bundle.putString("Title", item.getTitle());
                bundle.putString("UrlPath", item.getWebUrl());
                bundle.putBoolean("function", true);
                IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
                break;
        }
    }


    private void startErcodeActivity() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, ERCODE_REQUEST);
    }

    /**
     * 返回扫码结果
     */
    private void startErcodeResult(int resultCode, Intent data) {
        // A cancelled scan does nothing; data is read only when the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            String codeString = data.getStringExtra("scan_result");
            Helper.log("startErcodeResult" + codeString);
            if (codeString.startsWith("http://") || codeString.startsWith("https://")) {
                WebActivity.openWebPage(getActivity(), codeString, getString(R.string.more_scan_title));
            } else {
                //跳转到结果页
                Intent intent = new Intent(getActivity(), QRCodeResultActivity.class);
                intent.putExtra("scan_result", codeString);
                startActivity(intent);
            }
        }
    }

    /**
     * 给学校栏目，朋友圈，书信设置红点
     */
    private void formatMessageView(List<TableLineItem> jxItems) {
        // Logged-out users keep whatever message value the parser gave each row.
        if (!isLogin()) {
            return;
        }
        for (TableLineItem item : jxItems) {
            if (item.getFunType() == 4) {
                int  dynamicID = LastIDCache.getLastByDynamic(getActivity(), getPersonID());
                Helper.log("mGroupDynamic.getDynamicID():" + dynamicID + " ,item.getLastId()" + item.getLastId());
                // Example: a stored dynamic id of 120 and a row last id of 125 gives a dot; a
                // stored id of 125 or more clears it.
                if (dynamicID < item.getLastId()) {
                    item.setMessage(1);
                } else {
                    item.setMessage(0);
                }

            } else if (item.getFunType() == 3 || item.getFunType() == 18) {

                // Types 3 and 18 each read their own chat database, named from the funType and the
                // person id. The cache is closed right after its max id is read.
                String name = Helper.formatDatabaseName(item.getFunType(), getPerson().getId() );
                ChatCache teacherCache = new ChatCache(getActivity(), name);
                int chatID = teacherCache.getChatMaxId();
                teacherCache.close();
                Helper.log("TeacherTalk:" + chatID);
                if (chatID < item.getLastId()) {
                    item.setMessage(1);
                } else {
                    item.setMessage(0);
                }

            }
        }
    }

    /**
     * 数据缓存
     */
    private List<TableLineItem> formatOldData(ArrayList<ArrayList<JxItem>> jxItemList) {
        List<TableLineItem> itemList = new ArrayList<>();

        for (ArrayList<JxItem> jxItems : jxItemList) {
            // Each old group becomes a DIVIDER row followed by that group's items.
            TableLineItem divider = new TableLineItem();
            divider.setItemType(TableLineItem.ItemType.DIVIDER);
            itemList.add(divider);

            int size = jxItems.size();
            for (int i = 0; i < size; i++) {
                JxItem jxItem = jxItems.get(i);
                TableLineItem item = new TableLineItem();
                // Example: a group of 3 gives TOP, MIDDLE, BOTTOM, and a group of 1 gives SINGLE.
                if (size == 1) {
                    item.setGroupType(TableLineItem.GroupType.SINGLE);
                } else if (i == 0) {
                    item.setGroupType(TableLineItem.GroupType.TOP);
                } else if (i == size - 1) {
                    item.setGroupType(TableLineItem.GroupType.BOTTOM);
                } else {
                    item.setGroupType(TableLineItem.GroupType.MIDDLE);
                }
                item.setIconUrl(jxItem.getImageURL());
                item.setFunType(jxItem.getType());
                item.setTitle(jxItem.getTitle());
                item.setWebUrl(jxItem.getUrl());
                item.setItemType(TableLineItem.ItemType.NORMAL);
                itemList.add(item);
            }
        }

        return itemList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageJX(PushMessage pushMessage) {
        int funType = pushMessage.getFunctionID();
        int currentTab = pushMessage.getTabID();
        String title = pushMessage.getTitle();
        pushMessage.getWebpage();
        Helper.log("JPush-onPushMessage JX-funType1:" + funType + "， tabId：" + currentTab + "， title:" + title);
        // Pushes for other tabs are ignored. Only the first row with a matching funType gets a
        // dot, because the loop breaks there.
        if (currentTab != BaseMainActivity.SELECT_INDEX.SCHOOL.ordinal()) {
            return;
        }
        Helper.log("JPush-onPushMessage JX-funType2:" + funType + "， tabId：" + currentTab + "， title:" + title);
        List<TableLineItem> lineItems = adapter.getDataList();
        for (TableLineItem lineItem : lineItems) {
            if (lineItem.getFunType() == funType) {
                lineItem.setMessage(1);
                break;
            }
        }
        // The list is redrawn only while visible; hidden rows keep the flag and show it on the
        // next redraw.
        if (isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 注册chat消息通道
     */
    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEventAccount(PushNoticeEvent event) {
        // actionType 2 empties the list; other values are ignored.
        if (event.actionType == 2) {
            adapter.clear();
            Helper.log("----->onPushEventAccount JX");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter's rows are copied into a new list, so the cache receives its own list
        // object.
        List<TableLineItem> itemList = new ArrayList<>();
        itemList.addAll(adapter.getDataList());
        MainActivityCache.saveJXLocal(getActivity(), getPerson().getUserName(), itemList);
    }

    @Override
    public void onDestroy() {
        // Ends the subscription started in onCreate before the base teardown runs.
        EventBus.getDefault().unregister(this);//注销消息通道
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are handled only by the base class call above.
        if (requestCode == ERCODE_REQUEST) {
            startErcodeResult(resultCode, data);
        }
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recytopbar_fragment;
    }
}
