/*
 * Offers English, Chinese and automatic language as three radio buttons. onClick enforces the
 * single choice by unchecking all three and checking the tapped one. The initial check comes from
 * LanguageUtil.getAppLanguage, where any value other than "English" or "Chinese" shows as
 * automatic. The right button stores the matching tag through setAppLanguage and finishes with
 * RESULT_OK.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.LanguageUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

/**切换应用程序语言
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {

	RadioButton englishBtn;
	RadioButton chineseBtn;
	RadioButton autoBtn;
	LanguageUtil langUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_language_layout);
		englishBtn = (RadioButton) findViewById(R.id.radio_english);
		chineseBtn = (RadioButton) findViewById(R.id.radio_chinese);
		autoBtn = (RadioButton) findViewById(R.id.radio_auto);
		
		autoBtn.setOnClickListener(this);
		chineseBtn.setOnClickListener(this);
		englishBtn.setOnClickListener(this);
		findViewById(R.id.auto_view).setOnClickListener(this);
		TopBar mTopBar = (TopBar) findViewById(R.id.more_language_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				selectLanguage();
			}
			
			@Override
			public void leftBtnClick() {
				LanguageActivity.this.finish();
			}
		});
		langUtil = new LanguageUtil();
		initLanguageView();
	}

	@Override
	protected void main() {
		
	}

	@Override
	public void onClick(View v) {
		// Clearing all three before checking one keeps exactly one selected, since this method
		// does the exclusivity itself.
		autoBtn.setChecked(false);
		chineseBtn.setChecked(false);
		englishBtn.setChecked(false);
		int id = v.getId();
		if (id == R.id.radio_english) {
			englishBtn.setChecked(true);
		} else if (id == R.id.radio_chinese) {
			chineseBtn.setChecked(true);
		} else if (id == R.id.radio_auto || id == R.id.auto_view) {
			autoBtn.setChecked(true);
		}
	}
	private void selectLanguage(){
		if (englishBtn.isChecked()) {
			langUtil.setAppLanguage(this, "English");
		}else if (chineseBtn.isChecked()) {
			langUtil.setAppLanguage(this, "Chinese");
		}else if (autoBtn.isChecked()) {
			langUtil.setAppLanguage(this, "Auto");
		}
		// initLanguageView always checks one button, and onClick only re-checks after clearing, so
		// one of the branches above has run.
		setResult(RESULT_OK);
		this.finish();
	}

	private void initLanguageView(){
		autoBtn.setChecked(false);
		chineseBtn.setChecked(false);
		englishBtn.setChecked(false);
		String tag = langUtil.getAppLanguage(this);
		if ("English".equals(tag)) {
			englishBtn.setChecked(true);
		}else if ("Chinese".equals(tag)) {
			chineseBtn.setChecked(true);
		}else{
			autoBtn.setChecked(true);
		}
	}
}
