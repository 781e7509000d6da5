/*
 * Keeps a last chat_id value per user_id in a small SQLite table. insertLastId adds a row without
 * checking for duplicates, so isExist lets a caller choose between it and updateLastId, which
 * rewrites last_id on every row for that user. The queries sort by last_id descending and read the
 * first row, giving the largest value overall or for one user. 0 or an empty string means no row
 * was found.
 */
package com.norvetra.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 获取最后chat_id操作的类
 */
public class LinkTable {
	private static final int ID = 0;
	private static final int USER_ID = 1;
	private static final int LAST_ID = 2;

	/**
	 * 表chat_last_info 字段说明： user_id：当前聊天的userid last_id：当前最后chat_id
	 */

	static final String TABLE_NAME = "chat_last_info";
	/**
	 * This projection order matches the index constants, so cursor.getInt(LAST_ID) and
	 * getString(USER_ID) read the right columns.
	 */
	static final String[] columns = new String[] { "_id", "user_id", "last_id" };
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + columns[ID]
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + columns[USER_ID]
			+ " VARCHAR," + columns[LAST_ID] + " INT)";

	private SQLiteDatabase database = null;

	LinkTable(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 插入user_id
	 * @param userId
	 * @param lastId
	 * @return
	 */
	long insertLastId(String userId, int lastId) {
		ContentValues values = new ContentValues();
		values.put(columns[USER_ID], userId);
		values.put(columns[LAST_ID], lastId);
		long id = -1;
		if (isClosed()) {
			return id;
		}
		id = database.insert(TABLE_NAME, null, values);
		return id;
	}

	/**
	 * 修改user_id对应的last_id
	 * @param userId
	 * @param lastId
	 * @return
	 */
	int updateLastId(String userId, int lastId) {
		ContentValues values = new ContentValues();

		values.put(columns[LAST_ID], lastId);

		String like = columns[USER_ID] + "=?"; // 设置修改数据的条件
		String[] args = new String[] { userId }; // 设置修改数据的条件

		int number = 0;

		if (isClosed()) {
			return -1;
		}
		// The result is 0 when the user has no row, which is distinct from -1 for a closed
		// database.
		number = database.update(TABLE_NAME, values, like, args);
		return number;
	}

	/**
	 * 查看user_id是否存在
	 * @param userId
	 * @return
	 */
	boolean isExist(String userId) {
		boolean isExist = false;
		String where = columns[USER_ID] + "=?";
		String[] args = new String[] { userId };

		if (isClosed()) {
			return isExist;
		}
		Cursor cursor = database.query(TABLE_NAME, columns, where, args, null,
				null, null);

		if (cursor.moveToNext()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	/**
	 * 查询最大最后chat_id
	 * @return
	 */
	int queryMaxLastId() {
		int lastId = 0;

		if (isClosed()) {
			return lastId;
		}
		Cursor cursor = database.query(TABLE_NAME, columns, null, null, null,
				null, columns[LAST_ID] + " DESC");

		if (cursor.moveToNext()) {
			// Because of the descending sort, the first row holds the largest last_id. An empty
			// table gives 0.
			lastId = cursor.getInt(LAST_ID);
		}

		cursor.close();
		return lastId;
	}
	/**
	 * 查询最大last_id对应的user_id
	 * @return
	 */
	String queryMaxLastUserId() {
		String userId = "";
		Cursor cursor = database.query(TABLE_NAME, columns, null, null, null,
				null, columns[LAST_ID] + " DESC");
		if (cursor.moveToNext()) {
			userId = cursor.getString(USER_ID);
		}
		cursor.close();
		return userId;
	}

	/**
	 * 根据user_id 得到last_id
	 * @param userId
	 * @return
	 */
	int queryLastIdByUser(String userId) {
		int lastId = 0;
		String where = columns[USER_ID] + "=?";
		String[] args = new String[] { userId };

		if (isClosed()) {
			return lastId;
		}
		Cursor cursor = database.query(TABLE_NAME, columns, where, args, null,
				null, columns[LAST_ID] + " DESC");

		// If the user has several rows, the descending sort makes this the largest of their
		// last_id values.
		if (cursor.moveToNext()) {
			lastId = cursor.getInt(LAST_ID);
		}
		cursor.close();
		return lastId;
	}

	private boolean isClosed() {
		return !database.isOpen();
	}

}
