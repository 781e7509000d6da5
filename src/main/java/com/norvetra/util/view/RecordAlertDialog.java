/*
 * A full-screen dialog that records a voice clip and then lets the user replay, discard or send
 * it. showRecordDialog resets state and starts the shared AudioRecord with a time limit. Progress
 * callbacks update the time label, which turns into a red countdown in the last ten seconds. A
 * successful recording stores the file path and whole-second duration and reveals the discard/send
 * row. Before that, the main button and Back stop the recorder; afterwards the main button toggles
 * playback through the shared SongPlayer, and a one-second Handler tick updates the label.
 * Dismissing cancels the tick, stops playback and broadcasts MUSIC_TEMP_PLAY_FINISH.
 */
package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.pridaza.chs.R;

public class RecordAlertDialog implements View.OnClickListener {

	private LinearLayout mRecordFunLayout;
	private Button clearRecordBtn;
	private Button sendRecordBtn;
	private ImageView recordBtn;
	private TextView currentTime;

	private LinearLayout mChildLayout;
	private Dialog mDialog;

	/**
	 * Whole seconds of the last successful recording; 0 until success.
	 */
	private int recordDuration = 0;
	private RecordListener mListener;

	private SongPlayer songPlayer;
	/**
	 * Null while a recording is in progress. The success callback sets it, which switches the main
	 * button from stopping the recorder to toggling playback.
	 */
	private String recordPath;
	private Context mActivity;
	private Handler mHandler;
	private AudioRecord audioRecord;

	/**
	 * The recording limit, in the same unit as the elapsed seconds it is subtracted from in the
	 * countdown.
	 */
	private int maxTime;

	/**
	 * Builds the dialog straight away but starts nothing; recording begins only in
	 * showRecordDialog.
	 */
	public RecordAlertDialog(Context activity, RecordListener listener) {
		mActivity = activity;
		mListener = listener;
		initRecordDialog();
		audioRecord = AudioRecord.getInstance();
	}

	private void initRecordDialog() {
		mChildLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.comment_alert_dialog_layout, null);

		mRecordFunLayout = (LinearLayout) mChildLayout
				.findViewById(R.id.record_fun_view);
		mRecordFunLayout.setVisibility(View.INVISIBLE);

		currentTime = (TextView) mChildLayout.findViewById(R.id.record_alert_view);
		recordBtn = (ImageView) mChildLayout.findViewById(R.id.record_fun_btn);
		clearRecordBtn = (Button) mChildLayout
				.findViewById(R.id.clear_record_btn);
		sendRecordBtn = (Button) mChildLayout
				.findViewById(R.id.send_record_btn);

