/*
 * Lets the user pick contacts from an expandable list of groups, with checkboxes for each contact,
 * each group and all groups, then hands the choice to one of four flows: a forward confirmation
 * dialog, a picture share, a homework student result, or a group chat screen. Contacts come from
 * the "FriendList" extra or from one of three server lists, and are held in dataList, which the
 * adapter shares. All check state lives in the adapter, and every toggle routine ends in
 * setCheckAllState so the select-all box and the send button count follow it. The adapter is built
 * in main(), so anything that reads check state needs main() to have run first.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.activity.picturebook.PictureBundle;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.ChatLinkGroupAdapter;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ChatLinkGroupActivity extends BaseActivity {

    /**
     * Extra and saved-state key for the PictureBundle; when it is present, a confirmed selection
     * goes to the picture share flow.
     */
    private static String PICTURE_TAG = "PictureBundle";

    private ExpandableListView listView;
    private CustomRefreshLayout refreshLayout;

    private ImageView mCheckBox;

    private TextView mCheckTV;

    private Button groupChatBtn;

    private String title;

    /**
     * True when the screen picks a forward target: the button shows the send label, and a
     * confirmed choice returns a "ForwardItem" result instead of opening a chat.
     */
    private boolean forward = false;

    /**
     * Defaults to -1 when the extra is absent; 18 selects the mail talk list in getURLTAG, and the
     * value is passed on to ChatActivity.
     */
    private int mailBox;

    /**
     * The adapter is given this same list, so it is only changed in place with clear and addAll,
     * which keeps the two in step.
     */
    private ArrayList<LinkGroupItem> dataList = new ArrayList<LinkGroupItem>();

    private ChatLinkGroupAdapter mAdapter;

    private PictureBundle pictureBundle;

    /**
     * Request code for ChatActivity; onActivityResult routes only this code to chatActivityResult.
     */
    private final static int START_CHAT = 100;

    /**
     * Homework context: workLinkItem holds the students chosen before, which get preselected, and
     * itemID and itemType are sent with the student list request.
     */
    private LinkGroupItem workLinkItem;
    private String itemID;
    private int itemType;

    /**
     * Static entry point that starts this picker with a PictureBundle, so the chosen contacts
     * receive the picture.
     */
    public static void startSharePicture(Activity activity, PictureBundle data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAG, data);
        IntentUtil.start_activity(activity, ChatLinkGroupActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_link_group);
        title = getIntent().getStringExtra("Title");
        forward = getIntent().getBooleanExtra("FORWARD", false);
        mailBox = getIntent().getIntExtra("mailbox_principal", -1);
        pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);

        // A list from the caller lets the screen show contacts without a request;
        // startLoadAnimation fetches only when this list is empty, unless homework context is set.
        ArrayList<LinkGroupItem> data = getIntent().getParcelableArrayListExtra("FriendList");
        if (data != null) {
            dataList.addAll(data);
        }
        initTopBar();
        initListView();
        initListener();
        // Reads the homework extras last; the preselection itself waits for initDefaultValues
        // after a server list arrives.
        initLinkValues();
    }

    private void initLinkValues() {
        workLinkItem = getIntent().getParcelableExtra("homework_student");
        itemID = getIntent().getStringExtra("homework_item_id");
        itemType = getIntent().getIntExtra("homework_item_type", 0);
    }

    /**
     * Applies the homework preselection to the loaded groups. For each preselected student it
     * walks every group: a group whose size equals the number of preselected students is checked
     * whole, with all its members, whatever their ids; otherwise only members with a matching user
     * id are checked. With 3 preselected students and groups of 3 and 20, the first group is fully
     * checked and the second gets only the matching ids.
     */
    private void initDefaultValues() {
        if (workLinkItem == null) {
            return;
        }
        ArrayList<LinkItem> list = workLinkItem.getLinkList();
        if (list == null) {
            return;
        }
        for (LinkItem item : list) {
            for (LinkGroupItem i : dataList) {
                ArrayList<LinkItem> list2 = i.getLinkList();
                if (list.size() == list2.size()) {
                    mAdapter.addGroupId(i);
                    for (LinkItem l : list2) {
                        mAdapter.addLinkId(l);
                    }
                } else {
                    for (LinkItem l : list2) {
                        if (item.getUserId().equals(l.getUserId())) {
                            mAdapter.addLinkId(l);
                        }
                    }
                }
            }
        }
        // The adapter's count of selected ids sets the button label here, not getCheckedItem.
        int size = mAdapter.getLinkList().size();
        formatSendBtn(size);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // itemID and itemType are not saved; onCreate reads them again from the intent.
        outState.putBoolean("FORWARD", forward);
        outState.putInt("mailbox_principal", mailBox);
        outState.putParcelable(PICTURE_TAG, pictureBundle);
        outState.putParcelable("homework_student", workLinkItem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        forward = savedInstanceState.getBoolean("FORWARD", false);
        mailBox = savedInstanceState.getInt("mailbox_principal", -1);
        pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
        workLinkItem = savedInstanceState.getParcelable("homework_student");
    }

    @Override
    protected void startLoadAnimation() {
        super.startLoadAnimation();

        boolean online = Helper.isNetworkOnline(this);
        // A homework screen always reloads so the preselection can be applied; otherwise a request
        // starts only when nothing is shown, no refresh is running and the network is up.
        if (workLinkItem != null || (dataList.size() == 0 && !refreshLayout.isRefreshing() && online)) {
            refreshLayout.setRefreshing(true);
            requestChatLink();
        }
    }

    @Override
    protected void main() {
        // Tapping a group header flips its state: a checked group is cleared with all its members,
        // an unchecked one is checked with all its members.
        mAdapter = new ChatLinkGroupAdapter(this, dataList, new ChatLinkGroupAdapter.LinkGroupListener() {
            @Override
            public void onGroupSelect(int groupPosition) {
                LinkGroupItem linkGroupItem = dataList.get(groupPosition);
                boolean checked = mAdapter.groupChecked(linkGroupItem);
                onGroupItemclick(linkGroupItem, !checked);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildSelect(int groupPosition, int childPosition) {
                onChildItemClick(groupPosition, childPosition);
                mAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(mAdapter);
        listView.setGroupIndicator(null);
        // Sorts the lists present at this point; chatLinkHttpSuccess does not sort the lists it
        // loads.
        orderByDate(dataList);
        expandGroup();
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.chat_link_group_topbar);
        String title2 = this.title;
        // Falls back to the group-send string when no "Title" extra is given.
        if (TextUtils.isEmpty(title2)) {
            title2 = getString(R.string.jx_group_send);
        }
        mTopBar.setTitle(title2);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestChatLink();
            }
        });
        listView = (ExpandableListView) findViewById(R.id.chat_link_group_lv);
        listView.setDividerHeight(1);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int position, int childPosition,
                    long id) {
                onChildItemClick(position, childPosition);
                mAdapter.notifyDataSetChanged();
                // Returning false leaves the event unconsumed, so the list view still runs its
                // default child-click handling.
                return false;
            }
        });
    }

    private void initListener() {
        mCheckBox = (ImageView) findViewById(R.id.select_all_box);
        mCheckTV = (TextView) findViewById(R.id.select_all_title);
        findViewById(R.id.select_all_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChildDataState();
                mAdapter.notifyDataSetChanged();
            }
        });

        groupChatBtn = (Button) findViewById(R.id.group_chat_btn);
        // Starts disabled with a count of zero until something is checked.
        formatSendBtn(0);
        groupChatBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<LinkItem> list = getCheckedItem();
                // Besides the disabled button at zero, this check guards groupSendResult, which
                // reads arr.get(0).
                if (list.size() > 0) {
                    groupSendResult(list);
                }
            }
        });
    }

    /**
     * Checks or unchecks a group and each of its members in the adapter, then refreshes the
     * select-all box and button; the caller must notify the adapter so rows redraw.
     */
    private void onGroupItemclick(LinkGroupItem linkGroupItem, boolean groupCheck) {
        ArrayList<LinkItem> arr = linkGroupItem.getLinkList();
        if (groupCheck) {
            mAdapter.addGroupId(linkGroupItem);
            for (LinkItem item : arr) {
                mAdapter.addLinkId(item);
            }
        } else {
            mAdapter.removeGroupId(linkGroupItem);
            for (LinkItem item : arr) {
                mAdapter.removeLinkId(item);
            }
        }
        setCheckAllState();
    }

    private void onChildItemClick(int gposition, int cposition) {
        LinkGroupItem groupItem = dataList.get(gposition);
        ArrayList<LinkItem> arr = groupItem.getLinkList();
        LinkItem linkItem = arr.get(cposition);

        // Starts true, so a scan that finds every member checked, or a group with no members,
        // marks the group checked.
        boolean isAll = true;
        // 判断child列表中的check状态
        if (mAdapter.linkChecked(linkItem)) {
            mAdapter.removeLinkId(linkItem);
        } else {
            mAdapter.addLinkId(linkItem);
        }

        // After the toggle the group box mirrors its members: checked only when every member is
        // checked, so unchecking one member clears the group.
        for (LinkItem item : arr) {
            if (!mAdapter.linkChecked(item)) {
                isAll = false;
                break;
            }
        }
        if (isAll) {
            mAdapter.addGroupId(groupItem);
        } else {
            mAdapter.removeGroupId(groupItem);
        }

        setCheckAllState();
    }

    // 顶部全选状态设置
    private boolean setCheckAllState() {
        // Select-all counts as on only when every group is checked, and an empty dataList counts
        // as all selected. The flag is returned so setChildDataState can choose which way to
        // toggle.
        boolean isAllSelect = true;
        for (int index = 0; index < dataList.size(); index++) {
            LinkGroupItem groupItem = dataList.get(index);
            if (mAdapter.groupChecked(groupItem)) {
                continue;
            }
            isAllSelect = false;
            break;
        }

        if (isAllSelect) {
            mCheckTV.setText(getString(R.string.select_all_cancel));
            mCheckBox.setImageResource(R.drawable.checkbox_select);
        } else {
            mCheckTV.setText(getString(R.string.select_all));
            mCheckBox.setImageResource(R.drawable.checkbox_normal);
        }
        // The button count is the number of checked contacts in all groups, as collected by
        // getCheckedItem.
        int size = getCheckedItem().size();
        formatSendBtn(size);
        return isAllSelect;
    }

    /**
     * The label is the send string when forwarding and the next string otherwise, followed by the
     * count, so 3 checked contacts add "(3)"; at zero the button is disabled and greyed.
     */
    private void formatSendBtn(int size) {
        final StringBuilder sb = new StringBuilder();
        if (forward) {
            sb.append(getString(R.string.jx_chat_send));
        } else {
            sb.append(getString(R.string.next_str));
        }
        sb.append(String.format("(%d)", size));
        groupChatBtn.setText(sb.toString());
        if (size == 0) {
            groupChatBtn.setEnabled(false);
            groupChatBtn.setTextColor(getResources().getColor(R.color.grey2));
        } else {
            groupChatBtn.setEnabled(true);
            groupChatBtn.setTextColor(getResources().getColor(R.color.action_bar_primary_text));
        }
    }

    // 顶部全选按钮事件
    private void setChildDataState() {
        // 判断是全选还是全不选
        if (setCheckAllState()) {
            // 取消全选
            for (int i = 0; i < dataList.size(); i++) {
                // Each onGroupItemclick call reruns setCheckAllState, so the select-all box shows
                // unselected once this loop ends.
                LinkGroupItem groupItem = dataList.get(i);
                onGroupItemclick(groupItem, false);
            }
        } else {
            // 全选
            for (int i = 0; i < dataList.size(); i++) {
                // Once this loop ends every group is checked, so the box shows the cancel label.
                LinkGroupItem groupItem = dataList.get(i);
                onGroupItemclick(groupItem, true);
            }
        }
    }

    /**
     * Walks groups and members in display order, and this order sets the order of ids and names in
     * groupSendResult.
     */
    private ArrayList<LinkItem> getCheckedItem() {
        ArrayList<LinkItem> arr = new ArrayList<LinkItem>();
        for (LinkGroupItem groupItem : dataList) {
            ArrayList<LinkItem> linkList = groupItem.getLinkList();
            for (LinkItem linkItem : linkList) {
                if (mAdapter.linkChecked(linkItem)) {
                    arr.add(linkItem);
                }
            }
        }
        return arr;
    }

    /**
     * Sorts each group's members in place, newest date first: comparing rhs to lhs reverses the
     * natural order of getDate.
     */
    private void orderByDate(ArrayList<LinkGroupItem> dataList) {
        for (LinkGroupItem item : dataList) {
            ArrayList<LinkItem> linkList = item.getLinkList();
            Collections.sort(linkList, new Comparator<LinkItem>() {
                @Override
                public int compare(LinkItem lhs, LinkItem rhs) {
                    return rhs.getDate().compareTo(lhs.getDate());
                }
            });
        }
    }

    private void groupSendResult(ArrayList<LinkItem> arr) {
        final StringBuilder builderId = new StringBuilder();
        final StringBuilder builderName = new StringBuilder();
        // Joins ids with "-" and names with "," with no trailing separator: ids 12 and 34 with
        // names A and B give "12-34" and "A,B".
        for (int i = 0; i < arr.size(); i++) {
            LinkItem linkItem = arr.get(i);
            builderId.append(linkItem.getUserId());
            builderName.append(linkItem.getUserName());
            if (i != arr.size() - 1) {
                builderId.append("-");
                builderName.append(",");
            }
        }

        LinkItem linkItem = new LinkItem();
        linkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
        // Only a single recipient keeps an avatar; an empty avatar makes the forward dialog hide
        // its image.
        String avatarURL = arr.size() > 1 ? "" : arr.get(0).getAvatar();
        linkItem.setAvatar(avatarURL);
        linkItem.setUserId(builderId.toString());
        linkItem.setUserName(builderName.toString());

        // The flows are tried in this order, so forward wins over a picture share, which wins over
        // homework; the homework flow ignores linkItem and builds its own result.
        if (forward) {
            showForwardDialog(linkItem);
        } else if (pictureBundle != null) {
            startPictureActivity(linkItem, arr.size() > 1);
        } else if (workLinkItem != null) {
            homeworkActivity();
        } else {
            startChatActivity(linkItem, arr.size() > 1);
        }
    }

    private String getURLTAG() {
        // The mailbox check comes first, so a mailbox of 18 uses the mail list even when homework
        // context is set.
        if (mailBox == 18) {
            return "https://api.school-chat.example/api/GetMailTalkList.ashx";
        } else if (workLinkItem != null) {
            return "https://api.school-chat.example/api/GetHomeworkStudentList.ashx";
        }
        return "https://api.school-chat.example/api/GetTalkList_7_0.ashx";
    }

    private void requestChatLink() {
        PridazaHttpParams param = new PridazaHttpParams();
        param.put("Key", getKey());
        if (workLinkItem != null) {
            // Homework parameters go out only with homework context, matching the student list URL
            // that getURLTAG picks.
            param.put("ItemId", "" + itemID);
            param.put("Type", "" + itemType);
        }
        PridazaClient.get(this, getURLTAG(), param, new RequestInterface() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                chatLinkHttpSuccess(response);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Helper.toast(ChatLinkGroupActivity.this, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The refresh indicator is cleared here rather than in onSuccess or onFailure.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void chatLinkHttpSuccess(JSONObject object) {
        BaseList<LinkGroupItem> baseList = JxParse.getChatList(object);
        // dataList is replaced only when baseModel accepts the parsed response; otherwise the
        // shown list stays.
        if (ParseJSON.baseModel(ChatLinkGroupActivity.this, baseList)) {
            dataList.clear();
            ArrayList<LinkGroupItem> data = baseList.getList();
            dataList.addAll(data);
            mAdapter.notifyDataSetChanged();
            expandGroup();
            // 初始化给过来的值
            initDefaultValues();
            // The empty-list toast comes after the list is cleared and redrawn, so an empty
            // response also empties the screen.
            if (data.size() == 0) {
                Helper.toast(this, getString(R.string.no_content));
                return;
            }
        }
    }

    private void expandGroup() {
        // With more than three groups all are collapsed; with three or fewer all are expanded.
        if (dataList.size() > 3) {
            for (int i = 0; i < dataList.size(); i++) {
                listView.collapseGroup(i);
            }
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    private void showForwardDialog(final LinkItem linkItem) {
        int resId = R.string.jx_forward_alert;
        // Several recipients are told apart by the "-" that groupSendResult puts between ids,
        // which picks the plural alert text.
        if (linkItem.getUserId().contains("-")) {
            resId = R.string.jx_forwards_alert;
        }
        getForwardDialog(getString(resId), linkItem.getUserName(), linkItem.getAvatar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On confirm the combined item goes back to the caller as "ForwardItem" and the
                // picker closes.
                Intent intent = new Intent();
                intent.putExtra("ForwardItem", linkItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Opened for a result with START_CHAT so that a successful group chat can close this picker
     * too.
     */
    private void startChatActivity(LinkItem linkItem, boolean isGroup) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("FriendItem", linkItem);
        bundle.putBoolean("Group", isGroup);
        bundle.putInt("mailbox_principal", mailBox);
        IntentUtil.start_activity(this, ChatActivity.class, START_CHAT, bundle);
    }

    private void chatActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A "GroupSuccess" flag from ChatActivity makes this picker finish with RESULT_OK as
            // well, passing the outcome up to its own caller.
            boolean success = data.getBooleanExtra("GroupSuccess", false);
            if (success) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void homeworkActivity() {
        // The adapter's selected user ids drive the result, which is returned under the same
        // "homework_student" key used to pass the preselection in.
        ArrayList<String> parms = mAdapter.getLinkList();
        ArrayList<LinkItem> list = new ArrayList<LinkItem>();
        LinkGroupItem groupItem = new LinkGroupItem();
        // The labeled break leaves both loops at the first checked group whose size equals the
        // number of selected ids, returning that whole group. Otherwise the group id and name come
        // from the last group that holds a selected user.
        L: for (String s : parms) {
            for (int i = 0; i < dataList.size(); i++) {
                ArrayList<LinkItem> list2 = dataList.get(i).getLinkList();
                if (parms.size() == list2.size() && mAdapter.groupChecked(dataList.get(i))) {
                    groupItem.setId(dataList.get(i).getId());
                    groupItem.setClassName(dataList.get(i).getClassName());
                    list.clear();
                    list.addAll(list2);
                    break L;
                } else {
                    for (LinkItem l : list2) {
                        if (l.getUserId().equals(s)) {
                            groupItem.setId(dataList.get(i).getId());
                            groupItem.setClassName(dataList.get(i).getClassName());
                            list.add(l);
                        }
                    }
                }
            }
        }
        groupItem.setLinkList(list);
        Intent data = new Intent();
        data.putExtra("homework_student", groupItem);
        setResult(RESULT_OK, data);
        finish();
    }

    private void startPictureActivity(LinkItem linkItem, boolean isGroup) {
        // Finishes at once, so leaving the chat screen does not come back to this picker.
        ChatActivity.startSharePicture(ChatLinkGroupActivity.this, linkItem, isGroup, pictureBundle);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_CHAT:
                chatActivityResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Callers get RESULT_CANCELED when the user backs out.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests started with this activity as their context.
        PridazaClient.cancel(this);
    }

    /**
     * Builds and shows the forward confirmation dialog; the sure button dismisses it before
     * running sureL, while cancel and outside touches only dismiss it.
     */
    private void getForwardDialog(String title, String strObj, String avatar, final View.OnClickListener sureL) {

        final Dialog mDialog = new Dialog(this, R.style.myDialog);

        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_forward_alert, null);
        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar_view);
        // An empty avatar, as set for several recipients, hides the image.
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            NorvetraImageLoader.getInstance().load(this, avatar, avatarView);
        }

        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setText(title);

        TextView titleDescView = (TextView) view.findViewById(R.id.title_desc_view);
        titleDescView.setText(strObj);

        Button sure = (Button) view.findViewById(R.id.sure_btn);
        Button cancle = (Button) view.findViewById(R.id.clear_btn);

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                sureL.onClick(v);
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The dialog spans the display width minus 50dp, and its height fits the content.
        lp.width = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50.0f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        mDialog.show();
    }
}
