/*
 * Stores chat messages and each user's last message ID in a per-user SQLite database, wrapping
 * ChatTable and LinkTable, which share the one writable connection opened by the constructor. Most
 * methods first check isClosed and return a neutral value such as -1, 0, null or an empty string,
 * so calls made after close do not touch the database. Batch inserts and batch state updates each
 * run inside a single transaction. Deleting messages also removes the local media files for sound,
 * photo and video items.
 */
package com.norvetra.chat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.database.DatabaseHelper;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * 缓存相关类
 */
public class ChatCache {
	private ChatTable chatTable;
	private LinkTable linkTable;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public ChatCache(Context context, String userId) {
		// The database is selected by userId, so each user gets separate tables.
		this.databaseHelper = new DatabaseHelper(context, userId);
		this.database = databaseHelper.getWritableDatabase();
		this.chatTable = new ChatTable(database);
		this.linkTable = new LinkTable(database);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (null != databaseHelper) {
			// After this, isClosed reports true and most methods here return early.
			databaseHelper.close();
		}
	}
	/**
	 * Updates the row when the chat ID already exists, otherwise inserts; the result is the
	 * updated-row count on one path and the new row ID on the other.
	 */
	public int insertChatItem(ChatItem chatItem) {
		if (chatTable.chatItemIsExist(chatItem.getChatID())) {
			return chatTable.update(chatItem);
		}
		long rowID = chatTable.insert(chatItem);
		return (int) rowID;
	}
	public int updateFileTypeRecall(int oldChatID, int chatID, String text) {
		int recallID = chatTable.updateFileType(oldChatID, chatID,text);
		Helper.log("recallID b:" + recallID);
		return recallID;
	}
	public ChatItem getChatItemById(int chatID){
		return chatTable.getChatItemById(chatID);
	}