		mDialog = new Dialog(mActivity, R.style.myDialog2);
		mDialog.setCanceledOnTouchOutside(true);
		// setCancelable(false) stops Back from dismissing the dialog. The key listener below uses
		// Back to stop a recording that has no result yet.
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Acts only on the first Back press (repeat count 0) and only while recordPath is
				// empty. Returning false passes the key on to the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& TextUtils.isEmpty(recordPath)) {
					audioRecord.stop();
					recordBtn.setImageResource(R.drawable.audio_play_btn);
					mRecordFunLayout.setVisibility(View.VISIBLE);
					mRecordFunLayout.setEnabled(true);
				}
				return false;
			}
		});

		android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mDialog.setContentView(mChildLayout, layoutParams);
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.recordShow);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);

		initViewListener();
		mHandler = new Handler();
	}

	private void initViewListener() {
		recordBtn.setOnClickListener(this);
		clearRecordBtn.setOnClickListener(this);
		sendRecordBtn.setOnClickListener(this);

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every exit path (clear, send, error, permission) ends here, so the tick stops
				// rescheduling once the dialog closes.
				mHandler.removeCallbacks(timeRunnable);
				songPlayer.stop();
				mActivity.sendBroadcast(new Intent(
						"norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// None of the three buttons does anything unless a RecordListener was supplied.
		switch (v.getId()) {
		case R.id.record_fun_btn:
			if (mListener != null) {
				if (TextUtils.isEmpty(recordPath)) {
					audioRecord.stop();
					recordBtn.setImageResource(R.drawable.audio_play_btn);
					mRecordFunLayout.setVisibility(View.VISIBLE);
					mRecordFunLayout.setEnabled(true);
				} else {
					if (songPlayer.getPlayerState()) {
						songPlayer.stop();
					} else {
						songPlayer.setAudioPath(recordPath);
						songPlayer.play();
						recordBtn.setImageResource(R.drawable.audio_stop_btn);
						// Playback display restarts from 00:00, and timeRunnable then adds one
						// second per tick.
						currentPlayTime = 0;
						mHandler.post(timeRunnable);
					}
				}
			}
			break;
		case R.id.clear_record_btn:
			if (mListener != null) {
				// Dismissing first runs the dismiss listener, which stops playback before the
				// recording is discarded.
				mDialog.dismiss();
				audioRecord.cancel();
				mListener.onClearClick();
			}
			break;
		case R.id.send_record_btn:
			if (mListener != null) {
				mDialog.dismiss();
				audioRecord.stop();
				// Reports the stored path and whole-second duration to the caller.
				mListener.onSendClick(recordPath, recordDuration);
			}
			break;
		}
	}

	public void setContentHeight(int height) {
		RelativeLayout rl = (RelativeLayout) mChildLayout
				.findViewById(R.id.record_content_layout);
		// Edits the existing layout params in place, so the new height applies on the next layout
		// pass.
		rl.getLayoutParams().height = height;
	}

	public synchronized void showRecordDialog(final int max) {
		// Does nothing while the dialog is showing, so repeated calls cannot start a second
		// recording over the first.
		if (mDialog != null && !mDialog.isShowing()) {
			recordPath = null;
			recordDuration = 0;

			initSongPlayer();
			recordBtn.setImageResource(R.drawable.audio_stop_btn);
			mRecordFunLayout.setVisibility(View.INVISIBLE);
			mRecordFunLayout.setEnabled(false);

			mDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			maxTime = max;
			mDialog.show();
			audioRecord.start(audioRecordCallBack, maxTime);
		}
	}

	/**
	 * Seconds shown during playback, shared by timeRunnable, onClick and the player callbacks.
	 */
	int currentPlayTime = 0;
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Worked example: with recordDuration 3 the label shows 00:00, 00:01, 00:02 and 00:03
			// one second apart, and the run at 4 ends the loop.
			if (currentPlayTime > recordDuration) {
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
				return;
			}
			mHandler.postDelayed(timeRunnable, 1000);
			currentTime.setText(formatRecordTime(currentPlayTime));
			currentPlayTime++;
		}
	};

	/**
	 * Formats whole seconds as mm:ss, so 75 gives 01:15 and 5 gives 00:05.
	 */
	private String formatRecordTime(int second) {
		int minute = second / 60;
		int realSecond = second % 60;
		StringBuilder sb = new StringBuilder();
		if (minute == 0) {
			sb.append("00");
		} else if (minute < 10) {
			sb.append("0").append(minute);
		} else if (minute < 60) {
			sb.append(minute);
		}
		sb.append(":");
		if (realSecond < 10) {
			sb.append("0").append(realSecond);
		} else {
			sb.append(realSecond);
		}
		return sb.toString();
	}

	private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {

		// -1 means no second has been shown yet, so the first progress report always updates the
		// label.
		private int DEF_VALUE = -1;
		private int oldTime = DEF_VALUE;

		@Override
		public void start() {
			oldTime = DEF_VALUE;
		}

		@Override
		public void progress(int time) {
			// time arrives in milliseconds. Integer division drops the fraction, so 2999 gives 2.
			time = Math.round(time / 1000);
			// The label changes only when the whole-second value changes, not on every report.
			if (oldTime != time) {
				int timer = maxTime - time;
				currentTime.setText(formatRecordTime(time));
				Helper.log("RecordTime:" + time + ", " + timer);
				// Worked example: with maxTime 60, at 50 s the mm:ss text just set is replaced by
				// the red countdown text showing 10.
				if (timer <= 10) {
					currentTime.setText("还可以说" + timer + "秒");
					currentTime.setTextColor(Color.RED);
				}
				oldTime = time;
			}
		}

		@Override
		public void micSize(int value) {
		}

		@Override
		public void success(String path, int time) {
			// Resetting oldTime lets the next recording's first progress report show. The label
			// returns to grey and the action row is enabled.
			oldTime = DEF_VALUE;
			time = Math.round(time / 1000);
			recordPath = path;
			recordDuration = time;
			recordBtn.setImageResource(R.drawable.audio_play_btn);
			currentTime.setTextColor(Color.parseColor("#FF7e7e7e"));
			currentTime.setText(formatRecordTime(time));
			mRecordFunLayout.setVisibility(View.VISIBLE);
			mRecordFunLayout.setEnabled(true);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void error(String error) {
			// Shows the recorder's error text and closes the dialog; the dismiss listener does the
			// cleanup.
			Helper.toast(mActivity, error);
			mDialog.dismiss();
		}

		@Override
		public void permissionError() {
			// The message is built by filling the permission_tips format with the app name and the
			// record-permission string; the dialog's button handler adds nothing.
			mDialog.dismiss();
			String message = String.format(
					mActivity.getString(R.string.permission_tips),
					mActivity.getString(omrecorder.R.string.app_name),
					mActivity.getString(R.string.permission_record));
			DialogUtil.showSimpleDialog(mActivity, message,
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {  }
			});
			}
	};

	/**
	 * Runs on every showRecordDialog and registers this dialog's callback again on the shared
	 * player. Stop and complete both restore the full-duration label and the play icon, cancel the
	 * tick and reset currentPlayTime.
	 */
	private void initSongPlayer() {
		songPlayer = SongPlayer.getInstance();
		songPlayer.setPlayCallBack(new SongPlayCallBack() {
			@Override
			public void onStop() {
				currentTime.setText(formatRecordTime(recordDuration));
				recordBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onComplete() {
				currentTime.setText(formatRecordTime(recordDuration));
				recordBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			}
		});
	}
}
