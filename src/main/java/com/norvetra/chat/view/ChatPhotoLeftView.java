/*
 * Shows a received photo as a left-aligned thumbnail with rounded corners, loaded with Glide. Each
 * bind first sizes the image from the dimensions saved on the item, then clears any earlier
 * request and loads the small image into a custom target. That target shows the spinner while
 * loading, resizes the view from the decoded drawable, stores the size back on the item and
 * reports success through onPhotoDLSuccess. getViewSize turns any source size into a display size
 * bounded between a small and a large square.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class ChatPhotoLeftView extends ChatItemView {

	private ImageView photoImg;
	private FrameLayout photoLayout;
	/**
	 * The target of the last load this view started, kept so a rebind can cancel it before
	 * starting a new one.
	 */
	private SimpleTarget<Drawable> photoTarget;

	public ChatPhotoLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatPhotoLeftView(Context context) {
		super(context);
	}

	@Override
	void initBelowLayout() {
		initPhotoLayout();
		layout.addView(avatar);
		layout.addView(photoLayout);
		layout.addView(progressBar);
		layout.addView(stateImg);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
		photoLayout.setLayoutParams(params);
		initPhotoImg();
	}

	private void initPhotoImg() {
		photoImg = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// 120 dip caps both the width and the height of the picture.
		int maxPhotoWidth = Helper.dip2px(getContext(), 120);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoImg.setMaxHeight(maxPhotoWidth);
		photoImg.setMaxWidth(maxPhotoWidth);
		photoLayout.addView(photoImg, params);
	}

	@Override
	void setDetailsInfo(final int position,
                        final ChatItem item, final ChatCallBack chatCallBack) {
		// An empty thumbnail falls back to the full path, and the item is updated, so later binds
		// use that path directly.
		if (TextUtils.isEmpty(item.getSmallImage())) {
			item.setSmallImage(item.getPath());
		}
		// Sizing from the saved dimensions lets the slot take its final size at once when the item
		// has loaded before. Dimensions of 0 by 0 give the smaller square.
		setImageSize(item.getImageWidth(), item.getImageHeight());
		// 圆角设置
		BitmapTransformation transformation;
		int radius = Helper.dip2px(getContext(), 2);
		transformation = new RoundedCorners(radius);
		RequestOptions options = RequestOptions.bitmapTransform(transformation);
		// 加载失败默认图
		options.error(R.drawable.picture_fail);
		options.placeholder(R.color.transparent);
		// Clears the previous picture from a reused view before the new load begins.
		photoImg.setImageResource(R.drawable.trans);
		photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// 加载图片
		if (photoTarget != null) {
			// Cancels the previous request, so an earlier slow load cannot land in this view after
			// it is bound to another item.
			Glide.with(this).clear(photoTarget);
		}
		photoTarget = Glide.with(this)
				.load(item.getSmallImage())
				.apply(options)
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onLoadStarted(@Nullable Drawable placeholder) {
						super.onLoadStarted(placeholder);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						// CENTER_INSIDE keeps the whole error drawable visible instead of cropping
						// it.
						photoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						Glide.with(getContext()).load(errorDrawable)
								.into(photoImg);
						// The spinner stays while the item is still being sent, because it then
						// marks the send rather than the download.
						if (item.getSendType() != ChatState.PROGRESS.value) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onResourceReady(
							@NonNull Drawable resource,
							@Nullable Transition<? super Drawable> transition) {
						// Drawable returns -1 for a dimension it lacks, which is why only positive
						// values are saved below.
						int intrinsicWidth = resource.getIntrinsicWidth();
						int intrinsicHeight = resource.getIntrinsicHeight();
						// Resizes to the decoded size; for example, 800 by 400 on a 1080-pixel
						// screen becomes 405 by 226.
						setImageSize(intrinsicWidth, intrinsicHeight);
						Glide.with(getContext()).load(resource)
								.into(photoImg);
						// 保存图片实际大小
						if (intrinsicWidth > 0 && intrinsicHeight > 0) {
							item.setImageWidth(intrinsicWidth);
							item.setImageHeight(intrinsicHeight);
						}
						if (item.getSendType() != ChatState.PROGRESS.value) {
							progressBar.setVisibility(View.GONE);
						}
						// Reported after the size is stored, so the handler sees the item's new
						// dimensions.
						chatCallBack.onPhotoDLSuccess(item);
					}
				});
		photoLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
		// A plain tap on the photo goes to onClickView with this view and its position.
		photoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatPhotoLeftView.this, position, item);
			}

		});
	}

	/**
	 * Set the size of the picture
	 *
	 * @param width  image width
	 * @param height image height
	 */
	private void setImageSize(int width, int height) {
		// Writes the computed size straight into the image's existing params, which initPhotoImg
		// attached when adding it to photoLayout.
		int[] size = getViewSize(width, height);
		photoImg.getLayoutParams().width = size[0];
		photoImg.getLayoutParams().height = size[1];
	}

	/**
	 * Get different size of the picture display size
	 *
	 * @param width  image width
	 * @param height image height
	 * @return The calculated size
	 */
	private int[] getViewSize(float width, float height) {
		// On a 1080-pixel-wide screen, maxSize is 405 and normalSize is 226.
		float maxSize = getResources().getDisplayMetrics().widthPixels / 2.6666667f;
		float normalSize = getResources().getDisplayMetrics().widthPixels / 4.778761f;

		// Images no larger than normalSize in both directions, including 0 by 0, become a
		// normalSize square; for example, 200 by 150 gives 226 by 226.
		if (width <= normalSize && height <= normalSize) {
			return new int[]{(int) normalSize, (int) normalSize};
		}

		// Scales so the longer side reaches maxSize. For 800 by 400, the rate is min(0.506,
		// 1.0125) = 0.506, giving 405 by 202.5.
		float rate = Math.min(maxSize / width, maxSize / height);
		float maxWidth = width * rate;
		float maxHeight = rate * height;

		// Each side is clamped to the range from normalSize to maxSize on its own, which can
		// change the aspect ratio: 202.5 becomes 226, so the result is 405 by 226.
		if (maxWidth < normalSize) {
			maxWidth = normalSize;
		} else if (maxWidth > maxSize) {
			maxWidth = maxSize;
		}

		if (maxHeight < normalSize) {
			maxHeight = normalSize;
		} else if (maxHeight > maxSize) {
			maxHeight = maxSize;
		}

		// Casting to int truncates toward zero when converting to whole pixels.
		return new int[]{(int) maxWidth, (int) maxHeight};
	}

}
