/*
 * Shows the signed-in user's "me" menu as a recycler list whose rows come from MorePresenter over
 * HTTP and are cached per user name. Cached rows are served by getCacheList and written back in
 * onPause; a fresh request runs on refresh or after an account-change event. loadData adjusts rows
 * for one package, then fills the adapter and the empty view. Taps dispatch on each row's function
 * type to native screens, a share sheet or WebActivity. EventBus events set or clear per-row
 * badges and avatars; the settings screen's result can send the user to login or restart the host
 * activity.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norvetra.BaseMainActivity;
import com.norvetra.LogoActivity;
import com.norvetra.WebActivity;
import com.norvetra.activity.more.favorite.MyAlbumActivity;
import com.norvetra.activity.picturebook.StudyPictureCacheActivity;
import com.norvetra.base.app.BaseListFragment;
import com.norvetra.base.presenter.MorePresenter;
import com.norvetra.base.presenter.MoreView;
import com.norvetra.database.MainActivityCache;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment2 extends BaseListFragment<TableLineItem> implements MoreView{

	private MorePresenter presenter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		// Registration happens here and is undone only in onDestroy, so events reach this fragment
		// for its whole lifetime, even while paused.
		registerReceiver();
		presenter =new MorePresenter(this);
	}
	
	@Override
	public RecyclerView.ItemDecoration getDecoration() {
		DividerItemDecoration deItem = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
		deItem.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_list_divider_inset));
		return deItem;
	}

	@Override
	protected int getContentLayoutID() {
		return  R.layout.base_recytopbar_fragment;
	}

	@Override
	protected void initViewWidget() {
		super.initViewWidget();
		((TopBar) findViewId(R.id.recycler_top_bar)).setTitle(getString(R.string.myself_main));
	}

	@Override
	protected BaseRecyclerAdapter<TableLineItem> initAdapter( List<TableLineItem> list) {
		return new TableLineAdapter(getActivity(), list);
	}


	@Override
	public List getCacheList() {
		// Reads back the rows that onPause saved under the same user name, so each account sees
		// its own cached menu.
		return MainActivityCache.getMeList(getActivity(),getPerson().getUserName());
	}


	@Override
	public void onRefresh() {
		// Sends the same request as requestHttpData; results come back through loadData,
		// showEmptyView or loadError.
		presenter.requestHttp(getActivity(),getPerson(),getKey(),"https://api.learnapp.example/api/GetMeList.ashx");
	}
	

	@Override
	public void requestHttpData() {
	 presenter.requestHttp(getActivity(),getPerson(),getKey(),"https://api.learnapp.example/api/GetMeList.ashx");
	}


	@Override
	public void loadData(List<TableLineItem> list) {
		// The response can arrive after the fragment is detached, when getActivity is null; the
		// rows are then dropped.
		if (getActivity() == null) return;
		boolean isEmpty = false;
		//package-specific item settings
		if (getActivity().getPackageName().contains("bwqs")) {
			for (TableLineItem temp : list) {
				if (temp.getFunType() == 121) {
					temp.setClickable(false);
				}else if(temp.getFunType() == 127){
					String mobile = getPerson().getMobile();
					if (!TextUtils.isEmpty(mobile)) {
						temp.setTitleSub("关联手机号:"+getPerson().getMobile());
					}
					temp.setClickable(true);
				}else {
					temp.setClickable(true);
				}
			}
		}

		adapter.refreshDataList(list);

		// Emptiness is judged from the adapter after the refresh, so an empty response hides the
		// list and shows the empty view.
		if (adapter.getDataList().size() == 0) {
			isEmpty = true;
		}
		emptyViewVisiable(isEmpty);
		onComplete();
	}

	@Override
	public void showEmptyView() {
		onComplete();
	}

	@Override
	public void loadError(String mess) {
		onComplete();
		Helper.toast(getActivity(),mess);
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder holder, int position) {
		TableLineItem item = adapter.getItemByPosition(position);
		// Rows disabled in loadData ignore taps and keep their badge.
		if (!item.isClickable()) return;
		startActivity(item);
		// Clears the badge that onPushMessageMore set with setMessage(1); the whole list is
		// redrawn to show the change.
		item.setMessage(0);
		adapter.notifyDataSetChanged();
	}
	private void startActivity(TableLineItem item) {
		Bundle bundle = new Bundle();
		bundle.putString("Title", item.getTitle());
		// Removes any status-bar notification for this function before opening its screen.
		NoticeBarManager.instance().removeNotification(getActivity(),item.getFunType());
		switch (item.getFunType()){
			case 127://个人信息
				IntentUtil.start_activity(getActivity(), MySelfActivity.class);
				break;
			case 126://设置
				// Settings opens for a result under SET_CODE so that onActivityResult can react to
				// logout or a language change.
				start_activity(SET_CODE,SetActivity.class);
				break;
			case 123://课本绘本本地缓存
				IntentUtil.start_activity(getActivity(), StudyPictureCacheActivity.class);
				break;
			case 124: //作品集
				IntentUtil.start_activity(getActivity(), MyAlbumActivity.class);
				break;
			case 121://我的账户
				IntentUtil.start_activity(getActivity(), MyAccountActivity.class);
				break;
			case 122://宝宝管理
				IntentUtil.start_activity(getActivity(), AccountManagerActivity.class);
				break;
			case 125://邀请好友
				ShareUtil shareUtil = new ShareUtil(getActivity());
				String https_picURL = AppConfigUtil.getAppLogoPath(getActivity());
				String invite_description = AppConfigUtil.getInviteDesc(getActivity());
				String invite_url = AppConfigUtil.getInviteUrl(getActivity());
				String invite_title=String.format(getString(R.string.invite_title),getString(R.string.app_name));
				shareUtil.share(getString(R.string.invite_friend_str),new String[]{https_picURL,invite_title,invite_description,invite_url});
				break;
			case 16:
				bundle.putString("Title", item.getTitle());
				bundle.putString("UrlPath", item.getWebUrl());
				bundle.putBoolean("function", true);
				IntentUtil.start_activity(getActivity(), WebActivity.class, bundle);
				break;
			// Any function type not listed opens the row's URL in WebActivity with function set to
			// false; type 16 does the same but passes true.
			default:
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("UrlPath", item.getWebUrl());
				intent.putExtra("Title", item.getTitle());
				intent.putExtra("function", false);
				startActivity(intent);
				break;
		}
	}


	/**
	 * Request code for the settings screen; EXIT_CODE and LANGUAGE_CODE are the result codes that
	 * screen may return.
	 */
	private static final int SET_CODE = 31;
	public static final int EXIT_CODE = 32;
	public static final int LANGUAGE_CODE = 33;

	private void start_activity(int code,Class<?> clazz) {
		Intent intent = new Intent(getActivity(),clazz);
		startActivityForResult(intent, code);
	}

	private void registerReceiver(){
		EventBus.getDefault().register(this);
	}

	//个人信息页面返回 账户页面无个人昵称信息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPushEventAccount(PushNoticeEvent event) {
		// Action 2 empties the list and reloads it from the server; action 3, which MySelfActivity
		// posts after an avatar upload, refreshes only the avatar on the function 127 row.
		if (event.actionType == 2) {//宝宝变换
			adapter.clear();
			requestHttpData();
			Helper.log("----->onPushEventAccount More "+event.actionType);
		}else if (event.actionType == 3) {//更新个人信息
			for (TableLineItem item :adapter.getDataList()){
				if (item.getFunType() == 127) {
					item.setIconUrl(getPerson().getAvatar());
					adapter.notifyDataSetChanged();
					Helper.log("----->onPushEventAccount More "+event.actionType);
					break;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPushMessageMore(PushMessage event) {
		int funType = event.getFunctionID();
		int tabId = event.getTabID();
		String title = event.getTitle();
		Helper.log("JPush-onPushMessage My-funType1:"+funType+"， tabId："+tabId+"，"+" title:"+title);
		// Pushes meant for other main tabs are ignored; a matching push badges the first row with
		// the same function type.
		if(tabId != BaseMainActivity.SELECT_INDEX.MORE.ordinal()) return;
		Helper.log("JPush-onPushMessage My-funType2:"+funType+"， tabId："+tabId+"，"+" title:"+title);
		for (TableLineItem item :adapter.getDataList()){
			if (item.getFunType() == funType) {
				item.setMessage(1);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves a new list holding the adapter's current rows, badges included, so the next
		// getCacheList shows the last state.
		List<TableLineItem> datas =new ArrayList<>();
		datas.addAll(adapter.getDataList());
		MainActivityCache.saveMeLocal(getActivity(),getPerson().getUserName(),datas);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode ==SET_CODE){
			// On EXIT_CODE, opens LogoActivity with first_start false and closes the host
			// activity.
			if (resultCode == EXIT_CODE) {
				//调到登录界面
				Bundle bundle = new Bundle();
				bundle.putBoolean("first_start", false);
				IntentUtil.start_activity(getActivity(), LogoActivity.class, bundle);
				getActivity().finish();
			}else if (resultCode == LANGUAGE_CODE) {
				// On LANGUAGE_CODE, the host activity finishes and is started again with its own
				// intent so that its views are rebuilt.
				getActivity().finish();
				Intent in = getActivity().getIntent();
				startActivity(in);
			}
		}
	}


}
