/*
 * Binds a card with a text prompt and four image options. The prompt text is set, each option
 * string is passed to the image loader for its view, and the card's audio URL goes to the play
 * view. A tap on the prompt toggles audio only. A tap on an option stores it as the single answer
 * and compares it with the first answer value. It then puts the tick or cross over that option and
 * lets the base class report the result after its delay. hideAnswerView clears the pick and hides
 * the mark so the card can be answered again.
 */
package com.norvetra.activity.word;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

/**
 * 作业卡片的模板1
 * */
public class WTemplate1 extends WBaseTemplate implements View.OnClickListener {

	private TextView wordView;
	private ImageView answerView1;
	private ImageView answerView2;
	private ImageView answerView3;
	private ImageView answerView4;
	private WAudioPlayView playView;
	private ImageView stateView;

	/**
	 * The layout must contain all seven ids below; the result mark stays hidden until an option is
	 * picked.
	 */
	WTemplate1(View view) {
		layout = view;
		wordView = (TextView) layout.findViewById(R.id.word_content);
		answerView1 = (ImageView) layout.findViewById(R.id.word_image_view1);
		answerView2 = (ImageView) layout.findViewById(R.id.word_image_view2);
		answerView3 = (ImageView) layout.findViewById(R.id.word_image_view3);
		answerView4 = (ImageView) layout.findViewById(R.id.word_image_view4);
		playView = (WAudioPlayView) layout.findViewById(R.id.word_audio_view);
		stateView = (ImageView) layout.findViewById(R.id.word_state_view);
		stateView.setVisibility(View.GONE);
	}

	@Override
	public void initValue(WordCard mWordCard, WordCardListener mWordCardListener) {
		super.initValue(mWordCard, mWordCardListener);		
		layout.setVisibility(View.VISIBLE);		
		wordView.setOnClickListener(this);
		answerView1.setOnClickListener(this);
		answerView2.setOnClickListener(this);
		answerView3.setOnClickListener(this);
		answerView4.setOnClickListener(this);

		playView.setAudioUrl(mWordCard.getAudioUrl());

		wordView.setText(mWordCard.getContent());
		// The option list needs at least four entries; indices 0 to 3 fill image views 1 to 4 in
		// order.
		NorvetraImageLoader.getInstance().load(layout.getContext(), mWordCard.getOptionList().get(0), answerView1);
		NorvetraImageLoader.getInstance().load(layout.getContext(), mWordCard.getOptionList().get(1), answerView2);
		NorvetraImageLoader.getInstance().load(layout.getContext(), mWordCard.getOptionList().get(2), answerView3);
		NorvetraImageLoader.getInstance().load(layout.getContext(), mWordCard.getOptionList().get(3), answerView4);
	}

	@Override
	public void showAnswerView(int curReultIcon) {
		// Starts from the first option's layout params, and pick 1, 2 or 3 switches to that view's
		// params. For example, pick 2 takes answerView3's params, so the mark sits where the third
		// image sits.
		ViewGroup.LayoutParams reultIconViewParmas=answerView1.getLayoutParams();
		if (getAnswerList().get(0) == 1) {
			reultIconViewParmas = answerView2.getLayoutParams();
		} else if (getAnswerList().get(0) == 2) {
			reultIconViewParmas = answerView3.getLayoutParams();
		} else if (getAnswerList().get(0) == 3) {
			reultIconViewParmas = answerView4.getLayoutParams();
		}
		stateView.setLayoutParams(reultIconViewParmas);
		stateView.setImageResource(curReultIcon);
		stateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideAnswerView() {
		clearAnswer();
		stateView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(mWordCardListener==null){
			return;
		}
		switch (v.getId()) {
		case R.id.word_content:
			// The return skips the answer check, so tapping the prompt never counts as an answer.
			playView.onClick(playView);
			return;
		case R.id.word_image_view1:
			addAnswerSingle(0);
			break;
		case R.id.word_image_view2:
			addAnswerSingle(1);
			break;
		case R.id.word_image_view3:
			addAnswerSingle(2);
			break;
		case R.id.word_image_view4:
			addAnswerSingle(3);
			break;
		}
		// Only the first answer value is checked, matching the single pick kept by
		// addAnswerSingle. resID[0] is the correct icon and resID[1] the error icon.
		if (mWordCard.getAnswerValue().get(0) == getAnswerList().get(0)) {
			showAnswerView(resID[0]);
			answerCorrect();
		} else {

			showAnswerView(resID[1]);
			answerError();
		}
	}
}
