/*
 * Shows the new-message entries passed in through the MESSAGE_INFO intent extra and opens the
 * related dynamic on tap. main copies the extra into listDatas and binds a NewMessageAdapter to
 * it. The click handler reads the same listDatas, so a tap maps its position to the message at
 * that index.
 */
package com.norvetra.friendcircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.friendcircle.model.DynamicMessage;
import com.norvetra.friendcircle.model.NewMessageAdapter;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * 
 * ClassName: NewMessageActivity   
 * Description: 新消息Activity
 *
 */
public class NewMessageActivity extends BaseActivity {
	
	public static final String MESSAGE_INFO = "message_info";
	
	private ListView mListView;
	private ArrayList<DynamicMessage> listDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_new_message);
		TopBar topBar = (TopBar)findViewById(R.id.new_message_topbar);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {}
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
		initListView();
	}
	
	private void initListView() {	
		mListView = (ListView) findViewById(R.id.pull_refresh_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DynamicMessage messageInfo = listDatas.get(position);
				Bundle bundle  = new Bundle();
				// The id becomes dynamicId in FriendCircleActivity; a non-zero value opens it in
				// single-dynamic mode with the add button hidden.
				bundle.putInt(FriendCircleActivity.DYNAMIC_ID, messageInfo.getId());
				IntentUtil.start_activity(NewMessageActivity.this, FriendCircleActivity.class, bundle);
			}
		});
	}

	@Override
	protected void main() {
		listDatas = new ArrayList<DynamicMessage>();
		
		// A missing extra leaves listDatas empty but non-null, so the adapter still gets a list to
		// show.
		ArrayList<DynamicMessage> dataList = (ArrayList<DynamicMessage>)getIntent().getSerializableExtra(MESSAGE_INFO);
		if(dataList != null) {
			listDatas.addAll(dataList);
		}
		NewMessageAdapter mAdapter = new NewMessageAdapter(this, listDatas);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

}
