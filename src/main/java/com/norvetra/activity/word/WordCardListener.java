package com.norvetra.activity.word;

import android.view.View;

/**
 * 卡片监听类
 */

public class WordCardListener {
	
	/**
	 * 答题正确
	 */
	void onAnswerCorrent() {}
	
	/**
	 * 答题错误
	 */
	void onAnswerError() {}
	
	/**
	 * 答案卡片监听
	 */
	void onAnswerClick(View topicView, View answerView, int value) {}

}
