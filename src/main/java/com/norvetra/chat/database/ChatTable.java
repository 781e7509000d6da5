/*
 * Stores chat messages in one SQLite table and converts them to and from ChatItem objects. Each
 * column is named through an int constant that indexes COLUMNS. Writes build ContentValues with
 * getContentValue, and reads turn each cursor row into a ChatItem with getChatItemByCursor, which
 * finds columns by name. A conversation is matched in both directions: rows whose sender and
 * receiver equal the two ids in either order. Every method shares the wrapped database, and most
 * calls check isClosed first, returning a sentinel (-1, 0, null, false or an empty string) instead
 * of querying a closed database.
 */
package com.norvetra.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.chat.model.ChatItem;

import java.util.ArrayList;

/**
 * 聊天记录表 表结构如下 _id 自增 chat_id sender_id receiver_id content date
 */
public class ChatTable {
	/**
	 * Each constant is the position of its column name in COLUMNS, so the two must stay in step.
	 * Every query, write and cursor read looks a name up through these indexes.
	 */
	public static final int ID = 0;
	public static final int CHAT_ID = 1;
	public static final int SENDER_ID = 2;
	public static final int RECEIVER_ID = 3;
	public static final int CONTENT = 4;
	public static final int DATE = 5;
	public static final int FILE_TYPE = 6;
	public static final int FILE_PATH = 7;
	public static final int DURATION = 8; // 时长
	public static final int SEND_TYPE = 9; // 发送状态
	public static final int TIME_SHOW = 10; // 时间显示
	public static final int PICTURE_WIDTH = 11; // 图片宽度
	public static final int PICTURE_HEIGHT = 12;
	public static final int SMALL_IAMGE = 13;
	public static final int UN_READ = 14;	
	
	public static final int BOOK_ID = 15; //选择对象 绘本id
	
	static final String TABLE_NAME = "jx_chat_table";
	/**
	 * Also the projection passed to database.query. Its order matches the index constants, so a
	 * cursor from such a query can be read by those indexes directly, as getMinLocationId does
	 * with index 1 for chat_id.
	 */
	static final String[] COLUMNS = new String[] { "_id", "chat_id",
			"sender_id", "receiver_id", "content", "date", "file_type",
			"file_path", "duration", "send_type", "time_show", "p_width",
			"p_height", "small_url", "un_read", "book_id" }; 

	// 创建表SQL
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMNS[0]
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[1]
			+ " INTEGER, " + COLUMNS[2] + " VARCHAR," + COLUMNS[3]
			+ " VARCHAR," + COLUMNS[4] + " VARCHAR," + COLUMNS[5]
			+ " VARCHAR," + COLUMNS[6] + " INT," + COLUMNS[7] + " VARCHAR,"
			+ COLUMNS[DURATION] + " INT," + COLUMNS[SEND_TYPE] + " INT,"
			+ COLUMNS[TIME_SHOW] + " INT" + "," + COLUMNS[PICTURE_WIDTH]
					+ " INT," + COLUMNS[PICTURE_HEIGHT] + " INT,"
					+ COLUMNS[BOOK_ID] + " INT,"
					+ COLUMNS[SMALL_IAMGE] + " VARCHAR," + COLUMNS[UN_READ]
							+ " INT)";

	/**
	 * Adds book_id to a table that was created without it. SQLite rejects ADD COLUMN for a name
	 * that already exists, so this statement only succeeds while the column is absent.
	 */
	public static final String ADD_BOOK_ID_COLUMN_SQL = "ALTER  TABLE " + " "
			+ TABLE_NAME+ " "
			+ " ADD COLUMN " + " " + COLUMNS[BOOK_ID]
				+ " INTEGER";
	
	
	/**
	 * Shared by all methods. Nothing in this class opens or closes it.
	 */
	private SQLiteDatabase database;

