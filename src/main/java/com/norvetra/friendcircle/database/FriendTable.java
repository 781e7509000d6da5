/*
 * Caches a friend's nickname and avatar URL per user id in friend_table. user_id has no key or
 * unique constraint, so insert adds a new row on every call; isExist lets a caller choose between
 * insert and update. queryFriendInfo reads back the pair for one user.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FriendTable {

	// 记录好友信息，包括好友ID、昵称、头像
	private class FriendEntry implements BaseColumns {
		static final String COLUMN_USER_ID = "user_id";
		static final String COLUMN_NICK_NAME = "nick_name";
		static final String COLUMN_HEAD_URL = "head_url";
		static final String TABLE_NAME = "friend_table";
	}

	/**
	 * Lists only the three columns the table is created with. The table has no _id column, even
	 * though FriendEntry implements BaseColumns.
	 */
	private String[] Columns = { FriendEntry.COLUMN_USER_ID,
			FriendEntry.COLUMN_NICK_NAME, FriendEntry.COLUMN_HEAD_URL };

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ FriendEntry.TABLE_NAME + " (" + FriendEntry.COLUMN_USER_ID
			+ " INTEGER," + FriendEntry.COLUMN_NICK_NAME + " VARCHAR,"
			+ FriendEntry.COLUMN_HEAD_URL + " VARCHAR);";

	long insert(SQLiteDatabase db, int userId, String nickName, String headUrl) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put(FriendEntry.COLUMN_USER_ID, userId);
		values.put(FriendEntry.COLUMN_HEAD_URL, headUrl);
		values.put(FriendEntry.COLUMN_NICK_NAME, nickName);
		id = db.insert(FriendEntry.TABLE_NAME, null, values);

		return id;
	}

	/**
	 * Returns the number of rows changed, widened to long, not a row id; 0 means no row holds
	 * userId.
	 */
	long update(SQLiteDatabase db, int userId, String nickName, String headUrl) {
		ContentValues values = new ContentValues();
		values.put(FriendEntry.COLUMN_NICK_NAME, nickName);
		values.put(FriendEntry.COLUMN_HEAD_URL, headUrl);
		long id = db.update(FriendEntry.TABLE_NAME, values,
				FriendEntry.COLUMN_USER_ID + "=?",
				new String[] { String.valueOf(userId) });
		return id;
	}

	boolean isExist(SQLiteDatabase db, int userId) {
		boolean isExist = false;
		String[] selectionArgs = { String.valueOf(userId) };
		Cursor c = db.query(FriendEntry.TABLE_NAME, Columns,
				FriendEntry.COLUMN_USER_ID + "=?", selectionArgs, null, null,
				null);
		while (c.moveToNext()) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

	String[] queryFriendInfo(SQLiteDatabase db, int userId) {
		String[] info = new String[2];

		String[] selectionArgs = { String.valueOf(userId) };
		Cursor c = db.query(FriendEntry.TABLE_NAME, Columns,
				FriendEntry.COLUMN_USER_ID + "=?", selectionArgs, null, null,
				null);

		// Uses if rather than while, so when a user has duplicate rows only the first is read.
		// With no matching row both entries stay null; index 0 holds the nickname and index 1 the
		// head URL.
		if (c.moveToNext()) {
			info[0] = c.getString(c
					.getColumnIndexOrThrow(FriendEntry.COLUMN_NICK_NAME));
			info[1] = c.getString(c
					.getColumnIndexOrThrow(FriendEntry.COLUMN_HEAD_URL));

		}
		c.close();
		return info;
	}
}
