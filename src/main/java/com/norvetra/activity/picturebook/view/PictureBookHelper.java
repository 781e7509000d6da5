/*
 * Shows the picture-book dialogs for recording and playback. exitRecordDialog offers to leave or
 * continue a recording. showRecordDialog lets a finished recording be played, deleted or saved.
 * The static showPlayFinish shows the end-of-book card. Saving stores the book's JSON through
 * CachePictureBookManager under a numeric id and, only on success, records it in the user's
 * StudyPictureCache database. Playing first gives the book an id from that database, so a save
 * after playing reuses the same id.
 */
package com.norvetra.activity.picturebook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.activity.picturebook.CPictureBook;
import com.norvetra.activity.picturebook.CachePictureBookManager;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class PictureBookHelper {

	private Activity activity;

	private String userID;

	public PictureBookHelper(Activity activity, String userID) {
		this.activity = activity;
		this.userID = userID;
	}

	/**
	 * 退出录制,选择dialog
	 */
	public void exitRecordDialog(final DialogUtil.AlertDialogListener listener) {
		final Dialog mDialog = new Dialog(activity, R.style.myDialog);
		View localView = LayoutInflater.from(activity).inflate(R.layout.study_pic_book_record_exit,
				null);
		localView.findViewById(R.id.pic_exit_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				listener.onClearClick();
			}
		});
		localView.findViewById(R.id.pic_continue_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				listener.onSureClick();
			}
		});
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(localView);
		Window localWindow = mDialog.getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		// The dialog spans the screen width minus 50 dp.
		localLayoutParams.width = DeviceUtil.getDisplayWidth(activity) - Helper.dip2px(activity, 50);
		localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		localWindow.setGravity(Gravity.CENTER);
		localWindow.setAttributes(localLayoutParams);
		mDialog.show();
	}

	public void showRecordDialog(final String coverUrl, final CPictureBook mRecordPictureBook,
			final IPictureBookRecordListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.myDialog);
		View localView = LayoutInflater.from(activity).inflate(R.layout.study_picture_save, null);
		localView.findViewById(R.id.pic_play_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The book gets the id from getMinDynamicId before playback, so a later save keeps
				// that id. This dialog stays open while the player starts.
				StudyPictureCache cache = new StudyPictureCache(activity, userID);
				int id = cache.getMinDynamicId();
				cache.close();
				mRecordPictureBook.setId(id + "");
				StudyPictureActivity.startCachePicture(activity, mRecordPictureBook.getResID(),
						mRecordPictureBook.getId(), mRecordPictureBook.getName(), coverUrl,
						mRecordPictureBook.getAudioUrl(), mRecordPictureBook.getContent());
			}
		});
		localView.findViewById(R.id.pic_delete_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the recorded audio file is deleted before the listener is told.
				FileManager.getInstance().deleteSingleFile(mRecordPictureBook.getAudioUrl());
				listener.onClickDelBook();
			}
		});
		localView.findViewById(R.id.pic_save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				savePictureBook(coverUrl, mRecordPictureBook);
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(localView);
		Window localWindow = dialog.getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		localLayoutParams.width = DeviceUtil.getDisplayWidth(activity);
		localLayoutParams.width = Helper.dip2px(activity, 40);
		// The width that takes effect is 260 dp, with the height fixed at 180 dp.
		localLayoutParams.width = Helper.dip2px(activity, 260);
		localLayoutParams.height = Helper.dip2px(activity, 180);
		localWindow.setGravity(Gravity.CENTER);
		localWindow.setAttributes(localLayoutParams);
		dialog.show();
	}

	private void savePictureBook(String coverUrl, CPictureBook book) {
		StudyPictureCache cache = new StudyPictureCache(activity, userID);
		StudyPictureItem item = new StudyPictureItem();
		int id = cache.getMinDynamicId();
		// A book without an id takes the next id from getMinDynamicId. Otherwise its existing id
		// is parsed as an int, which must be numeric or Integer.valueOf throws
		// NumberFormatException.
		if (TextUtils.isEmpty(book.getId())) {
			item.setId(String.valueOf(id));
		} else {
			id = Integer.valueOf(book.getId());
			item.setId(book.getId());
		}
		item.setResId(Integer.valueOf(book.getResID()));
		item.setFileType(StudyItemType.PICTURE_BOOK);
		item.setImageUrl(coverUrl);
		item.setTitle(book.getName());
		item.setTime(Helper.getCurrentTime("yy-MM-dd HH:mm"));
		// The JSON file is keyed by the id's string form, the same key that
		// StudyPictureCacheActivity later loads with the item id.
		boolean isSave = CachePictureBookManager.getInstance().savePictureBook(String.valueOf(id),
				book);
		// The database row and its book id and share URL are written only when the file was saved.
		// The cache is closed either way, and the toast reports the outcome.
		if (isSave) {
			cache.insert(item);
			cache.updateCacheBookId(id, Integer.valueOf(book.getResID()), book.getShareUrl());
		}
		cache.close();
		Helper.toast(activity, isSave ? activity.getString(R.string.study_save_already)
				: activity.getString(R.string.study_save_error));
	}

	public static void showPlayFinish(Context context, String name, String coverUrl, String btnStr) {
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		View localView = LayoutInflater.from(context).inflate(
				R.layout.study_picture_play_finish, null);
		SimpleDraweeView iconView = (SimpleDraweeView) localView.findViewById(R.id.icon_imageview);
		ImageView closeView = (ImageView) localView.findViewById(R.id.btn_close);
		// An empty cover URL leaves the image view unset. Otherwise the cover is drawn with 5 dp
		// rounded corners.
		if (!TextUtils.isEmpty(coverUrl)) {
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(Helper
					.dip2px(context, 5));
			iconView.getHierarchy().setRoundingParams(roundingParams);
			iconView.setImageURI(Uri.parse(coverUrl));
		}
		TextView nameTv = ((TextView) localView.findViewById(R.id.tv_title));
		nameTv.setText(name);
		final TextView finishView = (TextView) localView.findViewById(R.id.btn_finish);
		finishView.setText(btnStr);
		finishView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(localView);
		// Either button or an outside touch closes the dialog. The size is applied after show().
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 设置宽度
		lp.width = getDialogWidth(context);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	private static int getDialogWidth(Context context) {
		// Removes 1/4.4 of the screen width. For example, 1080 - 1080/4.4 = 1080 - 245.45 =
		// 834.55, which truncates to 834.
		return (int) (DeviceUtil.getDisplayWidth(context) - DeviceUtil.getDisplayWidth(context) / 4.4f);
	}

	/**
	 * Called after the recording's audio file has been deleted from the save dialog.
	 */
	public interface IPictureBookRecordListener {
		/**
		 * 删除此图书
		 */
		public void onClickDelBook();

	}

}
