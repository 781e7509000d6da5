/*
 * Inflates a header layout into itself and keeps references to a cover image, an avatar, a name
 * label and a new-message strip. Taps on the cover, the avatar and the strip go to one
 * OnImageClickListener. Callers fill the header through setTitle, setInfo and setCoverImageURL,
 * which set the label text and pass image URLs to the shared NorvetraImageLoader. addNewMessage
 * and removeNewMessage show and hide the strip. Each click handler reads the listener field at tap
 * time, so the listener can be set or replaced whenever the caller likes.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

public class CustomHeaderView extends FrameLayout {

	private ImageView coverImage;
	private ImageView headerImage;
	private TextView userNameView;

	private LinearLayout newMsgLayout;
	private ImageView newMsgAvatarView;
	private TextView contentView;

	/**
	 * One instance receives taps from all three clickable parts, and the method that is called
	 * tells them apart.
	 */
	public interface OnImageClickListener {
		public void onCoverClick(View v);

		public void onHeadClick(View v);

		public void onNewMsgClick(View v);
	}

	/**
	 * Stays null until setOnImageClickListener runs; taps before then are ignored.
	 */
	private OnImageClickListener mOnImageClickListener;

	public CustomHeaderView(Context context) {
		super(context);
		initView();
	}

	public CustomHeaderView(final Context context, final AttributeSet attr) {
		super(context, attr);
		initView();
	}

	/**
	 * Both constructors run this, so a header inflated from XML is wired the same way as one
	 * created in code.
	 */
	private void initView() {
		// Inflating with this as root attaches the layout as a child and returns this view itself,
		// so frameLayout.findViewById and the plain findViewById calls further down search the
		// same tree.
		FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.jx_friendcircle_header, this);

		coverImage = (ImageView) frameLayout.findViewById(R.id.cover_view);
		userNameView = (TextView) frameLayout.findViewById(R.id.user_name);
		headerImage = (ImageView) frameLayout.findViewById(R.id.avatar);
		coverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onCoverClick(v);
				}
			}
		});
		headerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onHeadClick(v);
				}
			}
		});
		userNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Draws a black shadow of radius 1, offset one pixel right and one pixel down, behind the
		// name text.
		userNameView.setShadowLayer(1F, 1.0F, 1.0F, Color.BLACK);

		newMsgLayout = (LinearLayout) findViewById(R.id.new_msg_layout);
		newMsgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onNewMsgClick(v);
				}
			}
		});
		newMsgAvatarView = (ImageView) findViewById(R.id.new_msg_avatar);
		contentView = (TextView) findViewById(R.id.content);

	}

	public void setTitle(final String userName) {
		userNameView.setText(userName);
	}

	/**
	 * Sets the name, then has the shared loader load imageUrl into headerImage as a circular
	 * avatar.
	 */
	public void setInfo(final String userName, final String imageUrl) {
		setTitle(userName);
		NorvetraImageLoader.getInstance().loadAvatarCircular(getContext(),
				imageUrl, headerImage);
	}

	public void setCoverImageURL(String imageUrl) {
		NorvetraImageLoader.getInstance().load(getContext(), imageUrl, coverImage);
	}

	public void setOnImageClickListener(
			final OnImageClickListener mOnImageClickListener) {
		this.mOnImageClickListener = mOnImageClickListener;
	}

	/**
	 * 更新新消息
	 * 
	 * @param imgUrl
	 * @param content
	 */
	public void addNewMessage(String imgUrl, String content) {
		// Calling this again overwrites the text and avatar shown before; messages are not queued.
		newMsgLayout.setVisibility(View.VISIBLE);
		contentView.setText(content);
		NorvetraImageLoader.getInstance().loadCircularRadius(getContext(), imgUrl,
				newMsgAvatarView);

	}

	/**
	 * 移除新消息
	 */
	public void removeNewMessage() {
		// GONE also removes the strip from layout, so the header no longer reserves its space.
		newMsgLayout.setVisibility(View.GONE);
	}

}
