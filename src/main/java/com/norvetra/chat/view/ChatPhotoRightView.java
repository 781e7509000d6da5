/*
 * Shows an outgoing photo message as a right-aligned bubble: a framed image, with the state icon
 * and progress bar to its left and the avatar on the outer edge. Each bind picks a thumbnail
 * source and sizes the image view from the dimensions stored on the item. It then starts a Glide
 * load whose callbacks resize the view to the real image, write the measured size back to the
 * item, hide the progress bar unless the item is still in the PROGRESS send state, and report
 * success through the callback. The view is reused across items, so the previous load is cleared
 * before each new one.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class ChatPhotoRightView extends ChatItemView {
	private ImageView photoImg;
	private FrameLayout photoLayout;
	/**
	 * Target of the most recent Glide load, kept so the next bind can clear it before starting
	 * another.
	 */
	private SimpleTarget<Drawable> photoTarget;

	public ChatPhotoRightView(Context context) {
		super(context);
	}

	public ChatPhotoRightView(Context context, AttributeSet arr) {
		super(context, arr);
	}

	@Override
	void initBelowLayout() {
		((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;
		// Must run before the addView calls below because it creates photoLayout; children are
		// added left to right, so the avatar ends up on the outer edge.
		initPhotoLayout();
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(photoLayout);
		layout.addView(avatar);
	}

	private void initPhotoLayout() {
		photoLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
		photoLayout.setLayoutParams(lpLayout);
		initPhotoImg();
	}

	private void initPhotoImg() {
		photoImg = new ImageView(getContext());
		// These WRAP_CONTENT params are replaced on every bind by setImageSize, which gives the
		// image exact pixel dimensions.
		FrameLayout.LayoutParams lpPhoto = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		photoImg.setScaleType(ScaleType.CENTER_CROP);
		photoImg.setAdjustViewBounds(true);
		photoLayout.addView(photoImg, lpPhoto);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
        // With no thumbnail the item's path is used instead; the fallback is written into the
        // item, so later binds and the load callbacks see it too.
        if (TextUtils.isEmpty(item.getSmallImage())){
            item.setSmallImage(item.getPath());
        }

        // Sizes the view from the stored dimensions before the image arrives; unknown 0x0
        // dimensions give the minimum square from getViewSize.
        setImageSize(item.getImageWidth(), item.getImageHeight());

        // 2 dp converted to pixels, used as the corner radius of the rounded-corner transform.
        final int dip2px = Helper.dip2px(getContext(), 2);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(dip2px));
        options.error(R.drawable.picture_fail);
        options.placeholder(R.color.transparent);
        // Blanks out the previous item's picture and restores crop scaling, which the failure path
        // may have switched to CENTER_INSIDE.
        photoImg.setImageResource(R.drawable.trans);
        photoImg.setScaleType(ScaleType.CENTER_CROP);

        // Cancels the load started for the item this view showed before, so its late result cannot
        // land on the new item.
        if (photoTarget != null) {
            Glide.with(this).clear(photoTarget);
        }
        photoTarget = Glide.with(this)
                .load(item.getSmallImage())
                .apply(options)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        progressBar.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Helper.log("PhotoRightView - error:" + item.getSmallImage());
                        // The error drawable is centered without cropping so the whole failure
                        // icon shows.
                        photoImg.setScaleType(ScaleType.CENTER_INSIDE);
                        Glide.with(getContext()).load(errorDrawable).into(photoImg);

                        // The progress bar stays visible while the item's send type equals
                        // ChatState.PROGRESS.value; otherwise the finished load hides it.
                        if (item.getSendType() != ChatState.PROGRESS.value) {
                            progressBar.setVisibility(GONE);
                        }

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        int imageWidth = resource.getIntrinsicWidth();
                        int imageHeight = resource.getIntrinsicHeight();
                        Helper.log("PhotoRightView:" + item.getSmallImage() + ", " + imageWidth + "x" + imageHeight);
                        // Resizes to the decoded drawable's intrinsic size, replacing the estimate
                        // made from the item's stored dimensions.
                        setImageSize(imageWidth, imageHeight);
                        Glide.with(getContext()).load(resource).into(photoImg);

                        // Only positive sizes are stored, so a drawable without an intrinsic size
                        // (reported as -1) cannot overwrite known dimensions; the stored values
                        // size the view on the next bind.
                        if (imageWidth > 0 && imageHeight > 0) {
                            item.setImageWidth(imageWidth);
                            item.setImageHeight(imageHeight);
                        }

                        // Same rule as on failure: a PROGRESS item keeps its progress bar.
                        if (item.getSendType() != ChatState.PROGRESS.value) {
                            progressBar.setVisibility(GONE);
                        }

                        // Reported on every successful load, including repeated binds of the same
                        // item.
                        chatCallBack.onPhotoDLSuccess(item);
                    }

                });

		// Listeners are replaced on each bind so they capture the current position and item.
		photoLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press, so no click fires on release.
				return true;
			}
		});

		photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 chatCallBack.onClickView(ChatPhotoRightView.this, position, item);
			}
		});

	}

    /**
     * Converts a source image size into fixed pixel layout params for photoImg.
     */
    private void setImageSize(int w, int h){
        int[] size = getViewSize(w, h);
        Helper.log("PhotoRightView Size " + size[0] + "x" + size[1]);
        FrameLayout.LayoutParams lpPhoto = new FrameLayout.LayoutParams(size[0], size[1]);
        photoImg.setLayoutParams(lpPhoto);
    }

    /**
     * Fits the source size between minSize and maxSize, both fractions of the screen width. Images
     * no larger than minSize on both sides become a minSize square. Otherwise one scale factor
     * brings the longer side to maxSize, then each side is clamped on its own, which can change
     * the aspect ratio. On a 1080 px screen maxSize is 405 and minSize about 226; 800x600 scales
     * by 0.50625 to 405x303, while 2000x200 scales by 0.2025 to 405x40.5 and the height is raised
     * to 226.
     */
    private int[] getViewSize(float srcWidth, float srcHeight){
        float maxSize = getResources().getDisplayMetrics().widthPixels / 2.6666666666666665F;
        float minSize = getResources().getDisplayMetrics().widthPixels / 4.778761F;
        if (srcWidth <= minSize && srcHeight <= minSize) {
            return new int[]{(int)minSize, (int)minSize};
        }

        // Taking the smaller ratio keeps both sides within maxSize; a zero side gives an infinite
        // ratio, so the other side decides.
        float scale = Math.min(maxSize / srcWidth, maxSize / srcHeight);
        float newWidth = srcWidth * scale;
        float newHeight = srcHeight * scale;
        if (newWidth < minSize) {
            newWidth = minSize;
        }
        else{
            if (newWidth > maxSize) {
                newWidth = maxSize;
            }
        }

        if (newHeight < minSize) {
            newHeight = minSize;
        }
        else{
            if (newHeight > maxSize) {
                newHeight = maxSize;
            }
        }

        // Casting truncates, so sizes round down to whole pixels.
        return new int[]{(int)newWidth, (int)newHeight};
    }

}
