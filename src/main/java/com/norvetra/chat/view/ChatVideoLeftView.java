/*
 * Shows an incoming video message as a square thumbnail with a play overlay, placed after the
 * avatar on the left. The thumbnail and overlay are stacked in a FrameLayout at a fixed size taken
 * from the screen width. Each bind clears the previous Glide load, then loads the item's small
 * image at 300x300 with rounded corners. A successful load stores the image size on the item and
 * notifies the callback. Taps and long presses are taken by the overlay, which covers the
 * thumbnail.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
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
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

/**
 * 左边视频聊天item
 */
public class ChatVideoLeftView extends ChatItemView {
    private FrameLayout photoLayout;
    private ImageView photoImg, videoShade;
    /**
     * Target of the most recent thumbnail load, kept so the next bind can clear it.
     */
    private SimpleTarget<Drawable> thumbTarget;

    public ChatVideoLeftView(Context context) {
        super(context);
    }

    public ChatVideoLeftView(Context context, AttributeSet arr) {
        super(context, arr);
    }

    @Override
    void initBelowLayout() {
        initPhotoLayout();
        // Adding the avatar first puts it on the left edge, with the video, progress bar and state
        // icon following.
        layout.addView(avatar);
        layout.addView(photoLayout);
        layout.addView(progressBar);
        layout.addView(stateImg);
    }

    private void initPhotoLayout() {
        photoLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        photoLayout.setBackgroundResource(R.drawable.chatfrom_photo_bg_normal);
        photoLayout.setLayoutParams(lpLayout);
        initPhotoImg();
    }

    private void initPhotoImg() {
        FrameLayout.LayoutParams lpPhoto = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // On a 1080 px screen the square side is 405 px; the overlay padding of a third (135 px)
        // leaves the middle 135 px for the play icon.
        int width = (int) (getResources().getDisplayMetrics().widthPixels / 2.6666667F);
        int padding = width / 3;

        photoImg = new ImageView(getContext());
        videoShade = new ImageView(getContext());
        videoShade.setPadding(padding, padding, padding, padding);

        lpPhoto.width = width;
        lpPhoto.height = width;
        lpPhoto.width = width;
        lpPhoto.height = width;

        videoShade.setImageResource(R.drawable.play_normal);
        videoShade.setBackgroundResource(R.drawable.chat_video_bg);

        photoImg.setAdjustViewBounds(true);
        photoImg.setScaleType(ScaleType.CENTER_CROP);
        videoShade.setAdjustViewBounds(true);
        videoShade.setScaleType(ScaleType.CENTER_INSIDE);

        // Both views share the same square params; the overlay is added second, so it draws above
        // the thumbnail.
        photoLayout.addView(photoImg, lpPhoto);
        photoLayout.addView(videoShade, lpPhoto);
    }

    @Override
    void setDetailsInfo(final int position, final ChatItem item, final ChatItemView.ChatCallBack chatCallBack) {

        final int dip2px = Helper.dip2px(getContext(), 2);
        // override(300, 300) asks Glide for a 300x300 result whatever the view's size; crop
        // scaling then fits it into the square.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(dip2px))
                .override(300, 300);
        options.error(R.drawable.picture_fail);
        options.placeholder(R.color.transparent);
        // Blanks out the previous picture and restores crop scaling, which the failure path may
        // have changed.
        photoImg.setImageResource(R.drawable.trans);

        photoImg.setScaleType(ScaleType.CENTER_CROP);

        // Cancels the load started for the item this view showed before, so its late result cannot
        // land on the new item.
        if (thumbTarget != null) {
            Glide.with(this).clear(thumbTarget);
        }
        thumbTarget = Glide.with(this)
                .load(item.getSmallImage())
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        // Only the default behavior runs; unlike the photo view, this load never
                        // touches the progress bar.
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The error drawable is centered without cropping so the whole failure
                        // icon shows.
                        photoImg.setScaleType(ScaleType.CENTER_INSIDE);
                        Glide.with(getContext()).load(errorDrawable).into(photoImg);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        int imageWidth = resource.getIntrinsicWidth();
                        int imageHeight = resource.getIntrinsicHeight();
                        Glide.with(getContext()).load(resource).into(photoImg);
                        // The item and callback are updated only when the drawable reports a
                        // positive size, so the callback does not fire for drawables without
                        // intrinsic dimensions.
                        if (imageWidth > 0 && imageHeight > 0) {
                            item.setImageWidth(imageWidth);
                            item.setImageHeight(imageHeight);

                            chatCallBack.onPhotoDLSuccess(item);
                        }

                    }

                });

        // Handlers go on the overlay because it lies on top and receives the touches.
        videoShade.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chatCallBack.onLongClickView(item);
                // Returning true consumes the long press, so no click fires on release.
                return true;
            }
        });

        videoShade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this view and the bound position along with the item, so the receiver can
                // act on this row.
                chatCallBack.onClickView(ChatVideoLeftView.this, position, item);
            }
        });
    }

}
