package com.norvetra.chat.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.view.ChatContentLeftView;
import com.norvetra.chat.view.ChatContentRightView;
import com.norvetra.chat.view.ChatImageVoiceLeftView;
import com.norvetra.chat.view.ChatImageVoiceRightView;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.chat.view.ChatPhotoLeftView;
import com.norvetra.chat.view.ChatPhotoRightView;
import com.norvetra.chat.view.ChatPictureBookLeftView;
import com.norvetra.chat.view.ChatPictureBookRightView;
import com.norvetra.chat.view.ChatRecallView;
import com.norvetra.chat.view.ChatVideoLeftView;
import com.norvetra.chat.view.ChatVideoRightView;
import com.norvetra.chat.view.ChatVoiceLeftView;
import com.norvetra.chat.view.ChatVoiceRightView;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * List adapter for one chat. Each message kind has its own row view, and the side depends on the
 * sender: messages from myId go right, all others go left.
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * These values are ListView recycling buckets. They must stay within 0..getViewTypeCount()-1,
	 * or a recycled row could be handed to the wrong kind of view.
	 */
	private final int UNKNOW_LEFT = 0;
	private final int UNKNOW_RIGHT = 1;
	private final int TEXT_LEFT = 2;
	private final int TEXT_RIGHT = 3;
	private final int AUDIO_LEFT = 4;
	private final int AUDIO_RIGHT = 5;
	private final int IMAGE_LEFT = 6;
	private final int IMAGE_RIGHT = 7;
	private final int VIDEO_LEFT = 8;
	private final int VIDEO_RIGHT = 9;
	private final int IMAGE_VOICE_LEFT = 10;
	private final int IMAGE_VOICE_RIGHT = 11;
	private final int RECALL = 12;
	private final int PICTURE_BOOK_LEFT = 13;
	private final int PICTURE_BOOK_RIGHT = 14;

	private ArrayList<ChatItem> mChatList;
	private ChatItemView.ChatCallBack callBack;
	private String myId;
	private String myAvatar;
	private String friendAvatar;
	private ChatPlayManager playManager;

	public ChatAdapter(ChatPlayManager playManager, ArrayList<ChatItem> mChatList, String myId, String myAvatar, String friendAvatar, ChatItemView.ChatCallBack callBack) {
		this.playManager = playManager;
		this.mChatList = mChatList;
		this.myId = myId;
		this.myAvatar = myAvatar;
		this.friendAvatar = friendAvatar;
		this.callBack = callBack;
	}

	@Override
	public int getItemViewType(int position) {
		// getSenderID() must not be null, because equals is called on it for every message kind
		// except recall.
		ChatItem item = getItem(position);
		String senderId = item.getSenderID();
		int type = UNKNOW_LEFT;
		if (item.getFileType() == ChatFileType.CHAT_TEXT.value) {
			if (senderId.equals(myId)) {
				type = TEXT_RIGHT;
			}
			else {
				type = TEXT_LEFT;
			}
		}
		else if (item.getFileType() == ChatFileType.CHAT_SOUND.value) {
			if (senderId.equals(myId)) {
				type = AUDIO_RIGHT;
			}
			else {
				type = AUDIO_LEFT;
			}
		}
		else if (item.getFileType() == ChatFileType.CHAT_PHOTO.value || item.getFileType() == ChatFileType.CHAT_IMAGE_TASK.value) {
			if (senderId.equals(myId)) {
				type = IMAGE_RIGHT;
			}
			else {
				type = IMAGE_LEFT;
			}
		}
		else if (item.getFileType() == ChatFileType.CHAT_VIDEO.value) {
			if (senderId.equals(myId)) {
				type = VIDEO_RIGHT;
			}
			else {
				type = VIDEO_LEFT;
			}
		}
		else if (item.getFileType() == ChatFileType.CHAT_SOUND_IMAGE.value) {
			if (senderId.equals(myId)) {
				type = IMAGE_VOICE_RIGHT;
			}
			else {
				type = IMAGE_VOICE_LEFT;
			}
		}
		else if (item.getFileType() == ChatFileType.RECALL_MESSAGE.value) { // 撤回
			type = RECALL;
		}
		else if (item.getFileType() == ChatFileType.PICTURE_BOOK.value){ // 绘本
			if (senderId.equals(myId)) {
				type = PICTURE_BOOK_RIGHT;
			}
			else {
				type = PICTURE_BOOK_LEFT;
			}
		}
		else {
			// Any file type not listed above falls back to a text row on the sender's side.
			// getView then replaces its content with a placeholder.
			if (senderId.equals(myId)) {
				type = UNKNOW_RIGHT;
			}
			else {
				type = UNKNOW_LEFT;
			}
		}
			
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// There are 15 constants, from 0 to 14. Adding a view type means raising this count.
		return 15;
	}

	@Override
	public int getCount() {
		return mChatList.size();
	}

	@Override
	public ChatItem getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are not used, so every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ChatItemView chatItemView;
		if (convertView == null) {
			if (type == TEXT_LEFT) {
				chatItemView = new ChatContentLeftView(parent.getContext());
			}
			else if (type == TEXT_RIGHT) { // 右边的文字
				chatItemView = new ChatContentRightView(parent.getContext());
			}
			else if (type == AUDIO_LEFT) {
				chatItemView = new ChatVoiceLeftView(parent.getContext());
			}
			else if (type == AUDIO_RIGHT) { // 右边的语音
				chatItemView = new ChatVoiceRightView(parent.getContext());
			}
			else if (type == IMAGE_LEFT) {
				chatItemView = new ChatPhotoLeftView(parent.getContext());
			}
			else if (type == IMAGE_RIGHT) { // 右边的图片
				chatItemView = new ChatPhotoRightView(parent.getContext());
			}
			else if (type == VIDEO_LEFT) {
				chatItemView = new ChatVideoLeftView(parent.getContext());
			}
			else if (type == VIDEO_RIGHT) { // 右边的视频
				chatItemView = new ChatVideoRightView(parent.getContext());
			}
			else if (type == IMAGE_VOICE_LEFT) {
				chatItemView = new ChatImageVoiceLeftView(parent.getContext());
			}
			else if (type == IMAGE_VOICE_RIGHT) { // 右边的带语音图片
				chatItemView = new ChatImageVoiceRightView(parent.getContext());
			}
			else if (type == RECALL) {
				chatItemView = new ChatRecallView(parent.getContext());
			}
			else if (type == PICTURE_BOOK_LEFT) { // 左边的绘本
				chatItemView = new ChatPictureBookLeftView(parent.getContext());
			}
			else if (type == PICTURE_BOOK_RIGHT) { // 右边的绘本
				chatItemView = new ChatPictureBookRightView(parent.getContext());
			}
			else if (type == UNKNOW_LEFT) {
				chatItemView = new ChatContentLeftView(parent.getContext());
			}
			else if (type == UNKNOW_RIGHT) {
				chatItemView = new ChatContentRightView(parent.getContext());
			}
			else {
				chatItemView = null;
			}
			// The view is its own tag, so a recycled convertView is recovered as a ChatItemView
			// through getTag. chatItemView is null only for a type outside 0..14, which
			// getItemViewType never returns.
			chatItemView.setTag(chatItemView);
		}
		else {
			chatItemView = (ChatItemView) convertView.getTag();
		}
		ChatItem item = getItem(position);
		
		// This overwrites the content of the item held in mChatList, so the placeholder stays in
		// the list after binding.
		if (type == UNKNOW_LEFT || type == UNKNOW_RIGHT) {
			// 不认识的类型
			item.setContent(parent.getContext().getString(R.string.unknow_type));
		}

		if (item.getSenderID().equals(myId)) {
			item.setSenderAvatar(myAvatar);
		}
		else {
			item.setSenderAvatar(friendAvatar);
		}
		chatItemView.setInfo(position, item, callBack);
		// Only playable views register with playManager, keyed by the item's path. A recycled view
		// is re-registered with the new path on each bind. The download indicator is set both ways
		// so that state from the previous row is cleared.
		if (chatItemView instanceof ChatPlayManager.IPlayListener) {
			ChatPlayManager.IPlayListener playView = (ChatPlayManager.IPlayListener) chatItemView;
			playManager.setChatState(playView, item.getPath());
			if (item.getSendType() == ChatState.PROGRESS.value) {
				// 下载中...
				playView.startDownload();
			}
			else {
				playView.stopDownload();
			}
		}
		return (View) chatItemView;
	}

	/**
	 * Returns the on-screen child for an adapter position, or null if that position is not
	 * visible. Example: first visible 5, one header and 8 children give the range 4..11, so pos 6
	 * maps to child index 2.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return null;
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

}
