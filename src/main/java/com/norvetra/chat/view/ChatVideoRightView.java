/*
 * Renders an outgoing video message row: a square thumbnail under a play overlay, an upload
 * progress text and the inherited state icon, progress bar and avatar, aligned to the right.
 * initBelowLayout builds the child views once. setDetailsInfo then binds each chat item: it loads
 * the thumbnail through Glide into a held target, and it wires overlay clicks back to the
 * ChatCallBack.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class ChatVideoRightView extends ChatItemView {
	private TextView progressView;// 上传进度
	private FrameLayout photoLayout;
	private ImageView photoImg;// 上传图片
	private ImageView videoShade;
	/**
	 * Target of the current thumbnail load, kept so the next bind can cancel it before the row
	 * shows another item.
	 */
	private SimpleTarget<Drawable> thumbTarget;

	public ChatVideoRightView(Context context) {
		super(context);
	}

	public ChatVideoRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		// Reuses the inherited row params and pushes the row to the right edge; the cast needs
		// those params to be LinearLayout params.
		LinearLayout.LayoutParams lParams = (android.widget.LinearLayout.LayoutParams) layout.getLayoutParams();
		lParams.gravity = Gravity.RIGHT;

		initPhotoLayout();
		initProgressView();

		// Children appear left to right in add order, so the progress text sits furthest from the
		// avatar. The inherited stateImg, progressBar and avatar must already exist when this
		// runs.
		layout.addView(progressView);
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(photoLayout);
		layout.addView(avatar);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		photoLayout.setLayoutParams(lParams);

		initPhotoImg();
	}

	private void initProgressView() {
		progressView = new TextView(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.rightMargin = 5;
		lParams.gravity = Gravity.CENTER;
		progressView.setLayoutParams(lParams);
		progressView.setTextColor(Color.BLACK);
		progressView.setTextSize(16);
	}

	private void initPhotoImg() {
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The thumbnail side is the screen width divided by about 2.667, roughly three eighths of
		// it. On a 1080 px wide screen that is about 405 px, and a third of it, about 135 px, pads
		// the play icon.
		float density = getResources().getDisplayMetrics().widthPixels / 2.6666667f;
		int size = (int) density;
		int padding = size / 3;
		photoImg = new ImageView(getContext());
		videoShade = new ImageView(getContext());
		videoShade.setPadding(padding, padding, padding, padding);

		lParams.width = size;
		lParams.height = size;
		lParams.width = size;
		lParams.height = size;
		videoShade.setImageResource(R.drawable.play_normal);
		videoShade.setBackgroundResource(R.drawable.chat_video_bg);
		photoImg.setScaleType(ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		videoShade.setScaleType(ScaleType.CENTER_INSIDE);
		videoShade.setAdjustViewBounds(true);
		// Both images share one square size; the overlay is added second, so it draws over the
		// thumbnail and takes the touches.
		photoLayout.addView(photoImg, lParams);
		photoLayout.addView(videoShade, lParams);
	}
	
	/**
	 * Null or empty text is ignored, so the last shown progress stays.
	 */
	public void setProgressText(String text) {
		if (!TextUtils.isEmpty(text)) {
			progressView.setText(text);
		}
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem chat, final ChatItemView.ChatCallBack callback) {
		Helper.log("onLoadingVideo:" + chat.getSmallImage());
		// Blanks the previous item's picture at once, so a recycled row does not show it while the
		// new thumbnail loads.
		photoImg.setImageResource(R.drawable.trans);
		photoImg.setScaleType(ScaleType.CENTER_CROP);
		int radius = Helper.dip2px(getContext(), 2);
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius)).override(300, 300);
		options.error(R.drawable.picture_fail);
		options.placeholder(R.color.transparent);
		// Cancels the load from an earlier bind so its late result cannot overwrite this item's
		// thumbnail.
		if (thumbTarget != null) {
			Glide.with(this).clear(thumbTarget);
		}
		thumbTarget = Glide.with(this).load(chat.getSmallImage()).apply(options).into(new SimpleTarget<Drawable>() {

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				photoImg.setScaleType(ScaleType.CENTER_INSIDE);
				Glide.with(getContext()).load(errorDrawable).into(photoImg);
			}

			@Override
			public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				photoImg.setScaleType(ScaleType.CENTER_CROP);
				Glide.with(getContext()).load(drawable).into(photoImg);
				// Only a positive intrinsic size is stored on the item and reported through
				// onPhotoDLSuccess; drawables without a size report -1 and are skipped.
				if (width > 0 && height > 0) {
					chat.setImageWidth(width);
					chat.setImageHeight(height);
					callback.onPhotoDLSuccess(chat);
				}
			}
		});

		videoShade.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				callback.onLongClickView(chat);
				// Returning true consumes the long press, so releasing the finger does not
				// also fire onClick.
				return true;
			}
		});

		videoShade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClickView(ChatVideoRightView.this, position, chat);
			}
		});
	}
}
