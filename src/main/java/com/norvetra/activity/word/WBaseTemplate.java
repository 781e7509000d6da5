/*
 * Shared state for a word-card template: the current card, its listener, the chosen option indices
 * and an error sound. initValue must run before answers are handled, since it binds the card and
 * listener, recreates the sound player and empties the answer list. answerCorrect and answerError
 * report to the listener through the handler 700 ms later; answerError also stops shared audio and
 * plays the error sound first.
 */
package com.norvetra.activity.word;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * 作业卡片的模板的基类
 * */
public class WBaseTemplate {

	/**
	 * Picked option indices, 0-based in on-screen order, compared element by element with the
	 * card's answer values.
	 */
	private ArrayList<Integer> answerList = new ArrayList<Integer>(2);
	protected View layout;

	protected int[] resID = { R.drawable.word_correct_icon, R.drawable.word_error_icon };
	int ERROR = 0;
	int TRUE = 1;
	
	protected WordCard mWordCard;
	protected WordCardListener mWordCardListener;
	
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * A message whose what equals TRUE calls onAnswerCorrent; any other value, including ERROR,
	 * calls onAnswerError.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TRUE) {
				mWordCardListener.onAnswerCorrent();
			} else {
				mWordCardListener.onAnswerError();
			}
		};
	};

	void initValue(WordCard mWordCard,WordCardListener mWordCardListener) {
		this.mWordCard = mWordCard;
		this.mWordCardListener = mWordCardListener;
		
		// Releasing first means a reused template, given a new card, does not keep the previous
		// card's player alongside the new one.
		release();
		mediaPlayer = MediaPlayer.create(layout.getContext(), R.raw.word_error);		
		clearAnswer();
	}

	/**
	 * Releases the error-sound player once the card is discarded.
	 */
	void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	final void answerCorrect() {
		handler.sendEmptyMessageDelayed(TRUE, 700);
	}

	final void answerError() {
		VoicePlayerManager.getInstance().stop();
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		handler.sendEmptyMessageDelayed(ERROR, 700);
	}

	void addAnswer(int opID) {
		answerList.add(opID);
	}

	View getContentView() {
		return layout;
	}

	void showAnswerView(int curReultIcon) {
	}

	void hideAnswerView() {
	}

	void addAnswerSingle(int opID) {
		answerList.clear();
		answerList.add(opID);
	}

	ArrayList<Integer> getAnswerList() {
		return answerList;

	}

	void clearAnswer() {
		answerList.clear();
	}

}
