/*
 * Shows and controls the shared audio player that lives in the bound music service. onCreate wires
 * the views and then binds the service, and onServiceConnected stores the player and calls
 * initData. initData fills the list from the player's playlist, sets up the controls, starts a
 * once-a-second refresh loop and registers playerCallBack. The callback keeps the time labels,
 * bar, play icon and list in step with the player, and reports each started item to the
 * study-count endpoint. The click and seek handlers read mPlayer directly, so they assume the
 * connection has already arrived.
 */
package com.norvetra.activity.study;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvetra.activity.study.model.MusicAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.MusicService;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.norvetra.util.audiopaly.TimeUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.MusicItem;
import com.pridaza.chs.R;
import com.pridaza.chs.ServicePlayerInterface;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayActivity extends BaseActivity {

	private ListView mListView;

	private MusicAdapter mAdapter;

	private MusicPlayer mPlayer;

	private ImageButton ruleBtn, playButton;

	private SeekBar seekBar;

	private TextView current, total;

	/**
	 * Last bar position (0–100) recorded while playing, read when a drag ends to compute the seek
	 * target; starts at 1.
	 */
	private int seekIndex = 1;

	private ArrayList<StudyItem> musicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_layout);
		initTopbar();
		initListView();
		initMediaController();
		// Binding comes after the views are found because onServiceConnected runs initData, which
		// writes to them; BIND_AUTO_CREATE starts the service if it is not running.
		Intent intent = new Intent(this, MusicService.class);
		bindService(intent, connection, Service.BIND_AUTO_CREATE);
	}

	private void initTopbar() {
		TopBar topbar = (TopBar) findViewById(R.id.music_topbar);
		topbar.setTitle(getString(R.string.listen_play));
		topbar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.play_list_view);
		// The adapter is built with the player, so refreshing it after setPosition lets the rows
		// reflect the new position.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 设置选中的歌曲
				mPlayer.setPosition(position);
				// 刷新列表
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initMediaController() {
		current = (TextView) findViewById(R.id.currTimeTextView);
		total = (TextView) findViewById(R.id.totalTimeTextView);
		ruleBtn = (ImageButton) findViewById(R.id.changeRule);
		ruleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRule();
			}
		});

		seekBar = (SeekBar) findViewById(R.id.playSeekBar);
		seekBar.setPadding(0, 0, 0, 0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Bar position when the touch began, restored if the drag ends while nothing is
			// playing.
			int tempProgress = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only while playing, as a percent of the duration: 200000 ms with seekIndex
				// 30 gives 200000*30/100 = 60000 ms.
				if (mPlayer.getPlayerState()) {
					int duration = 0;
					if (seekIndex == 0) {
						duration = 0;
					} else {
						duration = mPlayer.getDuration() * seekIndex / 100;
					}
					mPlayer.seekTo(duration);
				} else {
					seekBar.setProgress(tempProgress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tempProgress = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mPlayer == null) {
					return;
				}
				// fromUser is not checked, so both user drags and the timer's setProgress calls
				// update seekIndex, but only while playing.
				if (!mPlayer.getPlayerState()) {
					return;
				}
				seekIndex = progress;
			}
		});

		ImageButton preImageButton = (ImageButton) findViewById(R.id.pre);

		preImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayer.last();
			}
		});

		ImageButton nextImageButton = (ImageButton) findViewById(R.id.next);

		nextImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayer.next();
				mAdapter.notifyDataSetChanged();
			}
		});

		playButton = (ImageButton) findViewById(R.id.play);

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows the action available next: the pause icon while playing, the play
				// icon while paused.
				if (mPlayer.getPlayerState()) {
					mPlayer.pause();
					playButton.setImageResource(R.drawable.playbtn_xml);
				} else {
					mPlayer.play();
					playButton.setImageResource(R.drawable.pausebtn_xml);
				}
			}
		});
	}

	@Override
	protected void main() {

	}

	/**
	 * Runs once the service is connected. An empty playlist shows a toast and leaves the screen.
	 * Each MusicItem is cast to StudyItem, so the player's list must hold StudyItem objects. The
	 * callback is registered before setPosition, so the screen is already listening when the
	 * position changes, and the "Position" extra is applied only when idle so a running track is
	 * not interrupted.
	 */
	private void initData() {

		List<MusicItem> playList = mPlayer.getMusicList();
		if (playList.size() == 0) {
			Helper.toast(this, getString(R.string.no_play));
			onBackPressed();
			return;
		}
		Intent intent = getIntent();
		int position = intent.getIntExtra("Position", 0);
		musicList = new ArrayList<StudyItem>();
		for (int i = 0; i < playList.size(); i++) {
			StudyItem item = (StudyItem) playList.get(i);
			musicList.add(item);
		}
		mAdapter = new MusicAdapter(musicList, mPlayer);
		mListView.setAdapter(mAdapter);
		// The player's current position must be a valid index into musicList.
		StudyItem item = musicList.get(mPlayer.getPosition());
		current.setText("00:00");
		total.setText(item.getDuration());

		if (mPlayer.getPlayerState()) {
			playButton.setImageResource(R.drawable.pausebtn_xml);
		} else {
			playButton.setImageResource(R.drawable.playbtn_xml);
		}

		setRuleState();
		startTime();
		mPlayer.addMusicPlayCallBack(playerCallBack);
		if (!mPlayer.getPlayerState()) {
			mPlayer.setPosition(position);
		}
	}

	/**
	 * 学习次数
	 */
	private void studyCount(String studyid) {

		// Sends the login key and item id as GET parameters; the reply goes to a plain
		// RequestInterface.
		PridazaHttpParams parms = new PridazaHttpParams();
		parms.put("Key", getKey());
		parms.put("StudyId", studyid);
		PridazaClient.get(this, "https://api.study-service.example/api/AddStudySituation.ashx", parms, new RequestInterface());
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mPlayer stays null until this point.
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			initData();
		}
	};

	// play rules: 1 order, 2 loop, 3 random, 4 repeat one
	private void setRuleState() {
		// Maps the player's rule to its icon; any value outside 1–4 leaves the icon unchanged.
		switch (mPlayer.getRule()) {
		case 2:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			break;
		case 3:
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			break;
		case 4:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			break;
		case 1:
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			break;
		default:
			break;
		}
	}

	private void changeRule() {
		// Cycles the rule 1→2→3→4→1, e.g. rule 3 becomes 4 with the repeat-one icon and toast; any
		// other value changes nothing.
		switch (mPlayer.getRule()) {
		case 2:
			mPlayer.setRule(3);
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			Helper.toast(this, R.string.play_random);
			break;
		case 3:
			mPlayer.setRule(4);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			Helper.toast(this, R.string.play_repeat);
			break;
		case 4:
			mPlayer.setRule(1);
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			Helper.toast(this, R.string.play_order);
			break;
		case 1:
			mPlayer.setRule(2);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			Helper.toast(this, R.string.play_loop);
			break;
		default:
			break;
		}
	}

	/**
	 * onPlay resets the labels and bar to zero, takes the total from the item's duration text, and
	 * counts a study visit for every item that starts.
	 */
	private MusicPlayerCallBack playerCallBack = new MusicPlayerCallBack() {
		@Override
		public void onPlay(MusicItem data) {
			current.setText("00:00");
			total.setText(data.getDuration());
			seekBar.setProgress(0);
			mAdapter.notifyDataSetChanged();
			playButton.setImageResource(R.drawable.pausebtn_xml);

			studyCount(data.getId());
		}

		@Override
		public void onPlayFailed() {
			playButton.setImageResource(R.drawable.playbtn_xml);
			// The failure message depends on whether the device has a network connection.
			if (Helper.isNetworkOnline(MusicPlayActivity.this)) {
				Helper.toast(MusicPlayActivity.this, "Play Address Error");
			} else {
				Helper.toast(MusicPlayActivity.this, getString(R.string.network_disconnected));
			}
		}

		@Override
		public void onLoading() {

		}

		@Override
		public void onCompletion() {
			// After completion the display shows the first list item's duration with the play
			// icon.
			StudyItem item = musicList.get(0);
			total.setText(item.getDuration());
			current.setText("00:00");
			seekBar.setProgress(0);
			playButton.setImageResource(R.drawable.playbtn_xml);
			mAdapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void onDestroy() {
		// Pending refreshes are removed first, and the callback is detached so the service stops
		// calling into this destroyed activity.
		handler.removeCallbacks(timeRunnable);
		if (mPlayer != null) {
			mPlayer.removeMusicPlayCallBack(playerCallBack);
		}
		unbindService(connection);

		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed on the main thread, so timeRunnable runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Refreshes once a second until the activity is finishing or destroyed. The bar is a percent, e.g. 30000 of
	 * 120000 ms gives 25. A duration of -1 or 0 is skipped, which keeps the division from dividing
	 * by zero.
	 */
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {

				// While paused the loop keeps running but leaves the display as it is.
				if (mPlayer.getPlayerState()) {
					int duration = mPlayer.getDuration();
					int progress = mPlayer.getProgress();
					if (duration == -1 || duration == 0) {

					} else {
						seekBar.setProgress(progress * 100 / duration);
						// Times are milliseconds, cut to whole seconds before formatting, so 30500
						// ms shows as 30 seconds.
						current.setText(TimeUtil.intToStr(progress / 1000));
						total.setText(TimeUtil.intToStr(duration / 1000));
					}
				}

				// Reschedules itself; the chain ends once the activity is finishing.
				handler.postDelayed(timeRunnable, 1000);
			}
		}
	};

	private void startTime() {
		// Each call starts another chain of refreshes, so it is called only from initData.
		handler.post(timeRunnable);
	}

}
