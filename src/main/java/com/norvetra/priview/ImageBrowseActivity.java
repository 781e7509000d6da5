/*
 * Viewer for a list in which the top bar's right button deletes the shown image from photoList
 * only, with no server call. The edited list goes back to the caller as the activity result when
 * the viewer closes.
 */
package com.norvetra.priview;

import android.content.Intent;
import android.os.Bundle;

import com.norvetra.util.DialogUtil;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class ImageBrowseActivity extends BaseBrowseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopBar.setRightBtnText(R.string.delete);
		// This replaces the listener set by the base class: the left button still closes, and the
		// right button now deletes.
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				showDeleteDialog();
			}
			
			@Override
			public void leftBtnClick() {
				ImageBrowseActivity.this.onBackPressed();
			}
		});
	}

	private void showDeleteDialog() {
		DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				//删除当前图片
				int position = mViewPager.getCurrentItem();
				// Removes the item at the current pager index once the user confirms.
				photoList.remove(position);
				if(photoList.size()==0){
					//如果删除全部照片则直接返回
					onBackPressed();
				}else{
					mAdapter.notifyDataSetChanged();
					// The index is read again after notifyDataSetChanged. For example, deleting
					// the last of 3 images leaves 2, and the title follows the page the pager now
					// reports.
					int curPosition = mViewPager.getCurrentItem();
					mTopBar.setTitle((curPosition + 1) + "/" + photoList.size());
				}
			}
			
			@Override
			public void onClearClick() {
			}
		});
	}
	
	@Override
	protected void onImageClick(int position) {
		super.onImageClick(position);
		onBackPressed();
	}
	
	
	@Override
	protected void onImageLongClick(int position) {
		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(PHOTO_LIST, photoList);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

}
