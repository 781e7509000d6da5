/*
 * Binds a card with a text prompt and four text options. Setup fills the prompt and option texts
 * and attaches the card's audio URL to the play view. A tap on the prompt toggles audio only. A
 * tap on an option replaces any earlier pick, is compared with the first answer value, and gets a
 * tick or cross placed over it. The base class then plays the error sound if needed and reports to
 * the listener after its delay.
 */
package com.norvetra.activity.word;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridaza.chs.R;

/**
 * 作业卡片的模板2
 * */
public class WTemplate2 extends WBaseTemplate implements View.OnClickListener{

	private TextView wordView;
	private TextView answerView1;
	private TextView answerView2;
	private TextView answerView3;
	private TextView answerView4;
	private WAudioPlayView playView;
	private ImageView stateView;



	/**
	 * The layout must contain all seven ids; the mark is hidden until an answer is picked.
	 */
	WTemplate2(View view) {
		layout = view;
		wordView = (TextView) layout.findViewById(R.id.word_content);
		answerView1 = (TextView) layout.findViewById(R.id.word_text_view1);
		answerView2 = (TextView) layout.findViewById(R.id.word_text_view2);
		answerView3 = (TextView) layout.findViewById(R.id.word_text_view3);
		answerView4 = (TextView) layout.findViewById(R.id.word_text_view4);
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
		// The option list needs at least four entries; index n fills the text view numbered n + 1.
		answerView1.setText(mWordCard.getOptionList().get(0));
		answerView2.setText(mWordCard.getOptionList().get(1));
		answerView3.setText(mWordCard.getOptionList().get(2));
		answerView4.setText(mWordCard.getOptionList().get(3));
	}

	
	
	@Override
	public void showAnswerView(int curReultIcon) {		
		// Pick 0 and any value outside 1 to 3 keep the first option's params. For example, pick 3
		// takes answerView4's params, so the mark overlays the fourth option.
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
			// Returning here skips the answer check below, so the prompt only toggles audio.
			playView.onClick(playView);
			return;
		case R.id.word_text_view1:
			addAnswerSingle(0);
			break;
		case R.id.word_text_view2:
			addAnswerSingle(1);
			break;
		case R.id.word_text_view3:
			addAnswerSingle(2);
			break;
		case R.id.word_text_view4:
			addAnswerSingle(3);
			break;
		}
		// Picks replace each other through addAnswerSingle, so the list holds one index, which is
		// compared with the first answer value only.
		if (mWordCard.getAnswerValue().get(0) == getAnswerList().get(0)) {
			showAnswerView(resID[0]);
			answerCorrect();
		} else {
			
			showAnswerView(resID[1]);
			answerError();
		}
	}
}
