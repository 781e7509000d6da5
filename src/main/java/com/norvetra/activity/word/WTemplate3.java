/*
 * Binds a listening card: there is no prompt text, only a tappable audio background and four text
 * options. Setup switches the play view to white animation frames, attaches the card's audio URL
 * and fills the options. A tap on the background toggles the audio. A tap on an option stores it
 * as the single answer, compares it with the first answer value, and shows a tick or cross over
 * it. The base class then reports the result after its delay.
 */
package com.norvetra.activity.word;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridaza.chs.R;

/**
 * 作业卡片的模板3
 * 
 */
public class WTemplate3 extends WBaseTemplate implements View.OnClickListener {

	private ImageView playViewBg;
	private TextView answerView1;
	private TextView answerView2;
	private TextView answerView3;
	private TextView answerView4;
	private WAudioPlayView playView;
	private ImageView stateView;

	WTemplate3(View view) {
		layout = view;
		// The tappable background stands in for a prompt view; its clicks are forwarded to the
		// play view.
		playViewBg = (ImageView) layout.findViewById(R.id.word_audio_view_bg);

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
		playViewBg.setOnClickListener(this);
		answerView1.setOnClickListener(this);
		answerView2.setOnClickListener(this);
		answerView3.setOnClickListener(this);
		answerView4.setOnClickListener(this);
		// This must come before playback starts, because setAnimDrawable rebuilds the animation
		// the callback will show.
		playView.setAnimDrawable(R.drawable.word_vioce_playing_white_f1, R.drawable.word_vioce_playing_white_f2);
		playView.setAudioUrl(mWordCard.getAudioUrl());
		answerView1.setText(mWordCard.getOptionList().get(0));
		answerView2.setText(mWordCard.getOptionList().get(1));
		answerView3.setText(mWordCard.getOptionList().get(2));
		answerView4.setText(mWordCard.getOptionList().get(3));
	}

	@Override
	public void showAnswerView(int curReultIcon) {
		// Maps the stored pick to its option's layout params. For example, pick 1 uses
		// answerView2's params; 0 and anything else keep the first option's.
		ViewGroup.LayoutParams reultIconViewParmas = answerView1.getLayoutParams();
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
		if (mWordCardListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.word_audio_view_bg:
			// Tapping the background replays audio and returns without checking an answer.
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
		// The single pick is compared with the first answer value; the icon and the delayed report
		// follow the result.
		if (mWordCard.getAnswerValue().get(0) == getAnswerList().get(0)) {
			showAnswerView(resID[0]);
			answerCorrect();
		} else {

			showAnswerView(resID[1]);
			answerError();
		}
	}
}
