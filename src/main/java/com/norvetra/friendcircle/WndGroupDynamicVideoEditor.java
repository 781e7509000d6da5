/*
 * Video version of the text post editor: it keeps the inherited class selection and publishing
 * flow but overrides the hooks so that the post carries a DynamicVideo. On a fresh start it opens
 * the video picker right away, and cancelling that first pick leaves the screen. The picked
 * FileItem is held in videoItem, kept across recreation through the instance state, and controls
 * the preview through resetLayout. The change button either opens the picker or removes the
 * current video.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.pridaza.chs.R;

public class WndGroupDynamicVideoEditor extends WndGroupDynamicTextEditor {

	/**
	 * The two request codes tell the automatic first pick apart from later picks, because only a
	 * cancelled first pick closes the screen.
	 */
	private static final String VIDEO_ITEM = "videoItem";
	private static final int SELECT_VIDEO = 11;
	private static final int SELECT_VIDEO_FIRST = 10;

	private ImageView videoImageView;
	private ImageView changeVideoBtn;
	private RelativeLayout videoLayout;
	private FileItem videoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base setup runs first, and the video views are then inflated from the ViewStub into
		// the same layout.
		super.onCreate(savedInstanceState);
		((ViewStub) findViewById(R.id.video_create_layout)).inflate();
		videoLayout = (RelativeLayout) findViewById(R.id.video_preivew_layout);
		videoImageView = (ImageView) findViewById(R.id.video_preivew);
		changeVideoBtn = (ImageView) findViewById(R.id.change_other_video);
		if (savedInstanceState != null) {
			videoItem = savedInstanceState.getParcelable(VIDEO_ITEM);
			resetLayout();
		} else {
			selectVideo(SELECT_VIDEO_FIRST);
		}
		// This private initViewListener is separate from the base class's private method of the
		// same name. The base onCreate has already run its own version, and this call adds only
		// the video listeners.
		initViewListener();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getParcelable returns null when nothing was saved, so an editor recreated without a
		// video shows the empty state.
		videoItem = savedInstanceState.getParcelable(VIDEO_ITEM);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoItem != null)
			outState.putParcelable(VIDEO_ITEM, videoItem);
	}

	private void initViewListener() {
		videoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		changeVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button acts as "add" when no video is set and as "remove" when one is.
				// Removing only drops the reference and refreshes the layout.
				if (videoItem == null) {
					selectVideo(SELECT_VIDEO);
				} else {
					videoItem = null;
					resetLayout();
				}
			}
		});
	}

	/**
	 * The preview is hidden and the icon changes to match what the button will do next: add when
	 * empty, remove when a video is set.
	 */
	private void resetLayout() {
		if (videoItem == null) {
			videoLayout.setVisibility(View.GONE);
			changeVideoBtn.setImageResource(R.drawable.icon_photo_add);
		} else {
			videoLayout.setVisibility(View.VISIBLE);
			changeVideoBtn.setImageResource(R.drawable.icon_photo_remove);
			NorvetraImageLoader.getInstance().load(this,
					videoItem.getThumbnailPath(), videoImageView);
		}
	}

	private void selectVideo(int requestCode) {
		PictureSelectUtil.selectVideoResult(this, requestCode);
	}

	private void selectVideoResult(int resultCode, Intent data) {
		// A result other than RESULT_OK keeps whatever video was selected before.
		if (resultCode == RESULT_OK) {
			videoItem = PictureSelectUtil.onActivityResult(this, data);
			resetLayout();
		}
	}

	private void playVideo() {
		if (videoItem != null) {
			VideoPlayActivity.startPlayVideo(this, videoItem.getFileName(),
					videoItem.getPath());
		}
	}

	@Override
	protected DynamicItem getDynamicItem() {
		// With no video, the method shows a toast and returns null, so the base createDynamic
		// stops without saving.
		if (videoItem == null) {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return null;
		}
		DynamicVideo video = new DynamicVideo();
		video.setThumbPath(videoItem.getThumbnailPath());
		video.setPath(videoItem.getPath());
		// The numeric duration is turned into a string by concatenating it with an empty string.
		video.setDuration(videoItem.getDuration() + "");
		DynamicItem item = new DynamicItem();
		item.setType(DynamicType.VIDEO.value);
		item.setVideoItem(video);
		return item;
	}

	@Override
	protected boolean giveUpContext() {
		// Back press also asks for confirmation when a video is selected, even if there is no
		// text.
		return super.giveUpContext() || videoItem != null;
	}

	@Override
	protected DynamicType getDynamicType() {
		// Because the type is VIDEO, the base createDynamic allows a post with empty text.
		return DynamicType.VIDEO;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_VIDEO_FIRST:
			// Cancelling the first pick leaves the editor; otherwise handle it like a later pick
			if (resultCode == RESULT_CANCELED) {
				// This calls the inherited onBackPressed. On a fresh start there is no text and no
				// video, so no dialog appears and the activity closes.
				super.onBackPressed();
				return;
			}
		// A first pick that was not cancelled falls through from the case above and is handled
		// like a later pick.
		case SELECT_VIDEO:
			selectVideoResult(resultCode, data);
			break;
		default:
			break;
		}
	}
}
