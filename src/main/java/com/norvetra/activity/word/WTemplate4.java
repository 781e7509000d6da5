/*
 * Runs a fill-in-the-blank card: the prompt has underscore placeholders and there are six text
 * options. Each pick is highlighted, stored in order and written into the next underscore of the
 * prompt in the selected color. When the number of picks reaches the number of answer values, the
 * picks are compared in order. Options are then locked, and a mark is shown over each picked
 * option before the base class reports the result. hideAnswerView restores the original prompt and
 * clears the picks, and that clear re-enables the options.
 */
package com.norvetra.activity.word;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridaza.chs.R;

/**
 * 作业卡片的模板4
 * */
public class WTemplate4 extends WBaseTemplate implements View.OnClickListener {

	/**
	 * The prompt with picked options inserted; it is cleared and rebuilt on each pick.
	 */
	private SpannableStringBuilder wordBuilder = new SpannableStringBuilder();
	private TextView wordView;
	private TextView answerView1;
	private TextView answerView2;
	private TextView answerView3;
	private TextView answerView4;
	private TextView answerView5;
	private TextView answerView6;
	private WAudioPlayView playView;
	private ImageView stateView1;
	private ImageView stateView2;
	/**
	 * Range of the first inserted option, kept so the rebuild after the second pick can color it
	 * again.
	 */
	int firstStartPos;
	int firstEndPos;

	/**
	 * There are two span objects because one span instance marks only one range in a Spannable,
	 * and both insertions must stay colored.
	 */
	private ForegroundColorSpan redSpan;
	private ForegroundColorSpan redSpan2;

	WTemplate4(View view) {
		layout = view;
		wordView = (TextView) layout.findViewById(R.id.word_content);
		answerView1 = (TextView) layout.findViewById(R.id.word_text_view1);
		answerView2 = (TextView) layout.findViewById(R.id.word_text_view2);
		answerView3 = (TextView) layout.findViewById(R.id.word_text_view3);
		answerView4 = (TextView) layout.findViewById(R.id.word_text_view4);
		answerView5 = (TextView) layout.findViewById(R.id.word_text_view5);
		answerView6 = (TextView) layout.findViewById(R.id.word_text_view6);
		playView = (WAudioPlayView) layout.findViewById(R.id.word_audio_view);
		stateView1 = (ImageView) layout.findViewById(R.id.word_state_view1);
		stateView1.setVisibility(View.GONE);
		stateView2 = (ImageView) layout.findViewById(R.id.word_state_view2);
		stateView2.setVisibility(View.GONE);
		redSpan = new ForegroundColorSpan(layout.getResources().getColor(R.color.word_selected_color));
		redSpan2 = new ForegroundColorSpan(layout.getResources().getColor(R.color.word_selected_color));
	}

	@Override
	public void initValue(WordCard mWordCard, WordCardListener mWordCardListener) {
		super.initValue(mWordCard, mWordCardListener);		
		layout.setVisibility(View.VISIBLE);
		wordView.setOnClickListener(this);
		setAnswerlistener(true);

		playView.setAudioUrl(mWordCard.getAudioUrl());

		wordView.setText(mWordCard.getContent());
		// Clears the highlights that picks from the previous card left on the option views.
		resetAnswerBg();
		answerView1.setText(mWordCard.getOptionList().get(0));
		answerView2.setText(mWordCard.getOptionList().get(1));
		answerView3.setText(mWordCard.getOptionList().get(2));
		answerView4.setText(mWordCard.getOptionList().get(3));
		answerView5.setText(mWordCard.getOptionList().get(4));
		// The option list needs at least six entries.
		answerView6.setText(mWordCard.getOptionList().get(5));
	}

	/**
	 * Turned off while a result shows, so later taps cannot add picks; clearAnswer turns it back
	 * on.
	 */
	private void setAnswerlistener(boolean isSet) {
		answerView1.setOnClickListener(isSet ? this : null);
		answerView2.setOnClickListener(isSet ? this : null);
		answerView3.setOnClickListener(isSet ? this : null);
		answerView4.setOnClickListener(isSet ? this : null);
		answerView5.setOnClickListener(isSet ? this : null);
		answerView6.setOnClickListener(isSet ? this : null);
	}

	@Override
	public void showAnswerView(int curReultIcon) {
		// Marks the first pick and, when two were made, the second, each over its own option.
		int answer1 = getAnswerList().get(0);
		setStateViewParam(stateView1, answer1, curReultIcon);
		if (getAnswerList().size() == 2) {
			int answer2 = getAnswerList().get(1);
			setStateViewParam(stateView2, answer2, curReultIcon);
		}
	}

