/*
 * Browses album images with a bottom bar whose first button deletes the shown image on the server
 * and whose second saves it to the device. A delete runs through a confirmation dialog, then
 * requestDeleteImage, then deleteImageHttpSuccess. On success the image is removed from the shared
 * photoList and a DeleteFavoritesEvent is posted. The pager is then refreshed, or the activity
 * closes if the list is empty. The title shows the image's creation time instead of a counter, and
 * closing returns the current list to the caller as the result.
 */
package com.norvetra.priview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.event.DeleteFavoritesEvent;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AlbumBrowseActivity extends BaseBrowseActivity{

	Button saveToLocal;

	/**
	 * Id from the latest delete request, read back by deleteImageHttpSuccess; a second request
	 * sent before the first response overwrites it.
	 */
	private int deletingImageId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview,null);
		bottomLayout.addView(view);
		initViewListener();
	}

	private void initViewListener() {
		Button saveToAlbum = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
		// The layout's save-to-album button is relabelled and reused as the delete button.
		saveToAlbum.setText(R.string.delete);
		
		saveToLocal = (Button) bottomLayout.findViewById(R.id.save_local_image_btn);

		saveToAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		
		saveToLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mViewPager.getCurrentItem();
				BaseImage image = photoList.get(position);
				Helper.savePhoto(AlbumBrowseActivity.this, image.getBigImage());
			}
		});
	}

	/**
	 * 以图片的创建时间作为标题
	 */
	@Override
	protected void firstTimeTitle(int position) {
		//根据图片设置Title
		BaseImage image = photoList.get(position);
		String title = DateFormat.formatPreviewTime(getString(R.string.time_format_preview), image.getCreateTime());
		mTopBar.setTitle(title);
	}
	
	/**
	 * 单击返回上一界面
	 */
	@Override
	protected void onImageClick(int position) {
		super.onImageClick(position);
		onBackPressed();
	}
	
	@Override
	protected void onImagePageSelected(int position) {
		// The base page listener sets the "n/total" title before calling this hook, so the
		// creation time replaces the counter.
		firstTimeTitle(position);
	}

	
	private void showDeleteDialog() {
		DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {

			@Override
			public void onSureClick() {
				requestDeleteImage();
			}

			@Override
			public void onClearClick() {
			}
		});
	}
	
	private void requestDeleteImage() {
		// The id is read when the request is sent. The success handler looks the image up by this
		// id, so it removes the image that was deleted on the server.
		final int currentPosition = mViewPager.getCurrentItem();
		int id = photoList.get(currentPosition).getId();
		deletingImageId = id;
		// The loading dialog is removed in the request's onFinish callback.
		showCustomDialog(getString(R.string.delete_loading));
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key",getKey());
		params.put("Id",id+"");
		String url = "https://api.app.example/api/deletePicture.ashx";
		PridazaClient.get(this,url, params,new RequestInterface(){
			public void onSuccess(int code, JSONObject response) {
				super.onSuccess(code, response);
				deleteImageHttpSuccess(response);
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				Helper.toast(AlbumBrowseActivity.this, error);
			}

			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	private void deleteImageHttpSuccess(JSONObject response) {
		// The list is changed only when ParseJSON accepts the response.
		if (ParseJSON.baseModel(this, ParseJSON.baseValidate(response))) {
			int imageId = deletingImageId;
			int position = -1;
			for (int i = 0; i < photoList.size(); i++) {
				if (photoList.get(i).getId() == imageId) {
					position = i;
					break;
				}
			}
			// If the image is no longer in the list, nothing is removed, no event is posted and no
			// toast is shown.
			if (position < 0) {
				return;
			}
			
			// Example: with ids [5, 8, 9] and deletingImageId 8, position is 1, an event for 8 is
			// posted, and the list becomes [5, 9].
			deleteImageAction(imageId);
			
			photoList.remove(position);
			// Deleting the last image closes the activity and returns the empty list.
			if(photoList.size() == 0){
				onBackPressed();
			}else{
				mAdapter.notifyDataSetChanged();
				// After notifyDataSetChanged, the title is recomputed for whichever item the pager
				// now reports as current.
				firstTimeTitle(mViewPager.getCurrentItem());
			}
			Helper.toast(this, getString(R.string.delete_success));
		} 
	}
	
	//通过EventBus发送图片删除事件
	private void deleteImageAction(int id){
		EventBus.getDefault().post(new DeleteFavoritesEvent(id));
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The caller receives the list as it stands after any deletions.
		intent.putParcelableArrayListExtra(PHOTO_LIST, photoList);
		this.setResult(RESULT_OK, intent);
		this.finish();
	} 

}