	ChatTable(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 插入一个聊天数据
	 * @param chatItem
	 * @return
	 */
	long insert(ChatItem chatItem) {
		ContentValues values = getContentValue(chatItem);
		// The result is the new _id from SQLiteDatabase.insert, which reports -1 on failure. The
		// same -1 is returned when the database is closed.
		long id = -1;
		if (isClosed()) {
			return id;
		}
		id = database.insert(TABLE_NAME, null, values);
		chatItem = getChatItemById(chatItem.getChatID()); 
		return id;
	}

	/**
	 * 根据chat_id删除 
	 * @param chatId
	 * @return
	 */
	int deleteByChatId(int chatId) {
		int count = 0;
		String[] args = new String[] { String.valueOf(chatId) }; 
		String where = COLUMNS[CHAT_ID] + "=?";

		// The result is the number of rows removed, so 0 means no such chat_id. -1 is kept apart
		// for a closed database.
		if (isClosed()) {
			return -1;
		}
		count = database.delete(TABLE_NAME, where, args);
		return count;
	}

	/**
	 * 删除与sender_id对应会话的聊天记录
	 * @param my_sender_id
	 * @param receiverId
	 * @return
	 */
	int delete(String my_sender_id, String receiverId) {
		int count = 0;
		// The ids are bound as sender, receiver, receiver, sender so the two AND pairs cover both
		// directions of the conversation. SQL AND binds tighter than OR, so no parentheses are
		// needed. Example: delete("a","b") removes a→b and b→a rows but leaves a→c.
		String[] args = new String[] { my_sender_id, receiverId, receiverId,
				my_sender_id }; 
		String where = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=? OR " + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=?"; 
 
		if (isClosed()) { 
			return -1;
		}
		count = database.delete(TABLE_NAME, where, args);
		return count;
	}

	/**
	 * 修改 图片聊天
	 * @param chatId
	 * @param fileType
	 * @param fileUrl
	 * @return
	 */
	int updateFileType(int chatId, int fileType, String fileUrl) {

		int number = 0;
		// The url is written into the content column, not file_path, and file_path is left as it
		// was.
		ContentValues values = new ContentValues();
		values.put(COLUMNS[FILE_TYPE], fileType);
		values.put(COLUMNS[CONTENT], fileUrl);

		String[] args = new String[] { String.valueOf(chatId) }; 
		String like = COLUMNS[CHAT_ID] + "=?";  

		if (isClosed()) {
			return -1;
		}
		number = database.update(TABLE_NAME, values, like, args);
		return number;
	}

	/**
	 * 修改chatItem
	 * @param chatItem
	 * @return
	 */
	int update(ChatItem chatItem) {
		// Every column from chatItem is written to the rows that share its chat_id, including
		// chat_id itself with the same value. _id is not in the values, so it keeps its value. The
		// result is 0 when no row matches.
		ContentValues values = getContentValue(chatItem);
		String[] args = new String[] { String.valueOf(chatItem.getChatID()) }; 
		String like = COLUMNS[CHAT_ID] + "=?";  
		int number = 0;
		if (isClosed()) {
			return -1;
		}
		number = database.update(TABLE_NAME, values, like, args);
		return number;
	}

	/**
	 * 修改chat_id
	 * @param oldChatId
	 * @param newChatId
	 * @return
	 */
	int update(int oldChatId, int newChatId, int sendType) {
		// Moves the matching rows from oldChatId to newChatId and sets their send_type in a single
		// update. The result is the number of rows rewritten, which is 0 when oldChatId is absent.
		ContentValues values = new ContentValues();
		values.put(COLUMNS[CHAT_ID], newChatId); //会话id，唯一标识
		values.put(COLUMNS[SEND_TYPE], sendType);	//发送状态
		String[] args = new String[] { String.valueOf(oldChatId) };
		int number = 0; 
		String like = COLUMNS[CHAT_ID] + "=?";  

		if (isClosed()) {
			return -1;
		}
		number = database.update(TABLE_NAME, values, like, args); //更新args中的记录
		return number;
	}
	
	/**
	 * 修改未读状态
	 * @param chatId
	 * @param isUnRead
	 * @return
	 */
	int update(int chatId, boolean isUnRead) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0; getChatItemByCursor treats only 1 as unread.
		values.put(COLUMNS[UN_READ], isUnRead ? 1 : 0);

		String[] args = new String[] { String.valueOf(chatId) }; // 设置修改数据的条件
		String like = COLUMNS[CHAT_ID] + "=?"; // 设置修改数据的条件

		int number = database.update(TABLE_NAME, values, like, args);
		return number;
	}