	/**
	 * For example, position 4 takes answerView5's params; 0 and values outside 1 to 5 fall back to
	 * the first option.
	 */
	private void setStateViewParam(ImageView stateView, int position, int curReultIcon) {
		ViewGroup.LayoutParams reultIconViewParmas = answerView1.getLayoutParams();
		if (position == 1) {
			reultIconViewParmas = answerView2.getLayoutParams();
		} else if (position == 2) {
			reultIconViewParmas = answerView3.getLayoutParams();
		} else if (position == 3) {
			reultIconViewParmas = answerView4.getLayoutParams();
		} else if (position == 4) {
			reultIconViewParmas = answerView5.getLayoutParams();
		} else if (position == 5) {
			reultIconViewParmas = answerView6.getLayoutParams();
		}
		stateView.setLayoutParams(reultIconViewParmas);
		stateView.setImageResource(curReultIcon);
		stateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideAnswerView() {
		clearAnswer();
		stateView1.setVisibility(View.GONE);
		stateView2.setVisibility(View.GONE);
		// Restores the prompt with its underscores, dropping the inserted options and their
		// colors.
		wordView.setText(mWordCard.getContent());

	}

	@Override
	void clearAnswer(){
		super.clearAnswer();
		setAnswerlistener(true);
	}
	private void resetAnswerBg(){
		answerView1.setBackgroundResource(R.drawable.word_card_item_bg2);
		answerView2.setBackgroundResource(R.drawable.word_card_item_bg2);
		answerView3.setBackgroundResource(R.drawable.word_card_item_bg2);
		answerView4.setBackgroundResource(R.drawable.word_card_item_bg2);
		answerView5.setBackgroundResource(R.drawable.word_card_item_bg2);
		answerView6.setBackgroundResource(R.drawable.word_card_item_bg2);
	}
	@Override
	public void onClick(View v) {
		if (mWordCardListener == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.word_content:
			playView.onClick(playView);
			// The prompt only toggles audio, and nothing further runs after this break.
			break;

		case R.id.word_text_view1:
			setAnswersOnClick(v, 0);
			break;
		case R.id.word_text_view2:
			setAnswersOnClick(v, 1);
			break;
		case R.id.word_text_view3:
			setAnswersOnClick(v, 2);
			break;
		case R.id.word_text_view4:
			setAnswersOnClick(v, 3);
			break;
		case R.id.word_text_view5:
			setAnswersOnClick(v, 4);
			break;
		case R.id.word_text_view6:
			setAnswersOnClick(v, 5);
			break;
		}
	}

	private void setAnswersOnClick(View v, int position) {
		// The check runs once the pick count reaches the number of answer values. Picks are
		// compared by position, so order matters: answer values [2, 4] accept option 3 then option
		// 5, but not 5 then 3.
		if (v.getId() == R.id.word_content || getAnswerList().size() >= mWordCard.getAnswerValue().size()) {
			boolean isRight = true;
			for (int i = 0; i < mWordCard.getAnswerValue().size(); i++) {
				if (mWordCard.getAnswerValue().get(i) != getAnswerList().get(i)) {
					isRight = false;
					break;
				}

			}
			// Options lose their highlight and stop listening until clearAnswer runs again.
			resetAnswerBg();
			setAnswerlistener(false);
			if (isRight) {
				showAnswerView(resID[0]);
				answerCorrect();
			} else {
				showAnswerView(resID[1]);
				answerError();
			}
		} else {
			// The pick is highlighted and recorded before the rebuild below, which branches on the
			// list size.
			v.setBackgroundResource(R.color.word_selected_color);
			addAnswer(position);
			String curString = mWordCard.getOptionList().get(position);
			// The first pick rebuilds from the card content. For example, content "c_t" with
			// option "a" becomes "cat", and the colored range runs from 1 to 2.
			if (getAnswerList().size() == 1) {
				String currentWord = mWordCard.getContent();
				firstStartPos = currentWord.indexOf("_");
				firstEndPos = firstStartPos + curString.length();
				currentWord = currentWord.replaceFirst("_", curString);

				wordBuilder.clear();
				wordBuilder.append(currentWord);

				wordBuilder.setSpan(redSpan, firstStartPos, firstEndPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordView.setText(wordBuilder);

				// A card with a single answer value is checked at once: the recursive call sees
				// the count reached and takes the checking branch.
				if (getAnswerList().size() == mWordCard.getAnswerValue().size()) {
					setAnswersOnClick(v, position);
				}
			} else if (getAnswerList().size() == 2) {
				// This reads the displayed text, where the first blank is already filled, so
				// indexOf finds the second underscore and the first range stays valid.
				String currentWord = wordView.getText().toString();
				int secondStartPos = currentWord.indexOf("_");
				currentWord = currentWord.replaceFirst("_", curString);
				wordBuilder.clear();
				wordBuilder.append(currentWord);
				wordBuilder.setSpan(redSpan, firstStartPos, firstEndPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordBuilder.setSpan(redSpan2, secondStartPos, secondStartPos + curString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordView.setText(wordBuilder);

				// With both picks recorded, the recursive call runs the check for a two-answer
				// card.
				setAnswersOnClick(v, position);
			}
		}

	}
}
