/*
 * Runs the in-class answer card: shows question and result dialogs in response to events the
 * caller passes in, and sends the user's choice back. The caller must call init first, then call
 * startAnswer, voteEnd, voteInfo and voteClose as events arrive, while onShowAnswer reopens the
 * right dialog when the user asks. These methods share state through answerType, isAnswerd,
 * isStopAnswer, the last result object and the chosen option. The four dialogs are created lazily,
 * reused, and shown at full display width at the bottom, but never while isfullScreen is set.
 */
package com.valsafen.duobeiapp.live.widget;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.valsafen.duobeiapp.R;

import org.json.JSONObject;

/**
 * 封装答题卡的操作
 * */
public class AnswerUtil {
	private ChooseAnswerDialog mMChooseAnswerDialog;
	private ChooseAnswerResultDialog mMChooseResultDialog;

	private JudgetAnswerDialog mJudgetAnswerDialog;
	private JudgetAnswerResultDialog mJudgetAnswerResultDialog;

	private Activity activity;

	/**
	 * Any other nonzero value counts as a choice question type and is passed to the choice dialog
	 * as-is.
	 */
	private int answerType=0;// 答题类型 30 判断   301 判断结果   0 无

	/**
	 * Set when the user submits or when voting ends, and cleared by voteClose; voteInfo shows
	 * results only while it is true.
	 */
	private boolean isAnswerd=false;
	/**
	 * Set by voteEnd and cleared by startAnswer; onShowAnswer uses it to choose between a final
	 * result and a still-counting view.
	 */
	private boolean isStopAnswer=false;

	/**
	 * Latest result from voteInfo, replayed when onShowAnswer reopens a finished choice result.
	 */
	private JSONObject mLastObject;
	/**
	 * -1 means no option chosen yet in this round.
	 */
	private int mYourChooseOptions=-1;

	private IAnswerListener answerListener;

	/**
	 * While true, every open method returns at once, so no dialog is created or shown.
	 */
	public boolean isfullScreen;//横竖屏切换

	/**
	 * 必须调用这个初始化
	 * */
	public void init(Activity activity,IAnswerListener answerListener){
		// init must run before any open method, since they all call activity.getWindowManager().
		this.activity = activity;
		this.answerListener=answerListener;

	}

	public void setFullSreen(boolean isfullScreen){
		this.isfullScreen=isfullScreen;
	}

	/**
	 * 显示答题 点击之后弹出再次答题
	 * */
	public void onShowAnswer(){
		//先判断答题卡类型
		if(answerType==30){
			openJudgetAnswerDialog();
		}else if(answerType==301){
			// Reopens only a result dialog that already exists and is hidden; if it was never
			// created, for example in full screen, nothing opens.
			if(mJudgetAnswerResultDialog!=null && !mJudgetAnswerResultDialog.isShowing()){
				openJudgetAnswerResultDialog();
			}
		}else if(answerType==0){

		}else{
			//可以是答题卡 判断是否是已经点了答案的 点了是显示结果显示
			if(isAnswerd){
				//判断是否答题结束
				if(isStopAnswer){
					// Shows the result dialog in stopped state, then refills it from mLastObject
					// and the user's option.
					openChooseAnswerResultDialog(true);
					//这时候是单选的结果 重新设置
					if(mMChooseResultDialog!=null && mMChooseResultDialog.isShowing()){
					}else{
						openChooseAnswerResultDialog(false);
					}
					mMChooseResultDialog.getAnswerResult(mLastObject,answerType,mYourChooseOptions);
				}else{
					//答完题之后的操作 显示正在统计结果
					openChooseAnswerResultDialog(false);
				}

			}else{
				//弹出选择题
				openChooseAnswerDialog(answerType);
			}
		}
	}

	/**
	 * 收到答题之后
	 * */
	public void startAnswer(int answerType){
		//答题开始
		this.answerType=answerType;
		// Clears the previous round's choice so this round's results don't mark an old option.
		mYourChooseOptions=-1;

		//判断如果answerType是判断题则 显示勾和叉
		if(answerType==30){
			openJudgetAnswerDialog();
		}else{
			openChooseAnswerDialog(answerType);
		}
		isStopAnswer=false;
	}

	/**
	 * 答题结束
	 * */
	public void voteEnd(){
		//关闭答题窗口
		if(answerType!=301){
			// Keeps 301 so a later voteInfo still goes to the true/false result dialog; any other
			// type drops to 0, and voteInfo then uses the choice result dialog.
			answerType=0;
		}
		if(mJudgetAnswerDialog!=null && mJudgetAnswerDialog.isShowing()){
			mJudgetAnswerDialog.dismiss();
		}
		if(mMChooseAnswerDialog!=null && mMChooseAnswerDialog.isShowing()){
			mMChooseAnswerDialog.dismiss();
		}
		//不可以点击重新显示上次的答题
		isAnswerd = true;

		// 标示已经结束
		isStopAnswer=true;
	}