	/**
	 *  判断chat_id是否存在
	 * @param chatId
	 * @return
	 */
	boolean chatItemIsExist(int chatId) {
		boolean isExist = false;
		String[] args = new String[] { String.valueOf(chatId) };
		String where = COLUMNS[CHAT_ID] + "=?";
		if (isClosed()) {
			return isExist;
		}
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, args, null,
				null, null);
		// Only whether a first row exists matters. The cursor is closed before returning on both
		// paths.
		if (cursor.moveToNext()) { 
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 根据chat_id 得到ChatItem详细数据
	 * @param chatId
	 * @return
	 */
	ChatItem getChatItemById(int chatId) {
		ChatItem chatItem = null;
		String[] args = new String[] { String.valueOf(chatId) };
		String where = COLUMNS[CHAT_ID] + "=?";
		if (isClosed()) {
			return chatItem;
		}
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, args, null,
				null, null);
		// If several rows share this chat_id, the first row the query returns is used. The result
		// is null when there is none or the database is closed.
		if (cursor.moveToNext()) {
			chatItem = getChatItemByCursor(cursor);
		}
		cursor.close();
		return chatItem;
	}

	/**
	 * 得到聊天分页数据
	 * @param senderId
	 * @param receiverId
	 * @param start
	 * @param max
	 * @return
	 */
	ArrayList<ChatItem> getChatList(String senderId, String receiverId,
			int start, int max) {
		// start is a 1-based page number, as the offset (start - 1) * max in getListCursor shows.
		// The result is an empty list, never null, when the database is closed.
		ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
		Cursor cursor = getListCursor(senderId, receiverId, start, max);
		if (cursor == null) {
			return chatItems;
		}
		ChatItem chatItem;
		while (cursor.moveToNext()) {
			chatItem = getChatItemByCursor(cursor); 
			// The cursor is ordered by chat_id descending, and inserting at index 0 reverses it,
			// so each page comes out oldest first. Example: chat_ids 1..50 with max 20 give 31..50
			// ascending for page 1 and 11..30 for page 2.
			chatItems.add(0, chatItem);
		}
		cursor.close();
		return chatItems;
	}

	/**
	 * 全部聊天记录数据
	 * @param senderId
	 * @param receiverId
	 * @return
	 */
	ArrayList<ChatItem> getChatList(String senderId, String receiverId) {
		ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
		Cursor cursor = getListCursor(senderId, receiverId);
		// Unlike the paged overload, this returns null when the database is closed rather than an
		// empty list.
		if (cursor == null) {
			return null;
		}
		ChatItem chatItem;
		while (cursor.moveToNext()) {
			chatItem = getChatItemByCursor(cursor);
			chatItems.add(chatItem);
		}
		cursor.close();
		return chatItems;
	}
	
