/*
 * Runs a word quiz for one word set: it reads the stored JSON for the ID passed in the Intent,
 * parses it into cards and shows one card at a time inside the card frame. Each card is drawn by a
 * template picked from its template code. The shared listener moves viewPosition forward on a
 * correct answer, slides the old view out and the new one in, and shows a finish dialog after the
 * last card. The fields viewPosition, wordCards and tempTemplateLayout are shared by onCreate, the
 * listener, the details click and back handling.
 */
package com.norvetra.activity.word;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvetra.activity.word.download.WordManager;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词
 */

public class WordActivity extends Activity implements View.OnClickListener {
	/**
	 * The template whose view is on screen now. It is replaced, and the old one released, each
	 * time getWordCardTemplate runs.
	 */
	private WBaseTemplate tempTemplateLayout;
	private FrameLayout.LayoutParams parentParams;
	private Animation outAnimation, inAnimation;
	/**
	 * The previous card's view while it slides out. It stays in the frame until removeOldAnim
	 * removes it and sets this back to null.
	 */
	View outAnimView;

	private FrameLayout cardParentLayout;
	private TextView courseView;
	
	private ArrayList<WordCard> wordCards;
	/**
	 * Zero-based index of the shown card. It only grows on a correct answer and is also used as
	 * the card view's id.
	 */
	private int viewPosition = 0;
	private String wordID;

	/**
	 * The ID goes under the key "WordID", which onCreate reads back.
	 */
	public static void startWordActivity(Activity activity, String id) {
		Bundle data = new Bundle();
		data.putString("WordID", id);
		IntentUtil.start_activity(activity, WordActivity.class, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word);
		
		wordID = getIntent().getStringExtra("WordID");
		
		TopBar topBar = (TopBar) findViewById(R.id.word_topbar);
		topBar.setTitle("快乐单词");
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}
			
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
		
