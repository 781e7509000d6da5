/*
 * Renders a sent text message as a right-aligned bubble with white text, mirroring the
 * received-text view. Construction pushes the row to the right and adds its children with the
 * avatar last, so it lands at the right edge. Each bind formats the content with emoji, lets
 * setText auto-link it, and then strips underlines.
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

public class ChatContentRightView extends ChatItemView {

	private TextView contentTxt;

	public ChatContentRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatContentRightView(Context context) {
		super(context);
	}

	@Override
	void initBelowLayout() {
		// The base class attached the row with LinearLayout params, which is why this cast holds.
		// Right gravity pushes the whole row to the right side of the item.
		LayoutParams params = (LayoutParams) layout.getLayoutParams();
		params.gravity = Gravity.RIGHT;
		initContent();
		// The status icon and spinner come before the bubble, so they appear to its left while the
		// message is sending or has failed.
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(contentTxt);
		layout.addView(avatar);
	}

	private void initContent() {
		contentTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Uses the same width cap as the received bubble: the display width minus dip2px(100). For
		// example, 780 of 1080 pixels when that conversion gives 300.
		int deviation = Helper.dip2px(getContext(), 100);
		int maxcontentWidth = DeviceUtil.getDisplayWidth(getContext())
				- deviation;
		contentTxt.setMaxWidth(maxcontentWidth);
		contentTxt.setBackgroundResource(R.drawable.chatto_bg);
		contentTxt.setTextColor(Color.WHITE);
		contentTxt.setTextSize(15);
		contentTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		contentTxt.setLayoutParams(params);
		contentTxt.setLinkTextColor(getResources().getColor(R.color.link));
		// The auto-link mask makes every setText rescan for links, and the movement method below
		// is what makes those links tappable.
		contentTxt.setAutoLinkMask(Linkify.ALL);
		contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		EmojiUtil instance = EmojiUtil.getInstance(getContext());
		SpannableString formatTextEomji = instance.formatTextEomji(item.getContent(), contentTxt.getTextSize());
		contentTxt.setText(formatTextEomji);
		// The listener is replaced on every bind, so the long press always reports the currently
		// bound item; returning true consumes the event.
		contentTxt.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
		// Called after setText, so the underline removal sees the links the auto-link mask just
		// added.
		Helper.removeUnderlines(contentTxt);
	}

}
