/*
 * Shows the settings screen and carries out its actions: measuring and clearing cached files,
 * checking for a new app version, opening other settings screens and signing the account out.
 * onCreate wires the top bar, looks up the row views, then attaches click handlers. Cache clearing
 * runs through ClearCacheTask, which deletes the same four directories that getCacheSizeStr
 * measures and then resets the size label. Finishing results go back to the starting activity: 32
 * after signing out, and 33 when the language screen returns RESULT_OK.
 */
package com.norvetra.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.PridaZaUpdateAgent;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.login.LoginHelper;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.loaction.LocationStatistics;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.io.File;

public class SetActivity extends BaseActivity {

	private UISingleView feedbackView;

	private UISingleView clearCacheView;

	private UISingleView languageView;

	private UISingleView updateVersionView;

	private UISingleView aboutView;

	private Button exitAccountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);
		initTopbar();
		// initLayout must run before initListener, because the listeners are attached to the
		// fields it assigns.
		this.initLayout();
		this.initListener();

	}

	private void initTopbar() {
		TopBar topBar = (TopBar) findViewById(R.id.more_set_topbar);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	private void initLayout() {

		feedbackView = (UISingleView) findViewById(R.id.feedback_view);
		clearCacheView = (UISingleView) findViewById(R.id.clear_cache_view);
		languageView = (UISingleView) findViewById(R.id.language_view);
		// The cache size is measured once, on the main thread, while the screen is built, and is
		// not refreshed later except by ClearCacheTask.
		clearCacheView.setRightSubTitle(getCacheSizeStr());
		updateVersionView = (UISingleView) findViewById(R.id.update_version_view);
		aboutView = (UISingleView) findViewById(R.id.about_view);
		exitAccountView = (Button) findViewById(R.id.set_table_exit);
		// The language and feedback rows are hidden, so their click handlers below cannot be
		// reached by tapping.
		languageView.setVisibility(View.GONE);
		
		feedbackView.setVisibility(View.GONE);
	}

	private void initListener() {
		feedbackView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int position) {
				IntentUtil.start_activity(SetActivity.this,
						FeedbackActivity.class);
			}
		});
		clearCacheView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int position) {
				clearCache();
			}
		});
		updateVersionView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int position) {
				updateVersion();
			}
		});
		aboutView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int position) {
				IntentUtil.start_activity(SetActivity.this,
						AboutActivity.class);
			}
		});
		exitAccountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitAccountDialog();
			}
		});
		
		languageView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int position) {
				// Request code 33 is matched in onActivityResult to pass the language result on.
				IntentUtil.start_activity(SetActivity.this,
						LanguageActivity.class,33);
			}
		});
		
	}

	private void updateVersion() {
		// Each of the three callbacks removes this progress dialog, so it closes on update, no
		// update and failure alike.
		showCustomDialog();
		PridaZaUpdateAgent agent = new PridaZaUpdateAgent();
		agent.updateVersion(getApplicationContext(), getKey(),
				String.valueOf(0),
				Helper.getVersionName(this),
				new PridaZaUpdateAgent.NorvetraUpdateListener() {

					@Override
					public void onUpdateYes(String updateContent) {
						removeCustomDialog();
						PridaZaUpdateAgent.showUpdateDialog(SetActivity.this,
								updateContent);

					}

					@Override
					public void onUpdateNo() {
						removeCustomDialog();
						Helper.toast(getApplicationContext(),
								R.string.more_refresh_already_latest);
					}

					@Override
					public void onFailed(String errorInfo) {
						Helper.toast(getApplicationContext(), errorInfo);
						removeCustomDialog();
					}
				});
	}

	private void exitAccountDialog() {
		// Only the confirm button signs out; cancelling leaves the dialog's empty handler to do
		// nothing.
		Dialog dlg = DialogUtil.getDialog(this,
				getString(R.string.sure_exit_account),
				new DialogUtil.AlertDialogListener() {

					@Override
					public void onSureClick() {
						exitAccount();
					}

					@Override
					public void onClearClick() {
					}
				});
		dlg.show();
	}

	/**
	 * show sure dialog
	 * */
	private void clearCache() {
		DialogUtil.showSureDialog(this,
				getString(R.string.more_cache_clear_warn_str),
				new DialogUtil.AlertDialogListener() {

					@Override
					public void onSureClick() {
						// A new task is created on each confirmation, since an AsyncTask instance
						// can be executed only once.
						new ClearCacheTask().execute();
					}

					@Override
					public void onClearClick() {

					}
				});
	}

	/**
	 * Deletes cache files and per-user cache databases off the main thread, showing a progress
	 * dialog from onPreExecute until onPostExecute or onCancelled.
	 */
	class ClearCacheTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog(getResources()
					.getString(R.string.more_clearing_cache_str));
		}

		@Override
		protected String doInBackground(String... params) {
			FileManager manager = FileManager.getInstance();
			// Only the children are deleted, so the four directories themselves remain for later
			// writes.
			manager.deleteFileChildren(BasePath.CACHE_PATH);
			manager.deleteFileChildren(BasePath.STUDY_PATH);
			manager.deleteFileChildren(BasePath.CHAT_PATH);
			manager.deleteFileChildren(BasePath.STUDY_PATH_PICTURE_BOOK);
			// 清除最后一次ID的缓存
			LastIDCache.clearLastID(SetActivity.this, getPerson().getId());
			// Glide requires clearDiskCache to run on a background thread, which is why it sits in
			// doInBackground.
			Glide.get(SetActivity.this).clearDiskCache();

			// Both study caches are keyed by the current person's id and are closed right after
			// being emptied.
			StudyCache cache = new StudyCache(SetActivity.this, getPerson()
					.getId());
			cache.clearAll();
			cache.close();
			
			StudyPictureCache cache2 = new StudyPictureCache(SetActivity.this, getPerson()
					.getId());
			cache2.clearAll();
			cache2.close();
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// clearMemory must run on the main thread, so it is done here rather than in
			// doInBackground.
			Glide.get(SetActivity.this).clearMemory();
			StringBuffer buffer = new StringBuffer(
					getString(R.string.more_cache_size_str));
			// The label is set to zero directly instead of measuring the directories again.
			buffer.append("0 B");
			clearCacheView.setRightSubTitle(buffer.toString());
			removeCustomDialog();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Glide.get(SetActivity.this).clearMemory();
			// The cancel path still clears memory and dismisses the dialog so it is not left on
			// screen.
			removeCustomDialog();
		}
	}


	/**
	 * Builds the cache label by summing the byte sizes of the four cache directories and appending
	 * the formatted total.
	 */
	private String getCacheSizeStr() {
		StringBuffer buffer = new StringBuffer(
				getString(R.string.more_cache_size_str));

		FileManager mgr = FileManager.getInstance();
		
		long loadingSize = mgr.getFileSize(new File(BasePath.CACHE_PATH));
		long studyVideoSize = mgr.getFileSize(new File(BasePath.STUDY_PATH));
		long studyChatSize = mgr.getFileSize(new File(BasePath.CHAT_PATH));
		long studyCartoonSize = mgr.getFileSize(new File(BasePath.STUDY_PATH_PICTURE_BOOK));
		// For example 1,048,576 + 0 + 0 + 524,288 gives 1,572,864 bytes, which formatFileSize
		// turns into the displayed text.
		long size = loadingSize + studyVideoSize+studyChatSize+studyCartoonSize;
		buffer.append(mgr.formatFileSize(size));

		return buffer.toString();
	}

	private void exitAccount() {
		LocationStatistics.reset(getApplication());
		// The main cache is keyed by the nickname, read here before LoginHelper.exitLogin clears
		// the login state.
		MainActivityCache.clearAllCache(this, getPerson().getNickName());
		LoginHelper.exitLogin(getApplication());
		NorvetraPush.getInstance().deleteAll(this);
		// The broadcast asks whichever receiver handles this action to stop music and clear its
		// playlist.
		Intent intentMusic = new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
		sendBroadcast(intentMusic);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
		// Result code 32 tells the starting activity that the account was signed out.
		setResult(32);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result is ignored and the screen stays open.
		if (requestCode == 33&&resultCode==Activity.RESULT_OK) {
			setResult(33);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The screen is recreated by finishing and restarting with the same intent, so its
		// resources reload for the new configuration.
		Intent intent = getIntent();
        finish();
        startActivity(intent);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void main() {
		
	}
	
}