		courseView = (TextView) findViewById(R.id.course_view);
		findViewById(R.id.word_details_view).setOnClickListener(this);
		cardParentLayout = (FrameLayout) findViewById(R.id.card_layout);
		parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Every card view is laid out 34 dp below the top of the card frame.
		parentParams.setMargins(0, Helper.dip2px(this, 34), 0, 0);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		// removeOldAnim runs when the 300 ms in-animation ends, so the outgoing view is cancelled
		// and removed at that point, well before its 1000 ms slide would finish.
		outAnimation.setDuration(1000);
		inAnimation.setDuration(300);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束后,移除View
				removeOldAnim();
			}
		});

		// When nothing is stored for the ID, onCreate returns with wordCards still null and no
		// card shown; onClick guards against that.
		String wordCardStr = WordManager.getInstance().getWordByID(wordID);
		if (TextUtils.isEmpty(wordCardStr)) return;

		try {
			JSONObject jsonObject = new JSONObject(wordCardStr);
			wordCards = WordParse.parseWordList(jsonObject);
			// An empty "Data" array leaves the card frame empty.
			if (wordCards.size() < 1)
				return;

			getWordCardTemplate(wordCards.get(viewPosition));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除出场动画
	 */
	private void removeOldAnim() {
		// The null check makes later end callbacks harmless once the view is gone.
		if (outAnimView != null) {
			outAnimView.clearAnimation();
			outAnimation.cancel();
			cardParentLayout.removeView(outAnimView);
			outAnimView = null;
		}
	}
	
	/**
	 * Puts the given card on screen. It starts the out-animation on the old template's view and
	 * releases that template, builds the template for the new card, adds its view and animates it
	 * in. The old view is removed later by removeOldAnim.
	 */
	private void getWordCardTemplate(WordCard card) {
		if (tempTemplateLayout != null && tempTemplateLayout.getContentView() != null) {
			outAnimView = tempTemplateLayout.getContentView();
			outAnimView.startAnimation(outAnimation);
			tempTemplateLayout.release();
		}
		
		// Position 2 of 10 reads "3/10". The span colours the whole current position, so "12/20"
		// colours the "12".
		SpannableStringBuilder style = new SpannableStringBuilder((viewPosition + 1) + "/" + wordCards.size());
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.word_selected_color)), 0, String.valueOf(viewPosition + 1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		courseView.setText(style);
		
		// Template codes map to layouts in pairs: WORD_IMAGE to word_template_1, WORD_DEFINITION
		// to 2, AUDIO_DEFINITION to 3 and WORD_SPELL to 4.
		if (card.getTemplateCode() == WTemplateType.WORD_IMAGE.value) {
			tempTemplateLayout = new WTemplate1(LayoutInflater.from(this).inflate(R.layout.word_template_1, null));
		} else if (card.getTemplateCode() == WTemplateType.WORD_DEFINITION.value) {
			tempTemplateLayout = new WTemplate2(LayoutInflater.from(this).inflate(R.layout.word_template_2, null));
		} else if (card.getTemplateCode() == WTemplateType.AUDIO_DEFINITION.value) {
			tempTemplateLayout = new WTemplate3(LayoutInflater.from(this).inflate(R.layout.word_template_3, null));
		} else if (card.getTemplateCode() == WTemplateType.WORD_SPELL.value) {
			tempTemplateLayout = new WTemplate4(LayoutInflater.from(this).inflate(R.layout.word_template_4, null));
		}
		tempTemplateLayout.getContentView().setId(viewPosition);
		
		// This runs before initValue, so the template is filled from the card as formatWordCard
		// leaves it.
		WordManager.getInstance().formatWordCard(wordID, card);
		tempTemplateLayout.initValue(card, wordCardListener);
		cardParentLayout.addView(tempTemplateLayout.getContentView(), parentParams);

		tempTemplateLayout.getContentView().startAnimation(inAnimation);
	}
	
	/**
	 * One listener instance is handed to every template. It reads the current card through
	 * viewPosition, so it must not run before a card is shown.
	 */
	WordCardListener wordCardListener = new WordCardListener() {
		@Override
		void onAnswerCorrent() {
			WordCard wordCard = wordCards.get(viewPosition);
			// The answer list is cloned (a shallow ArrayList copy), so later changes by the
			// template do not alter the answer stored on the card.
			wordCard.setAnswerValueStu((ArrayList<Integer>) tempTemplateLayout.getAnswerList().clone());
			
			System.out.println("StudyAnswer:" + wordCard.getAnswerValueStu());
			
			viewPosition++;
			// With 10 cards, a correct answer on index 9 makes viewPosition 10. It is stepped back
			// to 9 so it stays a valid index while the finish dialog shows.
			if (viewPosition >= wordCards.size()) {
				viewPosition--;
				showSaveRecordDialog();
			} else {
				WordCard card = wordCards.get(viewPosition);
				getWordCardTemplate(card);
			}
		}
		
		@Override
		void onAnswerError() {
			// Unlike the correct path, this stores the template's own list without a copy and
			// keeps the same card on screen.
			wordCards.get(viewPosition).setAnswerValueStu(tempTemplateLayout.getAnswerList());
			tempTemplateLayout.hideAnswerView();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.word_details_view: {
				// This covers both the no-data case and the empty-list case from onCreate.
				if (wordCards == null || wordCards.isEmpty()) break;
				WordDetails details = wordCards.get(viewPosition).getWordItem();
				Bundle data = new Bundle();
				data.putParcelable(WordDetailsActivity.WORD_DETAILS, details);
				IntentUtil.start_activity(this, WordDetailsActivity.class, data);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the template still on screen; earlier ones were released as they were
		// replaced.
		if (tempTemplateLayout != null) {
			tempTemplateLayout.release();
		}
	}

	@Override
	public void onBackPressed() {
		// At index 0 no answer has been accepted yet, so back leaves directly. Past that, back
		// asks the user to confirm before finishing.
		if (viewPosition == 0) {
			super.onBackPressed();
		} else {
			DialogUtil.showSimpleSureDialog(this, "测试未完成，退出后，成绩无法保存", "确认退出", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch, so one of its two buttons must
	 * be used. Both buttons close the dialog and finish; the save button also prints each card's
	 * template code and answers.
	 */
	private void showSaveRecordDialog() {
		final Dialog mDialog = new Dialog(this, R.style.myDialog);
		View mMainWindowView = LayoutInflater.from(this).inflate(R.layout.word_study_finish, null);
		mMainWindowView.findViewById(R.id.pic_delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				finish();
			}
		});
		mMainWindowView.findViewById(R.id.pic_save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				finish();
				for (WordCard wordCard : wordCards) {
					System.out.println("Template:" + wordCard.getTemplateCode() + ", StudyAnswer:" + wordCard.getAnswerValueStu());
				}
			}
		});
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(mMainWindowView);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog width is the screen width minus 50 dp, centred.
		lp.width = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(android.view.Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		mDialog.show();
	}
}
