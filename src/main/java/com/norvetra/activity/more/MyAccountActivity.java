/*
 * Shows the current username and links to the password-change and account-manager screens. The
 * account-manager row is hidden in initView, although main still gives it a click listener. When
 * AccountManagerActivity returns RESULT_OK under CHANGE_ACCOUNT_CODE, this screen closes too. That
 * screen returns RESULT_OK after an account switch or add.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class MyAccountActivity extends BaseActivity {

	private UISingleView changePassowrdView;
	private UISingleView accountManagerView;
	/**
	 * Request code for AccountManagerActivity, matched in onActivityResult.
	 */
	private static final int CHANGE_ACCOUNT_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_account);
		initTopBar();
		initView();
	}

	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.more_account_topbar);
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
	private void initView(){
		UISingleView myAccountView = (UISingleView) findViewById(R.id.my_account_view);
		changePassowrdView = (UISingleView) findViewById(R.id.update_passowrd_view);
		accountManagerView = (UISingleView) findViewById(R.id.more_account_view);
		accountManagerView.setVisibility(View.GONE);
		myAccountView.haveChild(false);
		// Shows the username of the current person from BaseActivity.getPerson().
		myAccountView.setRightSubTitle(getPerson().getUserName());
		// For the com.pridaza.bwqs package the password row is hidden. The account row then stands
		// alone, so it gets the single-item background.
		if(getPackageName().equals("com.pridaza.bwqs")){
			changePassowrdView.setVisibility(View.GONE);
			myAccountView.setBackgroundResource(R.drawable.table_item_bg_single);
		}
	}
	@Override
	protected void main() {
		// This listener is set even though initView hides the row.
		accountManagerView.setClickListener(new UISingleView.ClickListener() {
			
			@Override
			public void onClick(int position) {
				IntentUtil.start_activity(MyAccountActivity.this, AccountManagerActivity.class, CHANGE_ACCOUNT_CODE);
			}
		});
		changePassowrdView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int position) {
				// Started without a request code, so no result from this screen is handled here.
				IntentUtil.start_activity(MyAccountActivity.this, UpdatePWDActivity.class);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an account switch, this screen still shows the previous username, so it closes as
		// well.
		if(requestCode == CHANGE_ACCOUNT_CODE && resultCode == RESULT_OK){
			finish();
		}
	}
}
