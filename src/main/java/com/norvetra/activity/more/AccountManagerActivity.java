/*
 * Lists the saved accounts from LoginCache that have a stored password. Tapping one switches to
 * it, long-pressing deletes it, and the add view opens the login screen with request code
 * ADD_ACCOUNT. The current user's account can be neither switched to nor deleted. A successful
 * switch and a successful add both end in changeSuccess. It stops music through a broadcast, posts
 * PushNoticeEvent(2), stops VideoUploadService and finishes with RESULT_OK. The list listeners
 * index into datas, which main() creates together with the adapter.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.activity.more.model.AccountManagerAdapter;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AccountManagerActivity extends BaseActivity  {
	/**
	 * Request code for the add-account login screen, matched in onActivityResult.
	 */
	private static final int ADD_ACCOUNT = 101;
	private ArrayList<UserInfo> datas;
	private AccountManagerAdapter mAdapter;
	private NonScrollableListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_account_manager);
		mListView = (NonScrollableListView) findViewById(R.id.account_manager_listview);
		initTopBar();
		initListener();
	}
	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.account_manager_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {

			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}
	
	@Override
	protected void main() {
		datas = new ArrayList<UserInfo>();
		mAdapter = new AccountManagerAdapter(this, datas);
		mListView.setAdapter(mAdapter);
		loadLocalUser();
	}
	private void loadLocalUser(){
		// Clearing first keeps a reload from duplicating entries.
		datas.clear();
		LoginCache mCache = new LoginCache(this);
		ArrayList<UserInfo> accounts = mCache.getAll();
		// Each cache use opens its own LoginCache and closes it right after, as the delete path
		// also does.
		mCache.close();
		for(UserInfo userInfo : accounts){
			// Accounts without a saved password are left out, because switching needs both
			// username and password.
			if(!TextUtils.isEmpty(userInfo.getPassword())){
				datas.add(userInfo);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	private void initListener(){
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteAccountDialog(position);
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo userInfo = datas.get(position);
				// Tapping the current account does nothing.
				if(!getPerson().getUserName().equals(userInfo.getUserName())){
					login(userInfo.getUserName(), userInfo.getPassword());
				}
			}
		});
		findViewById(R.id.add_account_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginHelper.startLogin(AccountManagerActivity.this,ADD_ACCOUNT, true);
			}
		});
	}
	private void deleteAccountDialog(final int position){
		UserInfo userInfo = datas.get(position);
		// The current account is not deletable, so no confirmation dialog is shown for it.
		if(getPerson().getUserName().equals(userInfo.getUserName())){
			return;
		}
		
		DialogUtil.showSimpleDialog(this, getString(R.string.del_account_str), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the position captured when the dialog opened. The entry is removed from the
				// list and adapter before it is deleted from the cache.
				UserInfo userInfo = datas.get(position);
				datas.remove(position);
				mAdapter.notifyDataSetChanged();
				LoginCache mCache = new LoginCache(AccountManagerActivity.this);
				mCache.deleteUser(userInfo);
				mCache.close();
			}
		});
	}
	/**
	 * 重新登录
	 */
	private void login(String account, String passwrod){
		// Both callbacks below dismiss this dialog before acting.
		showCustomDialog(getString(R.string.change_accounting_str));
		
		LoginHelper.requestLoginServer(getApplication(), account, passwrod, new LoginHelper.LoginListener() {
			
			@Override
			public void onSuccess(LoginModel mLoginModel) {
				removeCustomDialog();
				changeSuccess();
			}
			
			@Override
			public void onError(String errorMsg) {
				removeCustomDialog();
				Helper.toast(getApplicationContext(),errorMsg);
			}
		});
	}
	private void changeSuccess() {
		//停止音乐，删除播放列表
		Intent intent = new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
		sendBroadcast(intent);
		//使用EventBus发布消息，通知在其它界面注册的登录状态更改
		EventBus.getDefault().post(new PushNoticeEvent(2));
		// 停止视频上传服务
		stopService(new Intent(this, VideoUploadService.class));
		// MyAccountActivity checks for RESULT_OK and closes as well.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_ACCOUNT && resultCode == RESULT_OK) {
			changeSuccess();
		}
	}
	
	
}
