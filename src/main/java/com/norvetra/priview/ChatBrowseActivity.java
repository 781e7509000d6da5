/*
 * Image viewer for chat pictures: a long press offers a dialog that saves the large image at the
 * pressed position to the device, and a tap closes the viewer.
 */
package com.norvetra.priview;

import android.view.View;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class ChatBrowseActivity extends BaseBrowseActivity{

	@Override
	protected void onImageLongClick(final int position) {
		super.onImageLongClick(position);
        DialogUtil.showSimpleDialog(this, getString(R.string.image_opt_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the dialog opens, not when save is clicked.
				BaseImage image = photoList.get(position);
				Helper.savePhoto(ChatBrowseActivity.this, image.getBigImage());
			}
		});
	}

	@Override
	protected void onImageClick(int position) {
		super.onImageClick(position);
		onBackPressed();
	}


}
