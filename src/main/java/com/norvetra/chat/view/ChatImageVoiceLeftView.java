/*
 * Shows a received message that pairs a square image preview with a play/stop button, built from
 * the chat_image_voice2 layout. Construction sizes the preview from the screen width and derives
 * the button's size and offsets from that side. Each bind loads the thumbnail and wires three
 * separate actions: a long press on the block, a tap on the block and a tap on the button. As a
 * ChatPlayManager.IPlayListener, the view swaps the button icon between play and stop and toggles
 * the spinner around a download.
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

public class ChatImageVoiceLeftView extends ChatItemView implements ChatPlayManager.IPlayListener {

	private ImageView photoImg;
	private ImageView voiceBtn;
	private LinearLayout voiceLayout;
	/**
	 * Preview side length in pixels. initPhotoImg writes it and initVoiceBtn reads it, so the
	 * photo must be initialised before the button.
	 */
	int imageHeight = 0;

	public ChatImageVoiceLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatImageVoiceLeftView(Context context) {
		super(context);
	}

	@Override
	void initBelowLayout() {
		initVoiceLayout();
		layout.addView(avatar);
		layout.addView(voiceLayout);
		layout.addView(progressBar);
		layout.addView(stateImg);
		//圆角设置
		int radius = Helper.dip2px(getContext(), 2);
		// The radius is stored on the shared loader instance, so it affects the loadCircularRadius
		// call in setDetailsInfo and any other user of that instance.
		NorvetraImageLoader.getInstance().setCircularRadius(radius);
	}

	private void initVoiceLayout() {
		// Inflated with no parent, so the root's XML layout attributes are not applied; that is
		// why its params are set in code just below.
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
		layout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
		// Screen width divided by 2.6666667 gives the side, used for both width and height; for
		// example, 405 pixels on a 1080-pixel-wide screen.
		imageHeight = (int) (getResources().getDisplayMetrics().widthPixels / 2.6666667f);
		photoImg = (ImageView)voiceLayout.findViewById(R.id.image_voice_preview_view);
		LinearLayout.LayoutParams params = new LayoutParams(imageHeight, imageHeight);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoImg.setLayoutParams(params);
	}

	private void initVoiceBtn() {
		// The button is one fifth of the preview side, for example 81 pixels when the side is 405.
		int voiceSize = imageHeight / 5;
		voiceBtn = (ImageView)voiceLayout.findViewById(R.id.record_play_btn_view);
		voiceBtn.setImageResource(R.drawable.audio_play_btn);
		LinearLayout.LayoutParams params = new LayoutParams(voiceSize, voiceSize);
		params.gravity = Gravity.RIGHT;
		// With right gravity, a right margin of half the side minus half the button (202 - 40 =
		// 162) puts the button's centre near the middle of a 405-wide block.
		params.rightMargin = imageHeight / 2 - voiceSize / 2;
		// The negative top margin (-40 for an 81-pixel button) pulls the button up by half its
		// size, so it overlaps the edge above it.
		params.topMargin = -voiceSize/2;
		voiceBtn.setLayoutParams(params);
	}

	
	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		
		// Falls back to the full path and writes it back into the item, so later binds of the same
		// item skip this fallback.
		if(TextUtils.isEmpty(item.getSmallImage())) {
			item.setSmallImage(item.getPath());
		}
		NorvetraImageLoader.getInstance().loadCircularRadius(getContext(), item.getSmallImage(), photoImg);
		
		voiceLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the press, so the click listener does not fire
				// when the finger lifts.
				return true;
			}
		});
		voiceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatImageVoiceLeftView.this, position, item);
			}
			
		});
		// The button has its own listener, so its taps reach onImageVoiceIconClick rather than the
		// block's onClickView.
		voiceBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onImageVoiceIconClick(ChatImageVoiceLeftView.this, position, item);
			}
		});
		
		
	}

	@Override
	public void playAnimation() {
		// Shows the stop icon while playback runs; stopAnimation restores the play icon.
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
		// INVISIBLE keeps the spinner's space, so the row does not shift when a download finishes.
		progressBar.setVisibility(View.INVISIBLE);
	}

}
