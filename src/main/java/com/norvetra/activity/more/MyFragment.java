/*
 * Builds a "me" tab like the order-form variant, but without the order-form row or push-message
 * handling, with the favorites and more-account rows left visible, and with settings opening
 * SetActivity. initView finds the views; main sets icons and fills the list, then registers the
 * notice receiver, loads the header data and wires clicks. The receiver reloads the header on
 * account, avatar or nickname notices. onActivityResult handles the settings result: exit restarts
 * at the logo screen and a language change restarts the host activity.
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

public class MyFragment extends BaseFragment {
	/**
	 * EXIT_CODE and LANGUAGE_CODE are what CustomSetActivity passes to setResult, so changing them
	 * changes that exchange.
	 */
	private static final int SET_CODE = 31;
	public static final int EXIT_CODE = 32;
	public static final int LANGUAGE_CODE = 33;
	private ImageView photoView;
	private TextView userNameView;
	private UISingleView accountView;
	private UISingleView myFavoritesView;
	private UITableView containerView;
	private UISingleView moreAccountView;
	/**
	 * Each of the three handled actions reruns initData; any other action is ignored.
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
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.more_me, container, false);
		photoView = (ImageView) mView.findViewById(R.id.my_photo_image);
		userNameView = (TextView) mView.findViewById(R.id.user_name);
		accountView = (UISingleView) mView.findViewById(R.id.my_account_view);
		myFavoritesView = (UISingleView) mView
				.findViewById(R.id.my_favorites_view);
		containerView = (UITableView) mView.findViewById(R.id.container_view);
		moreAccountView = (UISingleView) mView
				.findViewById(R.id.more_account_view);
	}

	@Override
	protected void main() {
		accountView.setLeftDrawable(R.drawable.icon_my_account);
		moreAccountView.setLeftDrawable(R.drawable.icon_more_account);
		myFavoritesView.setLeftDrawable(R.drawable.icon_my_album);
		BasicItem settingItem = new BasicItem(getString(R.string.setting_main));
		settingItem.setDrawable(R.drawable.icon_setting);
		BasicItem inviteItem = new BasicItem(
				getString(R.string.invite_friend_str));
		inviteItem.setDrawable(R.drawable.icon_invitation);
		// The add order gives invite index 0 and settings index 1, which the click listener relies
		// on.
		containerView.addBasicItem(inviteItem);
		containerView.addBasicItem(settingItem);
		containerView.commit();
		registerReceiver();
		initData();
		initListener();
	}

	/**
	 * Loads the nickname and user name from getPerson() and the avatar from
	 * application.getPerson() into the header.
	 */
	private void initData() {
		userNameView.setText(getPerson().getNickName());
		String userName = getPerson().getUserName();
		accountView.setRightSubTitle(userName);
		NorvetraImageLoader.getInstance().loadAvatarCircular(getActivity(),
				application.getPerson().getAvatar(), photoView);
	}

	private void initListener() {
		mView.findViewById(R.id.me_photo_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.start_activity(getActivity(),
								MySelfActivity.class);
					}
				});
		accountView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(getActivity(),
						MyAccountActivity.class);
			}
		});
		myFavoritesView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(getActivity(),
						MyAlbumActivity.class);
			}
		});
		containerView.setClickListener(new UITableView.ClickListener() {

			@Override
			public void onClick(int index) {
				// Index 0 shares the invite; any other index opens settings for a result.
				if (index == 0) {
					ShareUtil mShareUtil = new ShareUtil(getActivity());
					String logoUrl = AppConfigUtil
							.getAppLogoPath(getActivity());
					String content = AppConfigUtil
							.getInviteDesc(getActivity());
					String linkUrl = AppConfigUtil.getInviteUrl(getActivity());
					String title=String.format(getString(R.string.invite_title), getString(R.string.app_name));
					mShareUtil.share(getString(R.string.invite_friend_str),
							new String[] { logoUrl, title, content,
									linkUrl });
				} else {
					Intent intent = new Intent(getActivity(),
							SetActivity.class);
					// Started for a result so that the exit and language answers arrive in
					// onActivityResult under SET_CODE.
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
		// Only the three profile actions are subscribed, so push messages never reach this
		// receiver.
		IntentFilter filter = new IntentFilter("norvetra.action.CHANGE_ACCOUNT");
		filter.addAction("norvetra.action.UPDATE_USER_AVATAR");
		filter.addAction("norvetra.action.UPDATE_USER_NICKNAME");
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver,
				filter);
	}

	@Override
	public void onDestroy() {
		// Unregistering here balances the registration made in main.
		super.onDestroy();
		// 注销广播接收器
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Exit opens LogoActivity with first_start false and finishes the host; language finishes
		// and restarts the host with its original intent.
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