	/**
	 * 批量插入消息列表
	 * 
	 * @param chatList
	 */
	public void insertChatList(ArrayList<ChatItem> chatList) {
		if (isClosed())
			return;
		// The size is taken before the loop only for the timing log below.
		int chatSize = chatList.size();
		long insertTime = System.currentTimeMillis();
		database.beginTransaction();
		try {
			for (ChatItem chatItem : chatList) {
				// The check is repeated for each item, so closing the database mid-batch stops the
				// loop; the transaction is still marked successful, which keeps the rows already
				// written.
				if (isClosed())
					break;
				// Every message stored through this batch path is marked unread first.
				chatItem.setUnRead(true);
				insertChatItem(chatItem);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		Helper.log("ChatActivity:", "insertTime size:" + chatSize
				+ ", time:" + (System.currentTimeMillis() - insertTime));
	}

	/**
	 * 根据聊天ID删除聊天纪录
	 * @param chatID 聊天ID
	 */
	public void deleteByChatId(int chatID) {
		if (isClosed())
			return;
		chatTable.deleteByChatId(chatID);
	}
	/**
	 * 删除所有聊天纪录
	 */
	public void deleteChatItem(String userId, String friendId) {
		if (isClosed())
			return;
		// The rows are read before the delete because their file paths are needed afterwards to
		// remove the local media.
		ArrayList<ChatItem> chatItems = chatTable.getChatList(userId, friendId);
		if(isClosed())
			return;
		
		chatTable.delete(userId, friendId);
		for (ChatItem chatItem : chatItems) {
			if (chatItem.getFileType() == ChatFileType.CHAT_SOUND.value) {
				// The voice path goes through formatAudioUrl, the same mapping used for local
				// media paths. For photos, both the full and the small image are removed.
				String voicePath = Helper.formatAudioUrl(chatItem.getPath());
				deleteLocalFile(voicePath);
			} else if (chatItem.getFileType() == ChatFileType.CHAT_PHOTO.value) {
				deleteLocalFile(chatItem.getPath());
				deleteLocalFile(chatItem.getSmallImage());
			} else if (chatItem.getFileType() == ChatFileType.CHAT_VIDEO.value) {
				deleteLocalFile(chatItem.getPath());
				deleteLocalFile(chatItem.getSmallImage());
			}
		}
	}
	/**
	 * 删除当前聊天纪录
	 * 
	 * @param chatItem
	 */
	public void deleteChatItem(ChatItem chatItem) {
		if (isClosed())
			return;
		// The row is removed first, then its media: the mapped voice path for sound, or the full
		// and small image for photo and video.
		chatTable.deleteByChatId(chatItem.getChatID());
		if (chatItem.getFileType() == ChatFileType.CHAT_SOUND.value) {
			String voicePath = Helper.formatAudioUrl(chatItem.getPath());
			deleteLocalFile(voicePath);
		} else if (chatItem.getFileType() == ChatFileType.CHAT_PHOTO.value) {
			deleteLocalFile(chatItem.getPath());
			deleteLocalFile(chatItem.getSmallImage());
		} else if (chatItem.getFileType() == ChatFileType.CHAT_VIDEO.value) {
			deleteLocalFile(chatItem.getPath());
			deleteLocalFile(chatItem.getSmallImage());
		}
	}
	/**
	 * 更新聊天记录
	 * 
	 * @param chatItem
	 * @return 成功更新的条数
	 */
	public int updateChatItem(ChatItem chatItem) {
		if (isClosed())
			return -1;
		return chatTable.update(chatItem);
	}
	public int updateLastId(String userId, int lastId) {
		if (isClosed())
			return -1;
		// Updates the user's last ID when a link row exists, otherwise inserts one; the open check
		// is repeated before each write.
		if (linkTable.isExist(userId)) {
			if (isClosed())
				return -1;
			return linkTable.updateLastId(userId, lastId);
		} else {
			if (isClosed())
				return -1;
			long resoid = linkTable.insertLastId(userId, lastId);
			return (int) resoid;
		}
	}
	
	public int updateChatItemState(int chatID, int oldState, int newState) {
		if (isClosed())
			return -1;
		return chatTable.update(chatID, oldState, newState);
	}
	
	/**
	 * 更新聊天记录发送状态
	 * 
	 * @param chatItems
	 *            需要更新的聊天记录
	 */
	public void updateChatItemState(ArrayList<ChatItem> chatItems, int sendType) {
		if (isClosed())
			return;
		// All items get the same sendType and are written in one transaction, so the batch commits
		// together.
		database.beginTransaction();
		try {
			for (ChatItem chatItem : chatItems) {
				if (isClosed())
					break;
				chatItem.setSendType(sendType);
				chatTable.update(chatItem);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * 更新语音已读状态
	 * @param CHAT_ID
	 * @param Unread
	 */
	public void updateChatVoiceUnRead(int CHAT_ID, boolean Unread) {
		chatTable.update(CHAT_ID, Unread);
	}
	/**
	 * 查询进度状态
	 */
	public ArrayList<ChatItem> queryPrgressChatItem(String userId, String friendId, int fileType) {
		if (isClosed())
			return null;
		// Returns null after close, so callers must handle null as well as an empty list.
		ArrayList<ChatItem> chatItems = chatTable.queryPrgressState(userId, friendId, fileType);
		return chatItems;
	}

	/**
	 * 根据用户ID、好友ID获取聊天列表
	 * 
	 * @param userId
	 *            当前用户ID
	 * @param takerId
	 *            好友ID
	 * @param start
	 *            起始位置
	 * @param count
	 *            查询数量
	 * @return
	 */
	public ArrayList<ChatItem> queryChatList(String userId, String takerId,
			int start, int count) {
		if (isClosed())
			return null;
		ArrayList<ChatItem> chatItems = chatTable.getChatList(userId, takerId,
				start, count);
		return chatItems;
	}
	public String queryLastChatTime(String userId, String takeerId) {
		if (isClosed())
			return "";
		return chatTable.queryLastShowTime(userId, takeerId);
	}
	public ChatItem queryLastChatItem(String userId, String takeerId) {
		if (isClosed())
			return null;
		return chatTable.queryLastItem(userId, takeerId);
	}
	public int getChatMaxId(){
		if(isClosed())
			return 0;
		// Largest last ID across all users, or 0 after close.
		return linkTable.queryMaxLastId();
	}
	public int getChatMaxId(String takerId){
		if(isClosed())
			return 0;
		return linkTable.queryLastIdByUser(takerId);
	}
	public int getLocalMinChatId() {
		if (isClosed())
			return -1;
		// Local messages use negative IDs below every existing one: a minimum of -5 gives -6,
		// while a minimum of 0 or 3 gives -1.
		int maxChatId = chatTable.getMinLocationId();
		return maxChatId < 0 ? (maxChatId-1) : -1;
	}
	public String getMaxLastUserId(){
		return linkTable.queryMaxLastUserId();
	}
	
	private void deleteLocalFile(String path){
		// Empty or missing paths are skipped, so deleteSingleFile only runs on files that exist.
		if(!TextUtils.isEmpty(path) && FileManager.getInstance().isFileExist(path)){
			FileManager.getInstance().deleteSingleFile(path);
		}
	}
	private boolean isClosed(){
		// Closed means the shared connection is no longer open, whether it was closed here or
		// elsewhere.
		return !database.isOpen();
	}
}
