/*
 * Shows a sent message that pairs a square image preview with a play/stop button, mirroring the
 * received version on the right side. Construction pushes the row right and orders its children so
 * the status icon and spinner sit left of the block and the avatar sits at the far edge. Each bind
 * loads the thumbnail and wires separate long-press, block-tap and button-tap callbacks. As a
 * ChatPlayManager.IPlayListener, the view swaps the button icon and shows or collapses the spinner
 * around a download.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

public class ChatImageVoiceRightView extends ChatItemView implements ChatPlayManager.IPlayListener{

	private ImageView photoImg;
	private ImageView voiceBtn;
	private LinearLayout voiceLayout;
	/**
	 * Preview side length in pixels. initPhotoImg writes it and initVoiceBtn reads it, so the
	 * photo must be initialised first.
	 */
	int imageHeight = 0;

	public ChatImageVoiceRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatImageVoiceRightView(Context context) {
		super(context);
	}

	@Override
	void initBelowLayout() {
		// The cast holds because the base class attached the row with LinearLayout params; right
		// gravity moves the whole row to the right edge.
		LayoutParams params = (LayoutParams) layout.getLayoutParams();
		params.gravity = Gravity.RIGHT;
		initVoiceLayout();
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(voiceLayout);
		layout.addView(avatar);
		
		//圆角设置
		int radius = Helper.dip2px(getContext(), 2);
		// The radius is stored on the shared loader instance, so it affects this view's
		// loadCircularRadius calls and those of any other user of the loader.
		NorvetraImageLoader.getInstance().setCircularRadius(radius);
	}

	private void initVoiceLayout() {
		// Inflated with no parent, so the root's XML layout attributes are ignored and its params
		// are set in code below.
		voiceLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.chat_image_voice2, null);
		voiceLayout.setOrientation(LinearLayout.VERTICAL);
		voiceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		voiceLayout.setLayoutParams(params);
		voiceLayout.setPadding(0,0,0,20);
		initPhotoImg();
		initVoiceBtn();
	}

	private void initPhotoImg() {
		LinearLayout layout = (LinearLayout)voiceLayout.findViewById(R.id.image_voice_layout);
		layout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		// The side is the screen width divided by 2.6666667, for example 405 pixels on a
		// 1080-pixel-wide screen.
		imageHeight = (int) (getResources().getDisplayMetrics().widthPixels / 2.6666667f);
		photoImg = (ImageView)voiceLayout.findViewById(R.id.image_voice_preview_view);
		LinearLayout.LayoutParams params = new LayoutParams(imageHeight, imageHeight);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoImg.setLayoutParams(params);
	}

	private void initVoiceBtn() {
		// One fifth of the side, for example 81 pixels for a 405 side.
		int voiceSize = imageHeight / 5;
		voiceBtn = (ImageView)voiceLayout.findViewById(R.id.record_play_btn_view);
		voiceBtn.setImageResource(R.drawable.audio_play_btn);
		LinearLayout.LayoutParams params = new LayoutParams(voiceSize, voiceSize);
		params.gravity = Gravity.LEFT;
		// Mirrors the received view: with left gravity, a left margin of 202 - 40 = 162 puts the
		// button's centre near the middle of a 405-wide block.
		params.leftMargin = imageHeight / 2 - voiceSize / 2;
		// Pulling the button up by half its size (-40 for 81) makes it overlap the edge above it.
		params.topMargin = -voiceSize/2;
		voiceBtn.setLayoutParams(params);
	}

	
	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		
		// An empty thumbnail falls back to the full path, and the item is updated, so later binds
		// reuse that path directly.
		if(TextUtils.isEmpty(item.getSmallImage())) {
			item.setSmallImage(item.getPath());
		}
		NorvetraImageLoader.getInstance().loadCircularRadius(getContext(), item.getSmallImage(), photoImg);
		
		voiceLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press, so the click listener does not run after it.
				return true;
			}
		});
		voiceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatImageVoiceRightView.this, position, item);
			}
			
		});
		// Taps on the button go to onImageVoiceIconClick and do not reach the block's onClickView.
		voiceBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onImageVoiceIconClick(ChatImageVoiceRightView.this, position, item);
			}
		});
		
		
	}

	@Override
	public void playAnimation() {
		// Shows the stop icon during playback; stopAnimation puts the play icon back.
		voiceBtn.setImageResource(R.drawable.audio_stop_btn);
	}

	@Override
	public void stopAnimation() {
		voiceBtn.setImageResource(R.drawable.audio_play_btn);
	}

	@Override
	public void startDownload() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopDownload() {
		// GONE collapses the spinner's space, so the block and status icon close up once the
		// download ends.
		progressBar.setVisibility(View.GONE);
	}
}
