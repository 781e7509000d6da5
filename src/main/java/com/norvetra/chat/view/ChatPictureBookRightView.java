/*
 * Shows an outgoing picture-book message as a right-aligned card, mirroring the left version:
 * outgoing background, white text, and children ordered so the avatar sits on the outer edge. The
 * card is a fixed-width RelativeLayout built once by the init methods in order, since the arrow,
 * text and divider anchor to the cover's id and the caption anchors to the divider's id. Each bind
 * sets the text, hides the download arrow, loads the small image through NorvetraImageLoader, and
 * installs click and long-click handlers that forward to the callback.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

/**
 * 右边照片书聊天项
 */
public class ChatPictureBookRightView extends ChatItemView {
    /**
     * Card container; its children are placed by RelativeLayout rules relative to photoImg and
     * dividerView.
     */
    private RelativeLayout photoLayout;
    private ImageView photoImg, downloadArrow;
    private TextView contentTxt, positionView, dividerView;

    public ChatPictureBookRightView(Context context) {
        super(context);
    }

    public ChatPictureBookRightView(Context context, AttributeSet arr) {
        super(context, arr);
    }

    @Override
    void initBelowLayout() {
        ((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;
        // Must run before the addView calls because it creates photoLayout; the state icon comes
        // first, so the avatar lands on the right edge.
        initPhotoLayout();
        layout.addView(stateImg);
        layout.addView(progressBar);
        layout.addView(photoLayout);
        layout.addView(avatar);
    }

    private void initPhotoLayout() {

        // The card width is the display width minus 110 dp, fixed regardless of text length.
        int jiange = Helper.dip2px(getContext(), 110);
        int width = DeviceUtil.getDisplayWidth(getContext()) - jiange;

        photoLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoLayout.setBackgroundResource(R.drawable.chatto_photo_bg_normal);
        photoLayout.setLayoutParams(lpLayout);

        // Order matters: each later view references an id set by an earlier one.
        initPhotoImg();
        initArrowImg();
        initContent();
        initDivider();
        initPositionView();

    }

    private void initPhotoImg() {
        int size = Helper.dip2px(getContext(), 52);
        photoImg = new ImageView(getContext());
        // The id lets the other children's RelativeLayout rules refer to this view.
        photoImg.setId(com.eduhdsdk.R.id.icon);
        RelativeLayout.LayoutParams lpPhoto = new RelativeLayout.LayoutParams(size, size);
        lpPhoto.bottomMargin = pad;
        lpPhoto.rightMargin = pad;
        lpPhoto.topMargin = pad;
        lpPhoto.leftMargin = pad;
        photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoImg.setAdjustViewBounds(true);
        photoLayout.addView(photoImg, lpPhoto);
    }

    private void initArrowImg() {
        int size = Helper.dip2px(getContext(), 16);
        downloadArrow = new ImageView(getContext());
        RelativeLayout.LayoutParams lpPhoto = new RelativeLayout.LayoutParams(size, size);
        // Raw 2 px margins, not converted from dp.
        int padding = 2;
        lpPhoto.bottomMargin = padding;
        lpPhoto.rightMargin = padding;
        lpPhoto.topMargin = padding;
        lpPhoto.leftMargin = padding;
        // Pins the arrow to the cover's bottom-left corner; being added later, it draws over the
        // cover.
        lpPhoto.addRule(RelativeLayout.ALIGN_LEFT, photoImg.getId());
        lpPhoto.addRule(RelativeLayout.ALIGN_BOTTOM, photoImg.getId());
        downloadArrow.setImageResource(R.drawable.bookshelf__shared__book_download_arrow_1);
        downloadArrow.setBackgroundResource(R.drawable.shared_book_download_background);
        downloadArrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        downloadArrow.setAdjustViewBounds(true);
        photoLayout.addView(downloadArrow, lpPhoto);
    }

    private void initContent() {
        contentTxt = new TextView(getContext());
        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpContent.rightMargin = pad / 2;
        // Placed right of the cover and stretched to its top and bottom, so up to three lines are
        // centered against the 52 dp image.
        lpContent.addRule(RelativeLayout.RIGHT_OF, photoImg.getId());
        lpContent.addRule(RelativeLayout.ALIGN_TOP, photoImg.getId());
        lpContent.addRule(RelativeLayout.ALIGN_BOTTOM, photoImg.getId());
        contentTxt.setTextColor(Color.WHITE);
        contentTxt.setTextSize(13);
        contentTxt.setMaxLines(3);
        contentTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contentTxt.setLayoutParams(lpContent);
        photoLayout.addView(contentTxt, lpContent);
    }

    private void initDivider() {
        // A 1.2 dp line spanning the card; its id lets the caption be placed below it.
        int dSize = Helper.dip2px(getContext(), (float) 1.2);
        dividerView = new TextView(getContext());
        dividerView.setId(R.id.devider_view);
        dividerView.setBackgroundColor(getResources().getColor(R.color.list_item_press));
        RelativeLayout.LayoutParams lpDivider = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dSize);
        lpDivider.addRule(RelativeLayout.BELOW, photoImg.getId());
        photoLayout.addView(dividerView, lpDivider);
    }

    private void initPositionView() {
        positionView = new TextView(getContext());
        // The caption wraps its text and uses full pad horizontally, while the left version spans
        // the card with half pad.
        RelativeLayout.LayoutParams lpPos = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpPos.addRule(RelativeLayout.BELOW, dividerView.getId());
        positionView.setPadding(pad, pad / 3, pad, pad / 3);
        positionView.setTextColor(Color.WHITE);
        positionView.setTextSize(11);
        // The caption text comes from resources and is not changed on bind.
        positionView.setText(getResources().getString(R.string.picture_str));
        photoLayout.addView(positionView, lpPos);
    }

    @Override
    void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
        contentTxt.setText(item.getContent());
        // The arrow is built in the layout but hidden on every bind.
        downloadArrow.setVisibility(GONE);
        // Loads item.getSmallImage() as it stands; there is no fallback to the path here.
        NorvetraImageLoader.getInstance().load(getContext(), item.getSmallImage(), photoImg);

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
                // Passes this view and the bound position along with the item, so the receiver can
                // act on this row.
                chatCallBack.onClickView(ChatPictureBookRightView.this, position, item);
            }
        });
    }
}
