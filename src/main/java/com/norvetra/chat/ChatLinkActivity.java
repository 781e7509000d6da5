/*
 * Shows the signed-in user's chat contacts, grouped, in an expandable list. The list comes from
 * the server when online and from a local cache when offline. The mailbox id from the launching
 * intent decides the request URL, whether the group-send button is labelled, and the names used
 * for the contact database and the list cache. main() must run before startLoadAnimation() or any
 * refresh, because those use chatList and mAdapter. onPause writes the current list back to the
 * cache.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatLinkAdapter;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 聊天联系人列表
 */
public class ChatLinkActivity extends BaseActivity {
	/**
	 * Request codes let onActivityResult tell a return from group sending apart from a return from
	 * a single chat.
	 */
	private static final int START_GROUP_LINK = 100;
	private static final int START_CHAT = 101;

	private CustomRefreshLayout refreshLayout;
	private ExpandableListView listView;
	private ChatLinkAdapter mAdapter;
	private ArrayList<LinkGroupItem> chatList;
	private String mySelfId;
	/**
	 * 联系人数据库
	 */
	private ChatCache chatCache;
	/**
	 * 记录打开人的邮箱
	 */
	private int mailBox = -1;// 默认传空值，方便判断

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_link);
		// Gives -1 when the extra is missing; the value 18 switches both the URL and the top-bar
		// button.
		mailBox = getIntent().getIntExtra(
				"mailbox_principal", -1);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.chat_link_topbar);
		// 支持自定义标题
		String title = getIntent().getStringExtra("Title");
		if (title == null) {
			title = getString(R.string.jx_interaction);
		}
		topBar.setTitle(title);
		// 邮箱18不显示群发按钮
		if (mailBox != 18) {
			// Only mailboxes other than 18 get the group-send label, though the right-button
			// listener is still set.
			topBar.setRightBtnText(R.string.jx_group_send);
		}
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				startGroupSendActivity();
			}

			@Override
			public void leftBtnClick() {
				ChatLinkActivity.this.finish();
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
		listView = (ExpandableListView) findViewById(R.id.chat_link_lv);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions index chatList directly because the adapter was built over this same
				// list object.
				LinkItem linkItem = chatList.get(groupPosition).getLinkList()
						.get(childPosition);
				startChatActivity(linkItem);
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mailbox_principal", mailBox);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the saved value replaces the intent value for later requests and
		// cache names.
		mailBox = savedInstanceState.getInt(
				"mailbox_principal", -1);// 默认传空值，方便判断
	}

	@Override
	protected void main() {
		mySelfId = getPerson().getId();
		// The adapter keeps this instance, so later updates clear and refill it in place, then
		// notify, instead of reassigning it.
		chatList = new ArrayList<LinkGroupItem>();
		// The contact database is named from the user id, while the list cache uses the user name.
		String formatDatabaseName = Helper.formatDatabaseName(mailBox,
				mySelfId);
		chatCache = new ChatCache(this, formatDatabaseName);
		mAdapter = new ChatLinkAdapter(this, chatList, chatCache, mySelfId);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
	}

	@Override
	protected void startLoadAnimation() {
		// Loads only when nothing is shown and no refresh is running, so coming back to a filled
		// list does not reload it.
		if (chatList.size() == 0) {
			if (!refreshLayout.isRefreshing()) {
				if (Helper.isNetworkOnline(ChatLinkActivity.this)) {
					refreshLayout.setRefreshing(true);
					requestChatLink();
				} else {
					// Uses the same user-name key that onPause saves under, so the offline view
					// shows the last list that was saved.
					ArrayList<LinkGroupItem> linkGroupitemList = MainActivityCache
							.getChatList(ChatLinkActivity.this,
									Helper.formatDatabaseName(mailBox,
											getPerson().getUserName()));
					chatList.addAll(linkGroupitemList);
					mAdapter.notifyDataSetChanged();
					expandGroup();
				}
			}
		}
	}

	private void requestChatLink() {
		String URL = getURLTAG();
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key", getKey());
		PridazaClient.get(this, URL, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject obj) {
				super.onSuccess(statusCode, obj);
				chatLinkHttpSuccess(obj);
			}

			@Override
			public void onFailure(String error_msg) {
				super.onFailure(error_msg);
				Helper.toast(ChatLinkActivity.this, error_msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the spinner that was started here or by pull-to-refresh.
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void chatLinkHttpSuccess(JSONObject obj) {
		BaseList<LinkGroupItem> baseList = JxParse.getChatList(obj);

		// The list is replaced only when baseModel accepts the response; otherwise the old rows
		// stay.
		if (ParseJSON.baseModel(this, baseList)) {
			chatList.clear();
			ArrayList<LinkGroupItem> list = baseList.getList();
			chatList.addAll(list);
			mAdapter.notifyDataSetChanged();
			expandGroup();
			// An empty server result still clears the list before the no-content toast.
			if (list.size() == 0) {
				Helper.toast(ChatLinkActivity.this,
						getString(R.string.no_content));
			}
		}
	}

	/**
	 * 超过三个，就不要一次展开全部了
	 */
	private void expandGroup() {
		// For example, 4 groups all collapse, while 3 groups all expand.
		if (chatList.size() > 3) {
			for (int i = 0; i < chatList.size(); i++) {
				listView.collapseGroup(i);
			}
		} else {
			for (int i = 0; i < chatList.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	private void startGroupSendActivity() {
		Bundle b = new Bundle();
		// Passes the whole grouped list so the next screen can pick recipients from it.
		b.putParcelableArrayList("FriendList", chatList);
		b.putInt("mailbox_principal", mailBox);
		IntentUtil.start_activity(this, ChatLinkGroupActivity.class,
				START_GROUP_LINK, b);

	}

	private void startChatActivity(LinkItem linkItem) {
		Bundle b = new Bundle();
		b.putParcelable("FriendItem", linkItem);
		b.putBoolean("Group", false);
		b.putInt("mailbox_principal", mailBox);
		IntentUtil.start_activity(this, ChatActivity.class, START_CHAT, b);
	}

	/**
	 * 回来的有2种，群发和单聊
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case START_GROUP_LINK:
			// Group sending refreshes only on RESULT_OK, while a chat return refreshes for any
			// result code, so the adapter can show changes read from chatCache.
			if (resultCode == Activity.RESULT_OK) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case START_CHAT:
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves on every pause, even when the list is empty, which overwrites the earlier cache.
		MainActivityCache.saveChatLocal(ChatLinkActivity.this,
				Helper.formatDatabaseName(mailBox, getPerson().getUserName()),
				chatList);
	}

	private String getURLTAG() {
		String URL;
		if (mailBox == 18) {
			URL = "https://api.schoolchat.example/api/GetMailTalkList.ashx";
		} else {
			URL = "https://api.schoolchat.example/api/GetTalkList_7_0.ashx";
		}
		return URL;
	}

	@Override
	protected void onDestroy() {
		// Closes the contact database that the adapter reads before the activity is torn down.
		chatCache.close();
		super.onDestroy();
	}
}
