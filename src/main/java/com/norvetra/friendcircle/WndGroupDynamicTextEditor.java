/*
 * Screen for writing a text post, choosing which of the user's classes may see it, and saving it
 * to the local friend cache. onCreate restores the draft text and wires the list, select-all,
 * text-field touch and top-bar handlers. main loads the class list from getPerson(), selects every
 * class and hides the picker when the list is empty. Publishing builds a comma-separated list of
 * the selected class ids and checks the input. It then fills in the item from getDynamicItem,
 * stores it through FriendCache and returns it to the caller as the activity result.
 * getDynamicItem, getDynamicType and giveUpContext are protected hooks that subclasses override
 * for other post types.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.SelectClassAdapter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class WndGroupDynamicTextEditor extends BaseActivity {
	private NonScrollableListView listView;
	private EditText contentTxt;
	private SelectClassAdapter classAdapter;
	private ArrayList<ClassItem> classListData;
	private ImageView checkBox;
	private TextView checkTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_create_text);
		listView = (NonScrollableListView) findViewById(R.id.class_listview);
		contentTxt = (EditText) findViewById(R.id.write_edittext);
		// The draft comes back under the same "DynamicText" key that onSaveInstanceState writes,
		// so typed text survives recreation.
		if (savedInstanceState != null) {
			String text = savedInstanceState.getString("DynamicText");
			contentTxt.setText(text);
		}
		initViewListener();
		initTopBar();
	}

	@Override
	protected void main() {
		// resetSelectBtnState needs checkBox and checkTV from initViewListener and classAdapter
		// from here, so it can only run once both have run.
		classListData = getPerson().getClassList();
		classAdapter = new SelectClassAdapter(classListData);
		String classid = getIntent().getStringExtra("classid");
		if (!TextUtils.isEmpty(classid)) {
			classAdapter.addClassId(classid);
		}
		listView.setAdapter(classAdapter);
		classAdapter.selectAll();
		classAdapter.notifyDataSetChanged();
		resetSelectBtnState();

		// With no classes, the list and its section are both hidden, and createDynamic then skips
		// the selection check because classSize is 0.
		listView.setVisibility(classListData.size() == 0 ? View.GONE
				: View.VISIBLE);
		findViewById(R.id.select_class_layout).setVisibility(
				classListData.size() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DynamicText", contentTxt.getText().toString());
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.create_dynamic_topbar);
		topBar.setRightBtnText(R.string.release_str);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				createDynamic();
			}
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initViewListener() {
		checkBox = (ImageView) findViewById(R.id.select_all_btn);
		checkTV = (TextView) findViewById(R.id.select_all_tv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Clicking a row toggles that class's id in the adapter's selection, then
				// refreshes the select-all label and the row check marks.
				ClassItem item = classListData.get(position);
				if (classAdapter.getClassIds().contains(item.getId())) {
					classAdapter.removeClassId(item.getId());
				} else {
					classAdapter.addClassId(item.getId());
				}
				resetSelectBtnState();
				classAdapter.notifyDataSetChanged();
			}
		});

		// Keep the parent from stealing scroll gestures while the text field is touched
		contentTxt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the EditText still handles it
				// normally for cursor placement and its own scrolling.
				return false;
			}
		});

		findViewById(R.id.select_all_layout).setOnClickListener(
				selectAllListener);
	}

	/**
	 * If every class is already selected, one click clears the selection; otherwise it selects
	 * all. For example, with 3 classes and 2 selected, a click selects all 3.
	 */
	View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (classAdapter.getSelectCount() == classListData.size()) {
				classAdapter.removeAll();
			} else {
				classAdapter.selectAll();
			}
			resetSelectBtnState();
			classAdapter.notifyDataSetChanged();
		}
	};

	private void resetSelectBtnState() {
		// The label offers "select all" while fewer classes are selected than exist. With zero
		// classes, 0 < 0 is false, so it shows the cancel state.
		if (classAdapter.getSelectCount() < classListData.size()) {
			checkBox.setImageResource(R.drawable.checkbox_normal);
			checkTV.setText(R.string.select_all);
		} else {
			checkBox.setImageResource(R.drawable.checkbox_select);
			checkTV.setText(R.string.select_all_cancel);
		}
	}

	private void createDynamic() {
		// Each selected id is followed by a comma, so ids A and B give "A,B,", and the trailing
		// comma is removed below to give "A,B".
		StringBuilder builder = new StringBuilder();
		int classSize = classListData.size();
		ArrayList<String> ids = classAdapter.getClassIds();
		for (String id : ids) {
			builder.append(id).append(",");
		}

		// When the user has at least one class, an empty selection is refused with a toast. Past
		// that check ids is non-empty, so the builder ends in a comma that can be deleted.
		if (classSize >= 1) {
			if (ids.size() == 0) {
				Helper.toast(this, getString(R.string.select_class_alert));
				return;
			}
			builder.deleteCharAt(builder.length() - 1);
		}

		// Only TEXT posts require text, so subclasses with another type can publish with an empty
		// body.
		String content = Helper.formatSendMessage(contentTxt.getText()
				.toString().trim());
		if (TextUtils.isEmpty(content) && getDynamicType() == DynamicType.TEXT) {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return;
		}

		String createTime = Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		DynamicItem dynamicItem = getDynamicItem();
		// A null item means the hook rejected the input and has shown its own message, so nothing
		// is stored and the screen stays open.
		if (dynamicItem == null) {
			return;
		}
		// The person id string is parsed as an integer, and a non-numeric id throws
		// NumberFormatException here.
		dynamicItem.setUserID(Integer.valueOf(getPerson().getId()));
		dynamicItem.setNickName(getPerson().getNickName());
		dynamicItem.setCreateLocation("");
		dynamicItem.setContent(content);
		dynamicItem.setCreateTime(createTime);
		dynamicItem.setVisibleRange(builder.toString());

		// The new post takes its id from the cache's getMinDynamicId before it is added. The cache
		// is closed once the insert is done.
		FriendCache friendCache = new FriendCache(this, getPerson().getId());
		dynamicItem.setDynamicID(friendCache.getMinDynamicId());
		friendCache.addDynamic(dynamicItem);
		friendCache.close();

		// The caller receives the finished DynamicItem as a parcelable extra under this key,
		// together with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("com.pridaza.dynamic.FriendCircleActivity", dynamicItem);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected DynamicItem getDynamicItem() {
		DynamicItem item = new DynamicItem();
		item.setType(DynamicType.TEXT.value);
		return item;
	}

	/**
	 * Returns true when the field holds non-blank text, and onBackPressed then asks before
	 * discarding the draft.
	 */
	protected boolean giveUpContext() {
		return !TextUtils.isEmpty(contentTxt.getText().toString().trim());
	}

	protected DynamicType getDynamicType() {
		return DynamicType.TEXT;
	}

	private void clearResult() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Confirming finishes with RESULT_CANCELED, while the other dialog button does nothing and
		// leaves the user on the screen.
		if (giveUpContext()) {
			DialogUtil.showSureDialog(this,
					getString(R.string.jx_lose_dynamic),
					new DialogUtil.AlertDialogListener() {
						@Override
						public void onSureClick() {
							clearResult();
						}

						@Override
						public void onClearClick() {
						}
					});
		} else {
			super.onBackPressed();
		}
	}
}
