/*
 * Edits a nickname passed in through the "nickname" extra. A non-empty trimmed value goes back in
 * a "nickname" extra with RESULT_OK. An empty entry shows a toast and keeps the screen open. The
 * back button hides the keyboard and finishes with no result set.
 */
package com.norvetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

/** 更改昵称页面
 */
public class ChangeNickNameActivity extends BaseActivity {

	private String nicknameStr;
	private EditText nicknameEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_nickname);
		initTopBar();
		
		nicknameEdit = (EditText) findViewById(R.id.change_nickname_edit);

		Intent intent = getIntent();
		nicknameStr = intent.getStringExtra("nickname");
		if (!TextUtils.isEmpty(nicknameStr)) {
			nicknameEdit.setText(nicknameStr);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only nicknameStr is updated here. An empty saved value leaves the value taken from the
		// intent in place.
		String nickname = savedInstanceState.getString("nickname");
		if (!TextUtils.isEmpty(nickname)) {
			nicknameStr = nickname;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String nickname = nicknameEdit.getText().toString().trim();
		outState.putString("nickname", nickname);
	}
	
	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.nickname_topbar);
		mTopBar.setRightBtnText(R.string.sure_str);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

				// Trimming makes whitespace-only input count as empty.
				String nickname = nicknameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					Helper.toast(ChangeNickNameActivity.this, getString(R.string.people_empty_nickname_str));
				}else{
					Intent intent = new Intent();
					intent.putExtra("nickname", nickname);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void leftBtnClick() {
				// The keyboard is hidden before finishing, so it does not stay over the previous
				// screen.
				Helper.hideInputMethod(ChangeNickNameActivity.this);
				finish();
			}
		});
	}

	@Override
	protected void main() {

	}
}
