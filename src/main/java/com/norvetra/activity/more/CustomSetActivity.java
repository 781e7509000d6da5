/*
 * Runs the settings screen: feedback, cache clearing with a size readout, a server version check,
 * about, logout and a hidden language row. onCreate sets up the top bar, finds the rows (computing
 * the cache size right away) and attaches listeners; main is left empty. The version check shows a
 * progress dialog, sends the key, client type and version name, and either toasts "already latest"
 * or offers the update URL. Logout clears local state and returns EXIT_CODE, and a successful
 * language change returns LANGUAGE_CODE, both read by the calling fragment's onActivityResult.
 */
package com.norvetra.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseModel;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.LoginHelper;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.io.File;

import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class CustomSetActivity extends BaseActivity {
	/**
	 * Rows of the settings list, found in initLayout and given listeners in initListener, which
	 * must run after it.
	 */
	private UISingleView feedbackView;
	private UISingleView clearCacheView;
	private UISingleView languageView;
	private UISingleView updateVersionView;
	private UISingleView aboutView;
	private UISingleView exitAccountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);
		initTopbar();
		initLayout();
		initListener();
	}

	/**
	 * 程序主流程
	 */
	@Override
	protected void main() {

	}

	/**
	 * 设置topbar
	 */
	private void initTopbar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.more_set_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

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
		// The language row is hidden, so its listener below is only reached if the row is made
		// visible.
		languageView.setVisibility(View.GONE);
		// The size label is computed synchronously while the screen is created, walking all four
		// cache directories.
		clearCacheView.setRightSubTitle(getCacheSizeStr());
		updateVersionView = (UISingleView) findViewById(R.id.update_version_view);
		aboutView = (UISingleView) findViewById(R.id.about_view);
		exitAccountView = (UISingleView) findViewById(R.id.set_table_exit);
	}

	private void initListener() {
		// 反馈建议
		feedbackView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(CustomSetActivity.this,
						FeedbackActivity.class);
			}
		});
		// 清理缓存
		clearCacheView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				clearCache();
			}
		});

		// 版本更新
		updateVersionView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				updateVersion();
			}
		});
		// 关于himee
		aboutView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				IntentUtil.start_activity(CustomSetActivity.this,
						AboutActivity.class);
			}
		});
		// 退出帐号
		exitAccountView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				exitAccountDialog();
			}
		});

		// 语言设置
		languageView.setClickListener(new UISingleView.ClickListener() {

			@Override
			public void onClick(int index) {
				// LANGUAGE_CODE doubles as the request code that onActivityResult checks for this
				// screen's answer.
				IntentUtil.start_activity(CustomSetActivity.this,
						LanguageActivity.class, MyFragment.LANGUAGE_CODE);
			}
		});
	}

	/**
	 * 检查 版本
	 */
	private void updateVersion() {
		// The dialog shown here is removed in the request's onFinish callback.
		showCustomDialog();
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key", getKey());
		params.put("ClientType", 0);
		params.put("Version", Helper.getVersionName(this));
		PridazaClient.get(this, "https://api.appserver.example/api/GetNewVersion.ashx", params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, final JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel baseModel = ParseJSON.baseValidate(jsonObject);
				// The Result object is read only when the base response validates; a missing
				// Result or an UpdateType of 0 (also the optInt default when the key is absent)
				// toasts "already latest", and any other value offers UpdateUrl.
				if (ParseJSON.baseModel(CustomSetActivity.this, baseModel)) {
					JSONObject resultJOSN = jsonObject.optJSONObject("Result");
					if (resultJOSN == null) {
						Helper.toast(getApplicationContext(), R.string.more_refresh_already_latest);
					} else {
						int updateType = resultJOSN.optInt("UpdateType");
						if (updateType == 0) {
							Helper.toast(getApplicationContext(), R.string.more_refresh_already_latest);
						} else {
							final String appUrl = resultJOSN.optString("UpdateUrl");
							updateAlert(appUrl);
						}
					}
				}
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				Helper.toast(CustomSetActivity.this, error);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	/**App更新弹框
	 * @param appUrl
	 */
	private void updateAlert(final String appUrl) {
		DialogUtil.showSimpleSureDialog(this, getString(R.string.update_alert), getString(R.string.update_str), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the update URL with ACTION_VIEW, letting the system pick the app that
					// handles it.
					Uri uri = Uri.parse(appUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					CustomSetActivity.this.startActivity(intent);
				}
			});
	}

	/**
	 * 询问是否退出帐号Dialog
	 */
	private void exitAccountDialog() {
		// Only the confirm button logs out; the cancel callback does nothing.
		Dialog dialog = DialogUtil.getDialog(CustomSetActivity.this, getString(R.string.sure_exit_account),new DialogUtil.AlertDialogListener() {
			
			@Override
			public void onSureClick() {
				exitAccount();
			}
			
			@Override
			public void onClearClick() {
				
			}
		});
		dialog.show();
	}

	/**
	 * 清理缓存，询问是否清理缓存Dialog
	 */
	private void clearCache() {
		DialogUtil.showSureDialog(CustomSetActivity.this,getString(R.string.more_cache_clear_warn_str),new DialogUtil.AlertDialogListener() {
			
			@Override
			public void onSureClick() {
				// Deletion runs in an AsyncTask so file deletion and Glide's disk-cache clearing
				// stay off the UI thread, as Glide requires for clearDiskCache.
				new ClearCacheTask().execute();
			}
			
			@Override
			public void onClearClick() {
				
			}
		});
	}

	/**
	 * 清楚缓存异步
	 * 
	 * 
	 */
	class ClearCacheTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the progress dialog is visible
			// throughout.
			showCustomDialog(getResources().getString(R.string.more_clearing_cache_str));
		}

		@Override
		protected String doInBackground(String... params) {
			// Deletes the contents of the three app cache folders, the Glide disk cache and the
			// person's stored last-ID marker; the null result is unused.
			FileManager manager = FileManager.getInstance();
			manager.deleteFileChildren(BasePath.CACHE_PATH);
			manager.deleteFileChildren(BasePath.STUDY_PATH);
			manager.deleteFileChildren(BasePath.CHAT_PATH);
			Glide.get(CustomSetActivity.this).clearDiskCache();
			LastIDCache.clearLastID(CustomSetActivity.this, getPerson().getId());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 刷新缓存大小提示
			clearCacheView.setRightSubTitle(getCacheSizeStr());
			removeCustomDialog();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Removing the dialog here keeps it from lingering if the task is cancelled.
			removeCustomDialog();
		}
	}

	/**
	 * 设置缓存文件大小
	 */
	private String getCacheSizeStr() {
		// Sums the four directory sizes and appends the formatted total to the label, for example
		// 1 MB + 3 MB + 0 + 2 MB gives 6 MB.
		StringBuffer sb = new StringBuffer(getString(R.string.more_cache_size_str));
		FileManager fileManager = FileManager.getInstance();
		/*通用缓存*/
		long cacheSize = fileManager.getFileSize(new File(BasePath.CACHE_PATH));
		/*学习缓存*/
		long studySize = fileManager.getFileSize(new File(BasePath.STUDY_PATH));
		/*会话缓存*/
		long chatSize = fileManager.getFileSize(new File(BasePath.CHAT_PATH));
        /*加载图片缓存*/
		long imageCache = fileManager.getFileSize(Glide.getPhotoCacheDir(this));
		long total = cacheSize + imageCache + chatSize + studySize;
		String size = fileManager.formatFileSize(total);
		sb.append(size);
		return sb.toString();
	}

	/**
	 * 退出登陆
	 */
	private void exitAccount() {
		// Caches are cleared by the current nickname, so this runs before exitLogin; push,
		// playback and notifications are then stopped.
		MainActivityCache.clearAllCache(this,getPerson().getNickName());
		LoginHelper.exitLogin(application);
		NorvetraPush.getInstance().stopPush(this);
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST"));//退出帐号清空播放列表
		//刪除所有通知
		NotificationManager mNotificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotificationManager.cancelAll();
		// EXIT_CODE tells the calling fragment to restart at the logo screen.
		setResult(MyFragment.EXIT_CODE);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful language change is passed upward as LANGUAGE_CODE, and this screen closes
		// so the fragment can restart its host.
		if (requestCode == MyFragment.LANGUAGE_CODE && resultCode == Activity.RESULT_OK) {
			setResult(MyFragment.LANGUAGE_CODE);
			finish();
		}
	}
	
	/**
	 *切换语言，需要先重启activity
	 *
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity restarts with its own intent so its resources reload under the new
		// configuration.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
		super.onConfigurationChanged(newConfig);
	}

}
