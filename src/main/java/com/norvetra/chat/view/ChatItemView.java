/*
 * Base for every chat row. The constructor builds a vertical item with a centred date label above
 * a horizontal row, creates the avatar, failure icon and spinner without attaching them, and then
 * calls initBelowLayout so each subclass adds them to the row in its own order. setInfo binds an
 * item in a fixed order: date, send state, avatar, then the subclass's setDetailsInfo. User
 * actions leave through ChatCallBack. Because initBelowLayout runs inside this constructor, it
 * runs before any subclass constructor body or subclass field initializer.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

abstract public class ChatItemView extends LinearLayout {

	protected LinearLayout layout;
	protected ImageView avatar;
	protected ImageView stateImg;
	/**
	 * 8 dip converted once in init, used for the item's vertical padding, the date label's padding
	 * and margin, and the avatar's side margins.
	 */
	protected int pad;
	protected int width;

	protected ProgressBar progressBar;
	private TextView dateTxt;

	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		width = getResources().getDisplayMetrics().widthPixels;
		pad = Helper.dip2px(getContext(), 8);
		setPadding(0, pad, 0, pad);
		initDateTxt();
		initLayout();
		initAvatar();
		initState();
		initProgressBar();
		// Must come last, because subclass layouts add layout, avatar, stateImg and progressBar,
		// which the calls above create.
		initBelowLayout();
	}

	private void initDateTxt() {
		dateTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// During construction no layout pass has happened, so getLeft, getTop and getRight return
		// 0. In practice only the bottom margin of pad separates the date from the row.
		params.setMargins(getLeft(), getTop(), getRight(), pad);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		dateTxt.setTextColor(Color.WHITE);
		dateTxt.setTextSize(12);
		dateTxt.setBackgroundResource(R.drawable.chat_time_bg);
		int v = Helper.dip2px(getContext(), 2);
		dateTxt.setPadding(pad, v, pad, v);
		addView(dateTxt, params);
	}

	private void initLayout() {
		layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(HORIZONTAL);
		addView(layout, params);
	}

	private void initAvatar() {
		avatar = new ImageView(getContext());
		// A 42-dip square avatar with pad on both sides.
		int length = Helper.dip2px(getContext(), 42);
		LayoutParams params = new LayoutParams(length, length);
		params.setMargins(pad, 0, pad, 0);
		avatar.setLayoutParams(params);
	}

	private void initState() {
		stateImg = new ImageView(getContext());
		int length = Helper.dip2px(getContext(), 20);
		LayoutParams params = new LayoutParams(length, length);
		// These margins are 5 raw pixels, not converted from dip like the other sizes.
		params.rightMargin = 5;
		params.leftMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;
		stateImg.setImageResource(R.drawable.msg_state_fail);
		stateImg.setLayoutParams(params);
	}

	private void initProgressBar() {
		progressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleSmall);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		progressBar.setLayoutParams(params);
	}

	public void setInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {

		// 1.初始化时间信息
		if (item.isTimeShow()) {
			dateTxt.setVisibility(View.VISIBLE);
			dateTxt.setText(DateFormat.formatChatTime(getContext(),
					item.getDate()));
		} else {
			dateTxt.setVisibility(View.GONE);
		}

		// 2.加载中
		progressBar.setVisibility(View.GONE);
		// Both indicators are hidden first, so a view bound earlier to a sending or failed item
		// does not keep its indicator. At most one is then shown: the spinner for PROGRESS, the
		// failure icon for FAIL, and neither for any other send type.
		stateImg.setVisibility(View.GONE);
		int sendType = item.getSendType();
		if (sendType == ChatState.PROGRESS.value) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (sendType == ChatState.FAIL.value) {
			stateImg.setVisibility(View.VISIBLE);
			// Tapping the failure icon hands the item to onClickUnSendView. The listener is only
			// set when the item has failed, and the icon is hidden otherwise.
			stateImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					chatCallBack.onClickUnSendView(item);
				}
			});
		}

		// 3.头像加载
		NorvetraImageLoader.getInstance().loadAvatarCircular(getContext(), item.getSenderAvatar(), avatar);
		// The avatar click is forwarded only when a callback was supplied.
		avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chatCallBack!=null)
                chatCallBack.onAvatorClick(item);
            }
        });

		// 4.具体布局初始化
		setDetailsInfo(position, item, chatCallBack);

	}

	/**
	 * Called once from the constructor; implementations attach children to layout and create their
	 * own content views.
	 */
	abstract void initBelowLayout();

	/**
	 * Called at the end of every setInfo, after the shared parts are bound, to fill in the
	 * subclass's own content.
	 */
	abstract void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack);

	/**
	 * Does nothing here; a subclass may override it.
	 */
	public void hideUnRead() {

	}

	/**
	 * Receives the user actions and load results from a row. Where the handler needs to locate the
	 * view, the row passes itself and its position.
	 */
	public static interface ChatCallBack {
		/**
		 * Called by the photo row after a thumbnail loads and its size has been stored on the
		 * item.
		 */
		public void onPhotoDLSuccess(ChatItem item);//图片类的特殊处理
		public void onClickUnSendView(ChatItem item);
		public void onLongClickView(ChatItem item);
		public void onClickView(ChatItemView chatItemView, int pos, ChatItem item);
		public void onAvatorClick(ChatItem item);
		public void onImageVoiceIconClick(ChatItemView chatItemView, int pos, ChatItem item);
	}
}
