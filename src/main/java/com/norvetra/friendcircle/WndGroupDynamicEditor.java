/*
 * Adds an image picker to the text dynamic editor it extends: it inflates the image stub, shows
 * the chosen files in a grid and turns them into an IMAGE dynamic. images holds local file paths
 * followed by a "+" entry while there are fewer than 50. Every path through the picker, the image
 * browser and getDynamicItem keeps or strips that trailing entry. The list is saved in
 * onSaveInstanceState, so a recreated editor restores it instead of reopening the picker.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicImageAdapter;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.norvetra.util.view.NonScrollableGridView;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: WndGroupDynamicEditor   
 * Description: 动态编辑Activity(图文编辑)
 *
 */
public class WndGroupDynamicEditor extends WndGroupDynamicTextEditor {
	
	private static final int SELETE_PHOTO_FRIST = 10;
	
	private static final int SELETE_PHOTO = 11;
	
	private static final int EDIT_PHOTO = 12;
	
	private ArrayList<String> images;
	
	private NonScrollableGridView imageGridView;
	
	private DynamicImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub createViewStub = (ViewStub) findViewById(R.id.image_create_layout);
		createViewStub.inflate();
		imageGridView = (NonScrollableGridView) findViewById(R.id.dynamic_image_gridview);
		// A transparent selector removes the grid's press highlight.
		imageGridView.setSelector(new ColorDrawable(0));
		if(savedInstanceState == null) {
			images = new ArrayList<String>();
			images.add("+");
		}else {
			images = savedInstanceState.getStringArrayList("images");
		}
		initGridView();
		addListener();
		if(savedInstanceState == null) {
			// A new editor opens the picker at once; cancelling this first pick finishes the editor.
			selectPhoto();
		}
	}
	
	private void initGridView() {
		mAdapter = new DynamicImageAdapter(images);
		imageGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("images", images);
	}

	/**
	 * 选择相册Activity
	 */
	private void selectPhoto() {
		// The first pick may return up to 50 images, the same cap the whole list keeps.
		PictureSelectUtil.selectPhotoResult(this, 50,SELETE_PHOTO_FRIST);
	}
	
	/**
	 * 选择相册Activity（返回）
	 */
	private void selectPhotoFinish(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
			clearResult();
		}else if(resultCode == RESULT_OK){
			List<String> mSelectPath = Matisse.obtainPathResult(data);
			// Picked paths go before the trailing "+". If that pushes the list past 50, the last
			// entry, the "+", is dropped: picking 50 from ["+"] gives 51 entries, then 50 paths
			// and no "+".
			images.addAll(images.size() -1, mSelectPath);
			if(images.size() > 50) {
				images.remove(images.size() - 1);
			}
			initGridView();
		}
	}
	
	private void editPhoto(int position) {
		int size = images.size();
		// The trailing "+" is left out, so browser positions match the grid positions of the
		// images.
		if(images.get(images.size() - 1).equals("+")) {
			size = images.size() - 1;
		}
		ArrayList<BaseImage> lists = new ArrayList<BaseImage>();
		for(int i = 0; i < size; i++) {
			BaseImage baseImage = new BaseImage();
			baseImage.setSmallImage(images.get(i));
			baseImage.setBigImage(images.get(i));
			lists.add(baseImage);
		}
		Intent intent = new Intent(this, ImageBrowseActivity.class);
		intent.putParcelableArrayListExtra("PhotoList", lists);
		intent.putExtra("position", position);
		startActivityForResult(intent, EDIT_PHOTO);
	}
	
	private void editPhotoFinish(int resultCode,Intent data) {
		if(resultCode == RESULT_OK) {
			ArrayList<BaseImage> lists = data.getParcelableArrayListExtra("PhotoList");
			// The list returned by the browser replaces every entry. "+" is appended again only
			// below 50, so 50 returned paths leave no "+".
			images.clear();
			for(int i = 0; i < lists.size(); i++) {
				images.add(lists.get(i).getSmallImage());
			}
			if(images.size() < 50) {
				images.add("+");
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void addListener() {
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String imagePath = images.get(position);
				if (imagePath.equals("+")) {
					// The remaining room does not count the "+": with 3 images plus "+", size is 4
					// and up to 47 more may be picked.
					int count = 50- (images.size() - 1);
					PictureSelectUtil.selectPhotoResult(WndGroupDynamicEditor.this, count,SELETE_PHOTO);
				}else {
					editPhoto(position);
				}
			}
		});
	}

	private void clearResult() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELETE_PHOTO_FRIST:
		case SELETE_PHOTO:
			selectPhotoFinish(requestCode, resultCode, data);
			break;
		case EDIT_PHOTO:
			editPhotoFinish(resultCode , data);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用已选图片生成图片动态
	 */
	@Override
	protected DynamicItem getDynamicItem() {
		ArrayList<BaseImage> listBaseImage;
		int size = images.size();
		// A lone "+" means no image was chosen, so the user is warned and null is returned.
		if(images.get(size - 1).equals("+") && images.size() == 1) {
			Helper.toast(this, getString(R.string.select_image_alert));
			return null;
		}else {
			// 末尾的 "+" 不是图片
			if(images.get(size - 1).equals("+")){
				size = size - 1;
			}
			listBaseImage = new ArrayList<BaseImage>();
			for (int i = 0; i < size ; i++) {
				BaseImage baseImage = new BaseImage();
				baseImage.setSmallImage(images.get(i));
				baseImage.setBigImage(images.get(i));
				listBaseImage.add(baseImage);
			}
		}
		DynamicItem mDynamicItem = new DynamicItem();
		mDynamicItem.setType(DynamicType.IMAGE.value);
		mDynamicItem.setImagesURL(listBaseImage);
		// For a single image only the file's pixel size is read; inJustDecodeBounds fills outWidth
		// and outHeight without decoding the pixels.
		if(listBaseImage.size() == 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bit = BitmapFactory.decodeFile(listBaseImage.get(0).getBigImage(),options);
			listBaseImage.get(0).setWidth(options.outWidth);
			listBaseImage.get(0).setHeight(options.outHeight);
			if(bit != null){
				bit.recycle();
			}
		}
		return mDynamicItem;
	}
	
	@Override
	protected boolean giveUpContext() {
		// Adds the case of at least two entries, meaning at least one picked image beside the "+",
		// or a full list of 50.
		return super.giveUpContext() || images.size() >=2;
	}

	@Override
	protected DynamicType getDynamicType() {
		return DynamicType.IMAGE;
	}
	
}
