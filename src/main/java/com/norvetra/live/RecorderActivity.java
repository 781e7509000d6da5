/*
 * Shows a live-room screen that combines a web page for the room with a camera preview, an event
 * log and on-screen tips. onCreate reads the LiveInfo extra and finishes if it is absent, then
 * sets up the top bar, loads the web fragment and asks for permissions. Only when permissions are
 * accepted does initLiveLayout bind the preview, log and tip views, register the call-state
 * listener and call startPublishRtmp. Push callbacks then feed a rolling text buffer (mLogMsg) and
 * share one tip view between busy notices and stop notices. The camera-facing flag is read from
 * and written back to the "CAMERA" preferences.
 */
package com.norvetra.live;

import android.Manifest;
import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvetra.WebFragment;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.text.SimpleDateFormat;

/**
 * The ITXLivePushListener callbacks use views bound in initLiveLayout, so they assume the
 * permission request has already been accepted.
 */
public class RecorderActivity extends BaseFragmentActivity implements
		ITXLivePushListener {

	private final static String TAG = "RecorderActivity";
	private final String CAMERA_TAG = "camera_tag";
	private ImageView afreshBtn;
	private TXCloudVideoView mCaptureView;
	private boolean mFrontCamera = true;
	public TextView mLogViewEvent;
	public TextView mLogViewStatus;
	/**
	 * Holds every log line, each starting with a newline and a timestamp; it is trimmed toward
	 * mLogMsgLenLimit characters in appendEventLog.
	 */
	protected StringBuffer mLogMsg = new StringBuffer("");
	private final int mLogMsgLenLimit = 3000;
	/**
	 * Counts busy-network events (1101) for the debug log only; it is never reset.
	 */
	private int mNetBusyCount = 0;
	private Handler mNetBusyHandler;
	private ScrollView mScrollView;
	private TextView mNetBusyTips;
	private WebFragment mWebFragment;
	private LiveInfo appInfo;

    /**
     * Accepting all six permissions builds the live layout and starts the preview; denial closes
     * the activity instead, so no view of initLiveLayout is ever bound.
     */
    private void checkLivePermission(){
        PermissionHelper.with
				().setAcceptListener(new PermissionHelper.PermissionListener() {
			@Override
			public void onPermissionAccept() {
				initLiveLayout();
			}
		}).setDeniedListener(new PermissionHelper.PermissionDeniedListener() {
			@Override
			public void onPermissionDenied() {
				finish();
			}
		}).request(RecorderActivity.this,getString(R.string.permission_live), Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE

        );
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		// getIntentData has already called finish() when the extra is missing; returning here
		// stops setup from using a null appInfo.
		if (!getIntentData()) {
			return;
		}
        initTopbar();
		initWebFragment();
		checkLivePermission();
	}

	/**
	 * Returns false and finishes the activity when the LiveInfo extra is absent, so the caller
	 * must stop at once.
	 */
	private boolean getIntentData(){
		appInfo = getIntent().getParcelableExtra(LivePlayerUtils.APP_INFO);
		if (appInfo == null){
			finish();
			return false;
		}
		return true;
	}

	private void initTopbar(){
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setRightBackground(R.drawable.live_icon_change);
        topBar.setTitle(appInfo.getTitle());
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {

            }
        });
    }

    /**
     * The URL is built with positional placeholders: the room id fills %1$s and getKey() fills
     * %2$s. An existing fragment is reused rather than recreated, and the replace is added to the
     * back stack.
     */
    private void initWebFragment() {
		findViewById(R.id.drag_live_layout).setVisibility(View.VISIBLE);
		String liveUrl = String.format("https://api.liveapp.example/api/v3/applive/ShowLiveInfo?roomid=%1$s&key=%2$s", appInfo
				.getRoomID(), getKey());
		if (mWebFragment == null) {
			mWebFragment = WebFragment.getInstance(liveUrl, null);
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.webview_content, mWebFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Runs only from the permission-accept callback, so mCaptureView stays null until then;
	 * onResume, onStop and onDestroy test for that null to know whether this ran.
	 */
	private void initLiveLayout() {
		mLogViewEvent = (TextView) findViewById(R.id.logViewEvent);
		mLogViewStatus = (TextView) findViewById(R.id.logViewStatus);
		mCaptureView = (TXCloudVideoView) findViewById(R.id.video_view);
		mCaptureView.disableLog(true);
		mNetBusyTips = (TextView) findViewById(R.id.netbusy_tv);
		mLogViewStatus.setVisibility(View.GONE);
		// /该函数的使用会影响view的焦点事件
		mLogViewStatus.setMovementMethod(new ScrollingMovementMethod());
		mLogViewEvent.setMovementMethod(new ScrollingMovementMethod());

		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mScrollView.setVisibility(View.GONE);
		afreshBtn = (ImageView) findViewById(R.id.afresh_start_btn);
		afreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disStopLiveTips();
				// / 开始推流
				startPublishRtmp();
			}
		});

		TextView showVideoLogBtn = (TextView) findViewById(R.id.show_log_btn);
		showVideoLogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the status view and scroll view together; on opening, the event view is
				// refreshed from mLogMsg because onPushEvent only updates it while the scroll view
				// is visible.
				if (mLogViewStatus.getVisibility() == View.GONE) {
					mLogViewStatus.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.VISIBLE);
					mLogViewEvent.setText(mLogMsg);
					scroll2Bottom(mScrollView, mLogViewEvent);
				} else {
					mLogViewStatus.setVisibility(View.GONE);
					mScrollView.setVisibility(View.GONE);
				}
			}
		});

		String txRtmpLogDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/txRtmpLog";
		mLogViewStatus.setText("Log File Path:" + txRtmpLogDir);
		// Loads the saved facing choice, which onStop writes back.
		mFrontCamera = isFrontCamera();

		// 监听系统来电状态
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		// Registered here and removed in onDestroy only when mCaptureView is non-null, matching
		// the one path that registers it.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		startPublishRtmp();
	}

	/**
	 * Scrolls to the last line by scrolling the difference of the two measured heights, clamped at
	 * zero: an inner view of 800 px in a 300 px scroll view gives 500, while a shorter inner view
	 * gives 0.
	 */
	public static void scroll2Bottom(final ScrollView scroll, final View inner) {
		if (scroll == null || inner == null) {
			return;
		}
		int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
		if (offset < 0) {
			offset = 0;

		}
		scroll.scrollTo(0, offset);
	}

	protected void appendEventLog(int event, String message) {
		Log.d(TAG, "receive event: " + event + ", " + message);

		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		String date = dateFormat.format(System.currentTimeMillis());
		// Entries start with "\n", so the buffer usually begins with one: indexOf returns 0, idx
		// becomes 1 and only that newline is removed; the next pass finds the following newline
		// and drops the rest of the oldest entry. Trimming happens before appending, so the buffer
		// can exceed 3000 characters by one message.
		while (mLogMsg.length() > mLogMsgLenLimit) {
			int idx = mLogMsg.indexOf("\n");
			if (idx == 0)
				idx = 1;
			mLogMsg.delete(0, idx);
		}
		mLogMsg.append("\n" + "[" + date + "]" + message);
	}

	/**
	 * Reads the CPU, resolution, speed, jitter, frame rate, audio and video bitrate and server
	 * fields from the status bundle and labels each one for the status view.
	 */
	protected String getNetStatusString(Bundle status) {
		String str = String.format(
				"%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s",
				"CPU:" + status.getString("CPU_USAGE"),
				"RES:"
						+ status.getInt("VIDEO_WIDTH")
				+ "*" +
						status.getInt("VIDEO_HEIGHT"),
				"SPD:" + status.getInt("NET_SPEED")
						+ "Kbps",
				"JIT:" + status.getInt("NET_JITTER"),
				"FPS:" + status.getInt("VIDEO_FPS"),
				"ARA:"
						+ status.getInt("AUDIO_BITRATE")
				+ "Kbps",
				"VRA:"
						+ status.getInt("VIDEO_BITRATE")
				+ "Kbps",
				"SVR:"
						+ status.getString("SERVER_IP")
				);
		return str;
	}

	protected void clearLog() {
		mLogMsg.setLength(0);
		mLogViewEvent.setText("");
		mLogViewStatus.setText("");
	}

	/**
	 * Shares mNetBusyTips with showNetBusyTips; the red text and the restart button stay until
	 * disStopLiveTips hides them.
	 */
	private void showStopLiveTips() {
		afreshBtn.setVisibility(View.VISIBLE);
		mNetBusyTips.setVisibility(View.VISIBLE);
		mNetBusyTips.setTextColor(Color.RED);
		mNetBusyTips.setText("网络无法连接，请重试");
	}

	/**
	 * Resets the tip view to hidden, white and empty so a later busy tip is not shown in the stop
	 * style.
	 */
	private void disStopLiveTips() {
		afreshBtn.setVisibility(View.GONE);
		mNetBusyTips.setVisibility(View.GONE);
		mNetBusyTips.setTextColor(Color.WHITE);
		mNetBusyTips.setText("");
	}

	// / 开启推流
	private boolean startPublishRtmp() {
		mCaptureView.setVisibility(View.VISIBLE);

		appendEventLog(0, "点击推流按钮！");
		return true;
	}

	// / 显示网络忙
	private void showNetBusyTips(String tips) {
		// The handler is created lazily on the main looper so the delayed hide runs on the UI
		// thread.
		if (mNetBusyHandler == null) {
			mNetBusyHandler = new Handler(Looper.getMainLooper());
		}
		// When any tip is already visible, including a stop tip, a new one is dropped instead of
		// replacing it.
		if (mNetBusyTips.isShown()) {
			return;
		}

		mNetBusyTips.setText(tips);
		mNetBusyTips.setVisibility(View.VISIBLE);
		// Hides the shared tip view after 5000 ms whatever text it holds at that moment.
		mNetBusyHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNetBusyTips.setVisibility(View.GONE);
			}
		}, 5 * 1000);
	}

	// / 停止推流
	private void stopPublishRtmp() {

	}

	@Override
	public void onBackPressed() {
		// Web history is consumed first; only when the page cannot go back is the exit
		// confirmation shown, and finish() runs only on confirming.
		if (mWebFragment != null && mWebFragment.canGoBack()) {
			mWebFragment.goBack();
		} else {
			String title = "真的要退出直播吗？";
			DialogUtil.showSimpleSureDialog(this, title, "退出",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RecorderActivity.this.finish();
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCaptureView != null) {
			mCaptureView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Writes back the facing value loaded in initLiveLayout; before that runs, this is the
		// field's default of true.
		saveCameraState(mFrontCamera);
		if (mCaptureView != null) {
			mCaptureView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// / 停止推流
		stopPublishRtmp();
		if (mCaptureView != null) {
			mCaptureView.onDestroy();
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Service.TELEPHONY_SERVICE);
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps appInfo across recreation; onRestoreInstanceState reads it back under the same
		// key.
		outState.putParcelable(LivePlayerUtils.APP_INFO, appInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		appInfo = savedInstanceState.getParcelable(LivePlayerUtils.APP_INFO);
	}

	@Override
	public void onPushEvent(int event, Bundle param) {

		// Every event is logged before it is classified. The views are refreshed only while the
		// log panel is open, and the buffer still grows while it is hidden.
		appendEventLog(event, param.getString("EVT_MSG"));
		if (mScrollView.getVisibility() == View.VISIBLE) {
			mLogViewEvent.setText(mLogMsg);
			scroll2Bottom(mScrollView, mLogViewEvent);
		}
		// For -1301, -1307, -1308 and -1309 the stop tip and restart button are shown; 1003 and
		// 1101 show a timed tip, and 1005 and 1006 are only logged.
		if (event < 0) {
			if (event == -1301) {
				showStopLiveTips();
				stopPublishRtmp();
			}
		}

		if (event == 1003) {
			showNetBusyTips("直播视频已开始推送");
		} else if (event == -1307) {

			// 断开连接时，提醒用户是否重试
			showStopLiveTips();
			stopPublishRtmp();
		} else if (event == 1103) {
			// / 编码器启动失败，此处不处理

		} else if (event == -1309) {
			showStopLiveTips();
			stopPublishRtmp();
		} else if (event == -1308) {
			showStopLiveTips();
			stopPublishRtmp();
		} else if (event == 1005) {
			Log.d(TAG, "change resolution to " + param.getInt("EVT_PARAM2")
					+ ", bitrate to" + param.getInt("EVT_PARAM1"));
		} else if (event == 1006) {
			Log.d(TAG,
					"change bitrate to" + param.getInt("EVT_PARAM1"));
		} else if (event == 1101) {
			++mNetBusyCount;
			Log.d(TAG, "net busy. count=" + mNetBusyCount);
			// / 如果发现网络不好 收发送提示
			showNetBusyTips("您当前的网络环境不佳，请尽快调整");
		}

	}

	@Override
	public void onNetStatus(Bundle status) {
		String str = getNetStatusString(status);
		// Overwrites the status view on each callback even while it is hidden, so opening the
		// panel shows the latest values.
		mLogViewStatus.setText(str);
		Log.d(TAG,
				"Current status, " +
						"CPU:"
						+ status.getString("CPU_USAGE") + ", " +
						"RES:"
						+ status.getInt("VIDEO_WIDTH") + "*"
						+ status.getInt("VIDEO_HEIGHT") + ", " +
						"SPD:"
						+ status.getInt("NET_SPEED") + "Kbps"
						+ ", " + "FPS:"
						+ status.getInt("VIDEO_FPS") + ", " +
						"ARA:"
						+ status.getInt("AUDIO_BITRATE") + "Kbps"
						+ ", " + "VRA:"
						+ status.getInt("VIDEO_BITRATE") +
						"Kbps");
	}

	/**
	 * Registered for call-state changes in initLiveLayout; each state currently leaves the stream
	 * untouched.
	 */
	final PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					break;
				default:
					break;
			}
		}
	};

	// 读取摄像头状态
	private boolean isFrontCamera() {
		// Mode 0 is private mode; with no saved value the front camera (true) is assumed.
		SharedPreferences settings = this.getSharedPreferences("CAMERA", 0);
		boolean bCameraFront = settings.getBoolean(CAMERA_TAG, true);
		return bCameraFront;
	}

	private void saveCameraState(boolean frontCamera) {
		SharedPreferences settings = getSharedPreferences("CAMERA", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CAMERA_TAG, frontCamera);
		// commit() writes to storage synchronously on the calling thread, here during onStop.
		editor.commit();
	}

}
