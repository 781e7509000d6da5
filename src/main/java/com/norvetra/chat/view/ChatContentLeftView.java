/*
 * Renders a received text message as a left-aligned bubble with black text. The base class builds
 * the row and calls initBelowLayout once during construction, and setDetailsInfo fills the bubble
 * each time an item is bound. Content passes through the emoji formatter, then auto-linking on
 * setText, then underline removal.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.expression.EmojiUtil;
import com.pridaza.chs.R;

public class ChatContentLeftView extends ChatItemView {

	private TextView contentTxt;

	public ChatContentLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatContentLeftView(Context context) {
		super(context);
	}

	@Override
	void initBelowLayout() {
		// The text view must exist before it is added, and the avatar is added first so it sits at
		// the left edge of the horizontal row.
		initContent();
		layout.addView(avatar);
		layout.addView(contentTxt);
	}

	private void initContent() {
		contentTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Caps the bubble at the display width minus dip2px(100). If that conversion gives 300 on
		// a 1080-pixel-wide display, text wraps at 780 pixels.
		int deviation = Helper.dip2px(getContext(), 100);
		int maxcontentWidth = DeviceUtil.getDisplayWidth(getContext())
				- deviation;
		contentTxt.setMaxWidth(maxcontentWidth);
		contentTxt.setBackgroundResource(R.drawable.chatfrom_bg);
		contentTxt.setTextColor(Color.BLACK);
		contentTxt.setTextSize(15);
		contentTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		contentTxt.setLayoutParams(params);
		contentTxt.setLinkTextColor(getResources().getColor(R.color.link));
		// With an auto-link mask set, Android rescans the text for links on every setText, so
		// links are found again each time an item is bound.
		contentTxt.setAutoLinkMask(Linkify.ALL);
		// Without a link movement method, the detected links would be drawn but would not respond
		// to taps.
		contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		EmojiUtil instance = EmojiUtil.getInstance(getContext());
		SpannableString formatTextEomji = instance.formatTextEomji(item.getContent(), contentTxt.getTextSize());
		contentTxt.setText(formatTextEomji);
		// A fresh listener replaces the previous one on each bind, so a long press always reports
		// the item currently shown; returning true consumes the press.
		contentTxt.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
		// Runs last, after setText has applied the auto-link mask, so it acts on the final text
		// including any links just added.
		Helper.removeUnderlines(contentTxt);
	}
}
