/*
 * Viewer whose bottom bar either adds the shown image to the album through a server request or
 * saves it to the device. initSaveAlbumState checks only the image shown when the activity opens:
 * an id of zero or less disables the album button and hides the whole bar. The album request shows
 * a loading dialog, then toasts either success or the error text.
 */
package com.norvetra.priview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

import org.json.JSONObject;

public class DynamicBrowseActivity extends BaseBrowseActivity{
	private Button saveToAlbum;
	private Button saveToLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview,null);
		bottomLayout.addView(view);
		initViewListener();
		// Runs after super.onCreate, so mViewPager already holds the starting position.
		initSaveAlbumState();
	}

	private void initViewListener() {
		saveToAlbum = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
		saveToLocal = (Button) bottomLayout.findViewById(R.id.save_local_image_btn);

		saveToAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons act on the page shown at the moment of the click.
				int position = mViewPager.getCurrentItem();
				BaseImage image = photoList.get(position);
				requestSaveToAlbum(image);
			}
		});
		
		saveToLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mViewPager.getCurrentItem();
				BaseImage image = photoList.get(position);
				Helper.savePhoto(DynamicBrowseActivity.this, image.getBigImage());
			}
		});
	}

	@Override
	protected void onImageClick(int position) {
		super.onImageClick(position);
		onBackPressed();
	}
	
	private void initSaveAlbumState() {
		int position = mViewPager.getCurrentItem();
		BaseImage image = photoList.get(position);
		// Example: if the starting image has id 0, the bottom bar is hidden and stays hidden,
		// because swiping to another image does not re-check it.
		if(image.getId()<=0){
			saveToAlbum.setTextColor(Color.GRAY);
			saveToAlbum.setEnabled(false);
			bottomLayout.setVisibility(View.GONE);
		}else{
			saveToAlbum.setTextColor(Color.WHITE);
			saveToAlbum.setEnabled(true);
		}
	}
	
	private void requestSaveToAlbum(BaseImage image) {
		// The loading dialog is removed in the request's onFinish callback.
		showCustomDialog(getString(R.string.favoritesing_str));
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key",getKey());
		params.put("Id",image.getId()+"");
		String url = "https://api.app.example/api/savePicture.ashx";
		PridazaClient.get(this,url, params,new RequestInterface(){
			public void onSuccess(int code, JSONObject response) {
				super.onSuccess(code, response);
				saveToAlbumHttpSuccess(response);
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				Helper.toast(DynamicBrowseActivity.this, error);
			}

			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	private void saveToAlbumHttpSuccess(JSONObject response) {
		// The success toast appears only when ParseJSON accepts the response; nothing else in the
		// activity changes.
		if (ParseJSON.baseModel(this, ParseJSON.baseValidate(response))) {
			Helper.toast(this, getString(R.string.favorites_success_str));
		} 
	}

}
