/*
 * Hosts the class-circle feed fragment and the menus around it. onCreate reads the user id, title
 * and dynamic id from the intent, configures the top bar from them, then creates the
 * WndGroupDynamic fragment with the same three values; getBundleDatas must therefore run before
 * both. A class picked from the title menu is kept in classid, pushed to the fragment as a filter
 * and forwarded to whichever editor the add button opens. A dynamic returned by an editor is
 * handed straight to the fragment.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class FriendCircleActivity extends BaseFragmentActivity {
	
	public static final String USER_ID = "user_id";
	public static final String TITLE = "Title";
	public static final String DYNAMIC_ID = "dynamic_id";
	public static final String DYNAMIC_LIFO = "com.pridaza.dynamic.FriendCircleActivity";

	private static final int REQUEST_CREATE_DYNAMIC = 101;
	
	private WndGroupDynamic mWndGroupDynamic;
	private TopBar mTopBar;
	private String mTitle;
	private int userId;
	private int dynamicId;
	private String classid;  //为了创建动态的时候用到，所以要先赋值


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_friend_cricle_activity);
		getBundleDatas();
		initTopBar();
		startFragment();
	}

	/**
	 * Missing extras leave userId and dynamicId at 0 and mTitle null, which selects the class-feed
	 * mode in initTopBar.
	 */
	private void getBundleDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getInt(USER_ID,0);
			mTitle = bundle.getString(TITLE);
			dynamicId = bundle.getInt(DYNAMIC_ID);
		}
	}
	
	private void initTopBar() {
		mTopBar = (TopBar)findViewById(R.id.friend_cricle_topbar);
		mTopBar.setRightBackground(R.drawable.navigationbar_add);
		// A non-zero dynamicId shows a single dynamic, and a positive userId shows one user's
		// dynamics. In both cases the add button is hidden and no class menu is attached, so only
		// the plain feed can post or switch class.
		if(dynamicId != 0){
			//通过动态id进界面
			mTopBar.setTitle(getString(R.string.jx_details));
			mTopBar.setRightVisible(false);
		}else{
			if(userId > 0){
				mTopBar.setTitle(mTitle);
				mTopBar.setRightVisible(false);
			}else{
				initChangeClassMenu();
				if(!TextUtils.isEmpty(mTitle)) {
					mTopBar.setTitle(mTitle);
				}
			}
		}
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				showSelectDialog();
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initChangeClassMenu() {
		mTopBar.getTitleView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenuDialog();
			}
		});

	}
	private String[] classValues;
	private String[] classNames;
	/**
	 * Entry 0 is the all-classes choice with an empty id. With two classes, both arrays get three
	 * entries, and indices 1 and 2 hold the classes in list order. With one class or none, the
	 * menu does not open.
	 */
	private void showMenuDialog() {
		ArrayList<ClassItem> classList = getPerson().getClassList();
		if(classList.size() <= 1){
			return ;
		}
		classValues = new String[classList.size() + 1];
		classNames = new String[classList.size() + 1];
		classValues[0] = "";
		classNames[0] = getString(R.string.select_all_class_str);
		int i = 0; 
		for (ClassItem classItem : classList) {
			i++;
			classValues[i] = classItem.getId();
			classNames[i] = classItem.getName();
		}
		DialogUtil.showListDialog(this, "", classNames, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing the all-classes entry restores the title from the intent and stores an
				// empty classid, so the editors get no classid extra.
				if(TextUtils.isEmpty(classValues[position])) {
					mTopBar.setTitle(mTitle);
				}else {
					mTopBar.setTitle(classNames[position]);
				}
				classid = classValues[position];
				mWndGroupDynamic.loadDynamicForClass(classValues[position]);
			}
		});
	}

	private void startFragment() {
		mWndGroupDynamic = WndGroupDynamic.getInstance(mTitle,userId,dynamicId);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.friend_cricle_content, mWndGroupDynamic);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	private void showSelectDialog() {
		DialogUtil.showListDialog(this, "", getResources().getStringArray(R.array.add_dynamic_title),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions follow the order of R.array.add_dynamic_title: 0 is image and
						// text, 1 is video, and anything else is text only.
						if(position == 0) {
							startImageAndText();
						} else if(position == 1) {
							startVideo();
						} else{
							startText();
						}
					}
				});
	}
	
	private void startImageAndText() {
		Bundle bundle = new Bundle();
		if(!TextUtils.isEmpty(classid)) {
			bundle.putString("classid", classid);//为了创建动态的临时去路
		}
		IntentUtil.start_activity(this, WndGroupDynamicEditor.class, REQUEST_CREATE_DYNAMIC,bundle);
	}
	
	private void startVideo() {
		Bundle bundle = new Bundle();
		if(!TextUtils.isEmpty(classid)) {
			bundle.putString("classid", classid);//为了创建动态的临时去路
		}
		IntentUtil.start_activity(this, WndGroupDynamicVideoEditor.class,REQUEST_CREATE_DYNAMIC,bundle);
	}
	
	private void startText() {
		Bundle bundle = new Bundle();
		if(!TextUtils.isEmpty(classid)) {
			bundle.putString("classid", classid);//为了创建动态的临时去路
		}
		IntentUtil.start_activity(this, WndGroupDynamicTextEditor.class, REQUEST_CREATE_DYNAMIC,bundle);
	}

	@Override
	protected void startLoadAnimation() {
		// Delegates to the fragment created in startFragment during onCreate.
		mWndGroupDynamic.startLoadAnimation();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three editors are started with REQUEST_CREATE_DYNAMIC, so this one branch handles
		// posts of every kind. The new DynamicItem is read from the DYNAMIC_LIFO extra.
		if(requestCode == REQUEST_CREATE_DYNAMIC && resultCode == RESULT_OK){
			DynamicItem mDynamicItem = data.getParcelableExtra(DYNAMIC_LIFO);
			mWndGroupDynamic.addDynamic(mDynamicItem);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the fragment transaction placed on the back stack in
		// startFragment is never popped; back always closes the activity with RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	

	
	
}
