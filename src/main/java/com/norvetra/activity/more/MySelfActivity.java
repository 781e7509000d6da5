/*
 * Lets the user view and edit their own avatar and birthday, with the nickname shown but not
 * editable. An avatar change runs in three steps: pick an image, crop it to a square, then upload
 * it while a progress dialog shows the percentage. A successful upload updates the in-memory
 * person and the saved login user, and posts PushNoticeEvent(3) so other screens can refresh. A
 * birthday change picks a date, sends it only if it differs from the current one, and redraws the
 * fields on success. Requests started by this activity are cancelled when the dialog is cancelled
 * or the activity is destroyed.
 */
package com.norvetra.activity.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.dateselect.DateSelectUtil;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MySelfActivity extends BaseActivity {

	private ImageView photoImage;
	private UISingleView myNickNameView;
	private UISingleView myBirthdayView;
	private CustomProgressDialog mDialog;
	/**
	 * Request codes that onActivityResult uses to tell the picker's result from the cropper's.
	 */
	private static final int REQUEST_CODE_CHOOSE = 23;
	private static final int PICTURE_CROP = 24;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_self_layout);
		initTopBar();
		photoImage =   (ImageView) findViewById(R.id.more_photo_img_view);
		myNickNameView = (UISingleView) findViewById(R.id.self_nickname_view);
		// The nickname row gets no child indicator and no click listener, so it is display only.
		myNickNameView.haveChild(false);
		myBirthdayView =  (UISingleView) findViewById(R.id.self_birthday_view);
		initListener();
	}
	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.topbar_widget);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				finish();
			}
			
			@Override
			public void rightBtnClick() {
			}
		});
	}
	@Override
	protected void main() {
		initUserInfo();
	}
	private void initListener(){
		findViewById(R.id.self_upload_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		
		myBirthdayView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int v) {
				showDateDialog();
			}
		});
		
	} 
	
	private void initUserInfo() {
		myNickNameView.setRightSubTitle(getPerson().getNickName());
		// An empty or null birthday shows a placeholder string instead.
		if (TextUtils.isEmpty(getPerson().getBirthday())) {
			myBirthdayView.setRightSubTitle(getString(R.string.unset_birthday));
		}else {
			myBirthdayView.setRightSubTitle(getPerson().getBirthday());
		}
		loadAvatar(getPerson().getAvatar());
	}
	
	private void loadAvatar(String path) {
		NorvetraImageLoader.getInstance().loadAvatarCircular(this,path, photoImage);
	}
	
	private void showPhotoDialog() {
		PictureSelectUtil.selectPhotoResult(this, REQUEST_CODE_CHOOSE);
	}
	
	private void startPhotoZoom(String path) {
		Intent edit = new Intent(this, ClipActivity.class);
		edit.putExtra("imagePath", path);
		edit.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
		startActivityForResult(edit, PICTURE_CROP);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
			List<String> mCuts = Matisse.obtainPathResult(data);
			// Only the first selected path is cropped; any further picks are ignored.
			startPhotoZoom(mCuts.get(0));
		}else if (requestCode == PICTURE_CROP && resultCode == Activity.RESULT_OK) {
			String path = data.getStringExtra("resultImagePath");
			requestUploadAvatar(path);
		}
	}
	
	private void showDateDialog() {
		// With no birthday set, the picker opens on today's date.
		String defaultDate = DateFormat.date(System.currentTimeMillis());
		DateSelectUtil.showDateDialog(this, !TextUtils.isEmpty(getPerson().getBirthday()) ?
				getPerson().getBirthday() : defaultDate, new DateSelectUtil.OnDateSelectListener() {
	        	@Override
	        	public void onDateSelected(String date) {
					// Picking the date already stored sends no request.
					if (!date.equals(getPerson().getBirthday())) requestChangeUserInfo(date);
	        	}
        });
	}
	
	private void requestUploadAvatar(final String path) {
		try {
			// Creates the progress dialog at 0%; later onProgress calls only change its title
			// while it is showing.
			showDialogView(getString(R.string.upload_image_now) + " 0%");
			PridazaHttpParams params = new PridazaHttpParams();
			params.put("Key", getKey());
			params.put("file1", new File(path));
			PridazaClient.post(this, "https://api.learnapp.example/api/UpdateHeadImg_7_0.ashx", params, new RequestInterface() {
				
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					uploadAvatarHttpSuccess(response, path);
				}

				@Override
				public void onProgress(int progress) {
					super.onProgress(progress);
					showDialogView(getString(R.string.upload_image_now) + " " + progress + "%");
				}

				@Override
				public void onFailure(String message) {
					super.onFailure(message);
					Helper.toast(MySelfActivity.this, message);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					removeDialog();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			removeDialog();
		}
	}
	
	private void uploadAvatarHttpSuccess(JSONObject response, String path) {
		BaseModel errorCode = ParseJSON.baseValidate(response);
		boolean succ = ParseJSON.baseModel(this, errorCode);
		// ParseJSON.baseModel decides success from the validated error code; on failure nothing is
		// changed here.
		if (succ) {
			JSONObject result = response.optJSONObject("Result");
			String avatar = result.optString("Avatar");
			updateLocalAvatar(avatar);
			// Action 3 makes MyFragment2 reload the avatar of its personal-info row from the
			// person updated just above.
			EventBus.getDefault().post(new PushNoticeEvent(3));
			Helper.toast(this, R.string.update_success);
			// The image is shown from the local cropped file, while the server's Avatar value is
			// what gets stored.
			loadAvatar(path);
		}
	}
	
	private void updateLocalAvatar(String avatar) {
		// Both the session's person and the last saved login user get the new avatar, so it
		// remains after a fresh login.
		getPerson().setAvatar(avatar);
		LoginCache cache = new LoginCache(this);
		UserInfo user = cache.getLastLoginUser();
		user.setAvatar(avatar);
		cache.saveUser(user);
		cache.close();
	}
	private void requestChangeUserInfo(final String date) {
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key", getKey());
		params.put("Birthday", date);
		PridazaClient.post(this, "https://api.learnapp.example/api/UpdateUserInfo_7_0.ashx", params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				changeUserInfoHttpSuccess(date, response);
			}

			@Override
			public void onFailure(String message) {
				super.onFailure(message);
				Helper.toast(MySelfActivity.this, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	private void changeUserInfoHttpSuccess(String date, JSONObject object) {
		BaseModel errorCode = ParseJSON.baseValidate(object);
		boolean succ = ParseJSON.baseModel(this, errorCode);
		if (succ) {
			// The birthday is changed locally only after the server accepts it; initUserInfo then
			// redraws both fields.
			getPerson().setBirthday(date);
			initUserInfo();
			Helper.toast(this, R.string.update_success);
		}
	}
	private void showDialogView(String name) {
		// A dialog is built only when none exists; removeDialog sets the field back to null so the
		// next upload gets a fresh one.
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this, R.style.myDialog);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setTitle(name);
			// Cancelling with Back cancels through PridazaClient for this activity. Touches outside
			// do not cancel.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					Helper.log("onProgress onCancel");
					PridazaClient.cancel(MySelfActivity.this);
					removeDialog();
				}
			});
			mDialog.show();
		}else if (mDialog.isShowing()) {
			mDialog.setTitle(name);
		}
	}
	
	private void removeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any requests still pending that were started with this activity.
		PridazaClient.cancel(this);
	}
	
	
}
