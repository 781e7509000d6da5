/*
 * Shows a recalled message as a centered notice bubble with white text on the time-label
 * background, with no avatar, progress bar or state icon. The bubble is added directly to this
 * view rather than to the row container, and binding only sets the text and a long-press handler
 * that forwards the item to the callback.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

/**
 * 撤回消息项
 */
public class ChatRecallView extends ChatItemView {

    private TextView contentTxt;

    public ChatRecallView(Context context) {
        super(context);
    }

    public ChatRecallView(Context context, AttributeSet arr) {
        super(context, arr);
    }

    @Override
    void initBelowLayout() {
        initContent();
    }

    private void initContent() {
        contentTxt = new TextView(getContext());
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int jiange = Helper.dip2px(getContext(), 100);
        // The width cap of display width minus 100 dp makes long notices wrap instead of spanning
        // the screen.
        int width = DeviceUtil.getDisplayWidth(getContext()) - jiange;
        contentTxt.setMaxWidth(width);
        contentTxt.setBackgroundResource(R.drawable.chat_time_bg);
        contentTxt.setTextColor(Color.WHITE);
        contentTxt.setTextSize(14);
        contentTxt.setGravity(Gravity.CENTER);
        contentTxt.setPadding(pad, pad / 2, pad, pad / 2);
        contentTxt.setLayoutParams(lpContent);
        addView(contentTxt);
        // Centers the bubble horizontally within this view.
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    void setDetailsInfo(int position, final ChatItem item, final ChatItemView.ChatCallBack chatCallBack) {
        contentTxt.setText(item.getContent());
        contentTxt.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chatCallBack.onLongClickView(item);
                // Consumes the long press; this item type sets no click handler.
                return true;
            }
        });
    }
}
