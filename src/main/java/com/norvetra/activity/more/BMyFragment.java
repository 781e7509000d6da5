/*
 * Builds the "me" tab: it shows the current person's nickname, user name and circular avatar, and
 * offers rows for the account, album, order-form web page, invite sharing and settings. Views are
 * found in initView, and main relies on them when it configures the rows, registers the notice
 * receiver, fills the data and attaches click listeners, in that order. The receiver refreshes the
 * header on account, avatar or nickname notices and raises the order-form unread mark on a
 * matching push message. That unread state is shared through the OrderFormMessage singleton's
 * count. onActivityResult reacts to what the settings screen returns.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.LogoActivity;
import com.norvetra.OrderFormMessage;
import com.norvetra.WebActivity;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.tabview.BasicItem;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.tabview.UITableView;
import com.pridaza.chs.R;

public class BMyFragment extends BaseFragment {
	/**
	 * SET_CODE tags the settings request; EXIT_CODE and LANGUAGE_CODE are the result codes that
	 * screen answers with, and CustomSetActivity sends MyFragment's constants, so these values
	 * must stay equal to those (32 and 33).
	 */
	private static final int SET_CODE = 31;
	public static final int EXIT_CODE = 32;
	public static final int LANGUAGE_CODE = 33;
	private ImageView photoView;
	private TextView userNameView;
	private UISingleView accountView;
	private UISingleView myOrderFormView;
	private UISingleView myFavoritesView;
	private UITableView containerView;
	private UISingleView moreAccountView;
	/**
	 * Registered in main and removed in onDestroy; the three profile actions all just rerun
	 * initData, and unknown actions are ignored.
	 */
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

		@Override
		public void onReceive(Intent intent) {
			if (intent.getAction().equals("norvetra.action.CHANGE_ACCOUNT")) {
				initData();
			} else if (intent.getAction().equals(
					"norvetra.action.UPDATE_USER_AVATAR")) {
				initData();
			} else if (intent.getAction().equals(
					"norvetra.action.UPDATE_USER_NICKNAME")) {
				initData();
			}else if (intent.getAction().equals("norvetra.action.PUSH_MESSAGE")) {
				// The extra defaults to 0 when absent, so a push without it leaves the unread mark
				// unchanged.
				int type=intent.getIntExtra("function_type", 0);
				// 16: 点歌单消息
				if(type==16){
					// Storing a positive count in the singleton keeps the mark on after later
					// initData calls, which derive it from count > 0.
					OrderFormMessage.getInstance().setMessageNum(1);
					myOrderFormView.setUnRead(true);
				}
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.bmore_me, container, false);
		photoView = (ImageView) mView.findViewById(R.id.my_photo_image);
		userNameView = (TextView) mView.findViewById(R.id.user_name);
		accountView = (UISingleView) mView.findViewById(R.id.my_account_view);
		myFavoritesView = (UISingleView) mView
				.findViewById(R.id.my_favorites_view);
		myOrderFormView= (UISingleView) mView.findViewById(R.id.my_order_form_view);
		containerView = (UITableView) mView.findViewById(R.id.container_view);
		moreAccountView = (UISingleView) mView
				.findViewById(R.id.more_account_view);
	}

	@Override
	protected void main() {
		accountView.setLeftDrawable(R.drawable.icon_my_account);
		moreAccountView.setLeftDrawable(R.drawable.icon_more_account);
		// The more-account and favorites rows stay hidden here even though their listeners are
		// still attached below.
		moreAccountView.setVisibility(View.GONE);
		myFavoritesView.setLeftDrawable(R.drawable.icon_my_album);
		myOrderFormView.setLeftDrawable(R.drawable.my_order_form);
		moreAccountView.setVisibility(View.GONE);
		myFavoritesView.setVisibility(View.GONE);
		BasicItem settingItem = new BasicItem(getString(R.string.setting_main));
		settingItem.setDrawable(R.drawable.icon_setting);
		BasicItem inviteItem = new BasicItem(
				getString(R.string.invite_friend_str));
		inviteItem.setDrawable(R.drawable.icon_invitation);
		// Insertion order fixes the click indices, invite 0 and settings 1, which the container
		// listener branches on; commit follows the adds.
		containerView.addBasicItem(inviteItem);
		containerView.addBasicItem(settingItem);
		containerView.commit();
		registerReceiver();
		initData();
		initListener();
	}

	/**
	 * Called from main and from every profile notice; the unread mark mirrors the shared count,
	 * for example 1 shows it and 0 hides it.
	 */
	private void initData() {
		userNameView.setText(getPerson().getNickName());
		String userName = getPerson().getUserName();
		accountView.setRightSubTitle(userName);
		NorvetraImageLoader.getInstance().loadAvatarCircular(getActivity(),
				application.getPerson().getAvatar(), photoView);
		if(OrderFormMessage.getInstance().getMessageNum()>0){
			myOrderFormView.setUnRead(true);
		}else{
			myOrderFormView.setUnRead(false);
		}
	}

	private void initListener() {
		// Tapping the photo header opens the person's own profile screen.
		mView.findViewById(R.id.me_photo_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.start_activity(getActivity(),
								MySelfActivity.class);
					}
				});
		//帐号管理
		accountView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(getActivity(),
						MyAccountActivity.class);
			}
		});
		//我的收藏
		myFavoritesView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(getActivity(),
						MyAlbumActivity.class);
			}
		});
		//我的点歌单
		myOrderFormView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int index) {
				// The page title, URL and flag travel to WebActivity in the bundle; after launch
				// both the row mark and the shared count are reset to 0 so they agree.
				Bundle bundle = new Bundle();
				String webUrl = String.format("https://api.appserver.example/api/MobilePage/Qrcodeorder.aspx",
						getKey(),0);
				bundle.putString("Title", getString(R.string.my_order_form));
				bundle.putString("UrlPath", webUrl);
				bundle.putBoolean("function", true);
				IntentUtil
						.start_activity(getActivity(), WebActivity.class, bundle);
				myOrderFormView.setUnRead(false);
				OrderFormMessage.getInstance().setMessageNum(0);
			}
		});
		containerView.setClickListener(new UITableView.ClickListener() {

			@Override
			public void onClick(int index) {
				// Index 0 is the invite item added first; any other index opens settings for a
				// result so onActivityResult receives SET_CODE.
				if (index == 0) {
					ShareUtil mShareUtil = new ShareUtil(getActivity());
					String logoUrl = AppConfigUtil
							.getAppLogoPath(getActivity());
					String content = AppConfigUtil
							.getInviteDesc(getActivity());
					String linkUrl = AppConfigUtil.getInviteUrl(getActivity());
					// The invite title is the invite_title template filled with the app name.
					String title=String.format(getString(R.string.invite_title), getString(R.string.app_name));
					// The share payload array is ordered logo, title, description, link.
					mShareUtil.share(getString(R.string.invite_friend_str),
							new String[] { logoUrl, title, content,
									linkUrl });
				} else {
					Intent intent = new Intent(getActivity(),
							CustomSetActivity.class);
					startActivityForResult(intent, SET_CODE);
				}
			}
		});
		moreAccountView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(getActivity(),
						AccountManagerActivity.class);
			}
		});
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("norvetra.action.CHANGE_ACCOUNT");
		filter.addAction("norvetra.action.UPDATE_USER_AVATAR");
		filter.addAction("norvetra.action.UPDATE_USER_NICKNAME");
		filter.addAction("norvetra.action.PUSH_MESSAGE");
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver,
				filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings request is handled: exit starts LogoActivity with first_start false
		// and closes the host, while language closes the host and restarts it with its own intent
		// so the UI is rebuilt.
		if (requestCode == SET_CODE) {
			if (resultCode == EXIT_CODE) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("first_start", false);
				IntentUtil.start_activity(getActivity(), LogoActivity.class,
						bundle);
				getActivity().finish();
			} else if (resultCode == LANGUAGE_CODE) {
				getActivity().finish();
				Intent intent = getActivity().getIntent();
				startActivity(intent);
			}
		}
	}
}