	/**
	 * 查询最后一个聊天记录的显示时间
	 * @param senderId
	 * @param receiverId
	 * @return
	 */
	String queryLastShowTime(String senderId, String receiverId ){
		String time = "";
		String sql = "SELECT " + COLUMNS[DATE] + " FROM " + TABLE_NAME
				+ " WHERE (" + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=? AND " + COLUMNS[TIME_SHOW]
				+ "=1) OR (" + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=? AND " + COLUMNS[TIME_SHOW]
				+ "=1) order by " + COLUMNS[CHAT_ID] + " ASC";
		String args[] = new String[] { senderId, receiverId, receiverId,
				senderId };
		if (isClosed()) {
			return time;
		}
		Cursor cursor = database.rawQuery(sql, args);
		// Only rows with time_show = 1 count. Ascending chat_id order plus moveToLast yields the
		// date of the highest chat_id among them. The result is "" when there is no such row or
		// the database is closed.
		if (cursor.moveToLast()) {
			time = cursor.getString(cursor.getColumnIndex(COLUMNS[DATE]));
		}
		cursor.close();
		return time;
	}
	/**
	 * //最后插入数据作为最后聊天记录查询
	 * @param senderId
	 * @param receiverId
	 * @return
	 */
	ChatItem queryLastItem(String senderId, String receiverId) {
		ChatItem chatItem = null;
		String where = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=? OR " + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=?";
		String args[] = new String[] { senderId, receiverId, receiverId,
				senderId }; 
		if (isClosed()) {
			return null;
		}
		// Sorting here is by _id, not chat_id, so moveToLast picks the row with the greatest
		// autoincrement _id, which is the most recently inserted row of the conversation.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, args, null,
				null, COLUMNS[ID] + " ASC");
		if (cursor.moveToLast()) {
			chatItem = getChatItemByCursor(cursor);
		}
		cursor.close();
		return chatItem;
	}

	/**
	 * 根据发送状态 查看数据
	 * @param sender_id_me
	 * @param sender_id_other
	 * @param sendType
	 * @return
	 */
	ArrayList<ChatItem> queryPrgressState(String sender_id_me,
			String sender_id_other, int sendType) {
		// Unlike the other conversation queries, this one matches a single direction only:
		// messages from sender_id_me to sender_id_other with the given send_type.
		String where = COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=? AND " + COLUMNS[SEND_TYPE] + "=?";
		String[] args = new String[] { sender_id_me, sender_id_other,
				String.valueOf(sendType) };
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, where, args, null,
				null, null);
		ArrayList<ChatItem> chatItems;
		if (isClosed()) {
			return null;
		}
		ChatItem chatItem;
		chatItems = new ArrayList<ChatItem>();
		while (cursor.moveToNext()) {
			chatItem = getChatItemByCursor(cursor);
			chatItems.add(chatItem);
		}
		cursor.close();
		return chatItems;
	}

	/**
	 * 得到chat_id最小id
	 * @return
	 */
	int getMinLocationId() {
		int id = 0;
		if (isClosed()) {
			return id;
		}
		// The first row in ascending chat_id order holds the smallest chat_id across all
		// conversations. The result is 0 when the table is empty or the database is closed.
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, null, null, null,
				null, COLUMNS[CHAT_ID] + " ASC");
		if (cursor.moveToNext()) {
			id = cursor.getInt(1);
		}
		cursor.close();
		return id;
	}

	/**
	 * 根据查询条件获取分页游标
	 * @param senderId
	 * @param recevierId
	 * @param start
	 * @param max
	 * @return
	 */
	private Cursor getListCursor(String senderId, String recevierId, int start,
			int max) {
		// max and the offset are concatenated into the SQL as ints rather than bound. Example:
		// start 3 and max 15 give "limit 15 offset 30", which skips the 30 newest rows.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE ("
				+ COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=?) OR (" + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=?) order by " + COLUMNS[CHAT_ID]
				+ " DESC limit " + max + " offset " + (start - 1) * max + ";";
		String args[] = new String[] { senderId, recevierId, recevierId,
				senderId }; 
		if (isClosed()) {
			return null;
		}
		Cursor cursor = database.rawQuery(sql, args);
		return cursor;
	}

	/**
	 * 根据查询条件获取全部游标
	 * @param senderId
	 * @param receiverId
	 * @return
	 */
	private Cursor getListCursor(String senderId, String receiverId) {
		// No limit is applied here, and the order is ascending, so the rows come out oldest first
		// with no reversal needed.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE ("
				+ COLUMNS[SENDER_ID] + "=? AND " + COLUMNS[RECEIVER_ID]
				+ "=?) OR (" + COLUMNS[SENDER_ID] + "=? AND "
				+ COLUMNS[RECEIVER_ID] + "=?) order by " + COLUMNS[CHAT_ID]
				+ " ASC"; 
		String args[] = new String[] { senderId, receiverId, receiverId,
				senderId }; 
		if (isClosed()) {
			return null;
		}
		Cursor cursor = database.rawQuery(sql, args);
		return cursor;
	}

	/**
	 * 构建更新时参数对象
	 * @param chatItem
	 * @return
	 */
	private ContentValues getContentValue(ChatItem chatItem) {
		// Booleans are stored as 1 or 0. _id is left out, so insert lets SQLite assign it and
		// update never changes it.
		ContentValues values = new ContentValues();
		values.put(COLUMNS[CHAT_ID], chatItem.getChatID());
		values.put(COLUMNS[SENDER_ID], chatItem.getSenderID());
		values.put(COLUMNS[RECEIVER_ID], chatItem.getReceiverID());
		values.put(COLUMNS[CONTENT], chatItem.getContent());
		values.put(COLUMNS[DATE], chatItem.getDate());
		values.put(COLUMNS[FILE_TYPE], chatItem.getFileType());
		values.put(COLUMNS[FILE_PATH], chatItem.getPath());
		values.put(COLUMNS[DURATION], chatItem.getDuration());
		values.put(COLUMNS[SEND_TYPE], chatItem.getSendType());
		values.put(COLUMNS[TIME_SHOW], chatItem.isTimeShow() ? 1 : 0); 
		values.put(COLUMNS[PICTURE_WIDTH], chatItem.getImageWidth());
		values.put(COLUMNS[PICTURE_HEIGHT], chatItem.getImageHeight());
		values.put(COLUMNS[SMALL_IAMGE], chatItem.getSmallImage());
		values.put(COLUMNS[UN_READ], chatItem.isUnRead() ? 1 : 0);
		values.put(COLUMNS[BOOK_ID], chatItem.getBookId());
		return values;
	}

	/**
	 * 根据游标构建ChatItem
	 * @param cursor
	 * @return
	 */
	private ChatItem getChatItemByCursor(Cursor cursor) {
		// Columns are found by name for every field. This lets the same method read cursors from
		// SELECT * and from the COLUMNS projection, whatever the physical column order. CREATE_SQL
		// places book_id before small_url and un_read.
		ChatItem chatItem = new ChatItem();

		chatItem.setId(cursor.getInt(getColumnID(cursor, ID)));
		chatItem.setChatID(cursor.getInt(getColumnID(cursor, CHAT_ID)));
		chatItem.setSenderID(cursor.getString(getColumnID(cursor, SENDER_ID)));
		chatItem.setReceiverID(cursor.getString(getColumnID(cursor,
				RECEIVER_ID)));
		chatItem.setContent(cursor.getString(getColumnID(cursor, CONTENT)));
		chatItem.setContent(cursor.getString(getColumnID(cursor, CONTENT)));
		chatItem.setDate(cursor.getString(getColumnID(cursor, DATE)));
		chatItem.setDate(cursor.getString(getColumnID(cursor, DATE)));
		chatItem.setFileType(cursor.getInt(getColumnID(cursor, FILE_TYPE)));
		chatItem.setPath(cursor.getString(getColumnID(cursor, FILE_PATH)));
		chatItem.setDuration(cursor.getInt(getColumnID(cursor, DURATION)));
		chatItem.setSendType(cursor.getInt(getColumnID(cursor, SEND_TYPE)));
		chatItem.setTimeShow(cursor.getInt(getColumnID(cursor, TIME_SHOW)) == 1); 
		chatItem.setImageWidth(cursor.getInt(getColumnID(cursor, PICTURE_WIDTH)));
		chatItem.setImageHeight(cursor
				.getInt(getColumnID(cursor, PICTURE_HEIGHT))); 
		chatItem.setSmallImage(cursor.getString(getColumnID(cursor,
				SMALL_IAMGE)));
		chatItem.setUnRead(cursor.getInt(getColumnID(cursor, UN_READ)) == 1);
		chatItem.setBookId(cursor.getInt(getColumnID(cursor, BOOK_ID)));
		
		return chatItem;
	}

	/**
	 * Cursor.getColumnIndex returns -1 when the name is not in the cursor.
	 */
	private int getColumnID(Cursor cursor, int columnId) {
		return cursor.getColumnIndex(COLUMNS[columnId]);
	}

	/**
	 * A closed database is detected through SQLiteDatabase.isOpen.
	 */
	private boolean isClosed() {
		return !database.isOpen();
	}
}