	/**
	 * 收到答题结果
	 * */
	public void voteInfo(JSONObject object){
		//保存一次结果算
		this.mLastObject=object;
		//这里是答题结果显示出来
		if(isAnswerd){
			// Reached only once isAnswerd is true; before that the result is only stored in
			// mLastObject.
			if(answerType==301){
				if(mJudgetAnswerResultDialog!=null && mJudgetAnswerResultDialog.isShowing()){
				}else{
					openJudgetAnswerResultDialog();
				}
				// 全屏时不会创建窗口
				if(mJudgetAnswerResultDialog!=null){
					mJudgetAnswerResultDialog.getResultMessge(object,mYourChooseOptions);
				}
			}else{
				//这时候是单选的结果 重新设置
				if(mMChooseResultDialog!=null && mMChooseResultDialog.isShowing()){
				}else{
					openChooseAnswerResultDialog(false);
				}
				// 全屏时不会创建窗口
				if(mMChooseResultDialog!=null){
					mMChooseResultDialog.getAnswerResult(object,answerType,mYourChooseOptions);
				}
			}

		}
	}

	/**
	 * 答题关闭
	 * */
	public void voteClose(){
		// Resets the round; startAnswer later clears isStopAnswer and the chosen option.
		answerType=0;

		if(mJudgetAnswerResultDialog!=null && mJudgetAnswerResultDialog.isShowing()){
			mJudgetAnswerResultDialog.dismiss();
		}
		if(mMChooseResultDialog!=null && mMChooseResultDialog.isShowing()){
			mMChooseResultDialog.dismiss();
		}

		isAnswerd = false;
	}

	/**
	 * 这里是自己的answer 不是老师的结果
	 * */
	IAnswerListener mTempAnswerListener=new IAnswerListener() {
		@Override
		public void onSubmitVote(int answerNumber) {
			// With no caller listener the choice is dropped and no state changes.
			if(answerListener!=null){
				//选择了答案
				mYourChooseOptions = answerNumber;
				answerListener.onSubmitVote(answerNumber);
				// A submitted true/false answer moves type 30 to 301, so onShowAnswer and voteInfo
				// then show the true/false result instead of the question.
				if(answerType==30){
					answerType = 301;
				}

				// 记录已经回答
				isAnswerd = true;
			}
		}
	} ;

	/**
	 * Implemented by the caller to receive the chosen option; mTempAnswerListener uses the same
	 * interface to intercept the dialogs' choices first.
	 */
	public interface IAnswerListener {
		public void onSubmitVote(int answerNumber);
	}

	/**
	 * 判断答题
	 * */
	private void openJudgetAnswerDialog() {
		if(isfullScreen){
			return;
		}
		if(mJudgetAnswerDialog==null){
			mJudgetAnswerDialog = new JudgetAnswerDialog(activity);
			// The listener is attached only when the dialog is first created, and the same dialog
			// is reused afterwards.
			mJudgetAnswerDialog.setAnswerListener(mTempAnswerListener);
		}

		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		Window window = mJudgetAnswerDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnim);

		WindowManager.LayoutParams attributes = window.getAttributes();
		// Sets the width to the display width in pixels, so the bottom dialog spans the whole
		// screen.
		attributes.width = d.getWidth();
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mJudgetAnswerDialog.getWindow().setAttributes(attributes);
		mJudgetAnswerDialog.setCancelable(true);
		mJudgetAnswerDialog.show();
	}

	/**
	 * 判断题结果
	 * */
	private void openJudgetAnswerResultDialog() {
		if(isfullScreen){
			return;
		}
		if(mJudgetAnswerResultDialog==null){
			mJudgetAnswerResultDialog = new JudgetAnswerResultDialog(activity);
		}

		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		Window window = mJudgetAnswerResultDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnim);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = d.getWidth();
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mJudgetAnswerResultDialog.getWindow().setAttributes(attributes);
		mJudgetAnswerResultDialog.setCancelable(true);
		mJudgetAnswerResultDialog.show();
	}

	/**
	 * 选择题答题
	 * */
	private void openChooseAnswerDialog(int answerType) {
		if(isfullScreen){
			return;
		}
		if(mMChooseAnswerDialog==null){
			mMChooseAnswerDialog = new ChooseAnswerDialog(activity);
			mMChooseAnswerDialog.setAnswerListener(mTempAnswerListener);
		}
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		Window window = mMChooseAnswerDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnim);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = d.getWidth();
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mMChooseAnswerDialog.getWindow().setAttributes(attributes);
		mMChooseAnswerDialog.setCancelable(true);
		mMChooseAnswerDialog.show();
		//配置答题类型
		mMChooseAnswerDialog.drawAnswerDialog(answerType);
	}
	/**
	 * 弹出选择题结果
	 * */
	private void openChooseAnswerResultDialog(boolean isStop) {
		if(isfullScreen){
			return;
		}

		if(mMChooseResultDialog==null){
			mMChooseResultDialog = new ChooseAnswerResultDialog(activity);
		}
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		Window window = mMChooseResultDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogAnim);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = d.getWidth();
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mMChooseResultDialog.getWindow().setAttributes(attributes);
		mMChooseResultDialog.setCancelable(true);
		mMChooseResultDialog.show();
		// Applied on every open, so the most recent caller decides whether the dialog shows the
		// final or the in-progress state.
		mMChooseResultDialog.stopAnswer(isStop);
	}
}
