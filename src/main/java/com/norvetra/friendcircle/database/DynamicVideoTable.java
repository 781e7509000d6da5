/*
 * Stores the videos attached to each dynamic id and reads them back as DynamicVideo lists. The int
 * constants index COLUMNS and also serve as cursor positions in queryList, which projects COLUMNS
 * in that order. updateID re-keys a dynamic's videos to a new id.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.DynamicVideo;

import java.util.ArrayList;

public class DynamicVideoTable {
	private static final String TABLE_NAME = "cricle_video_table";
	private static final int _ID = 0;
	private static final int VIDEO_ID = 1;
	private static final int DYNAMIC_ID = 2;
	private static final int VIDEO_THUMB = 3;
	private static final int VIDEO_PATH = 4;
	private static final int DURATION = 5;

	/**
	 * The trailing comma is legal in a Java array initializer and adds no element, so the array
	 * holds six names.
	 */
	private static final String[] COLUMNS = { "_id", "video_id", "dynamic_id",
			"video_thumb", "video_path", "video_duration" ,};

	/**
	 * dynamic_id is VARCHAR here, so ids are stored as text and compared as text against string
	 * arguments such as "-3".
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (" + COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMNS[VIDEO_ID] + " INTEGER," + COLUMNS[DYNAMIC_ID]
			+ " VARCHAR," + COLUMNS[VIDEO_THUMB] + " VARCHAR,"
			+ COLUMNS[VIDEO_PATH] + " VARCHAR," + COLUMNS[DURATION] + " VARCHAR);";
	
	/**
	 * Returns the new row id, or -1 when SQLite reports an error. Nothing prevents two rows for
	 * the same video and dynamic.
	 */
	long insert(SQLiteDatabase db, int dynamicID, DynamicVideo video) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put(COLUMNS[VIDEO_ID], video.getId());
		values.put(COLUMNS[DYNAMIC_ID], dynamicID);
		values.put(COLUMNS[VIDEO_THUMB], video.getThumbPath());
		values.put(COLUMNS[VIDEO_PATH], video.getPath());
		values.put(COLUMNS[DURATION], video.getDuration());
		id = db.insert(TABLE_NAME, null, values);
		return id;
	}

	int deleteByDynamicId(SQLiteDatabase db, int dynamicId) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicId + "" };
		return db.delete(TABLE_NAME, where, whereArgs);
	}

	/**
	 * Returns an empty list when the dynamic has no videos. Without ORDER BY, the row order is
	 * left to SQLite.
	 */
	ArrayList<DynamicVideo> queryList(SQLiteDatabase db, int dynamicId) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicId + "" };
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				null);
		ArrayList<DynamicVideo> list = new ArrayList<DynamicVideo>();
		while (c.moveToNext()) {
			DynamicVideo video = new DynamicVideo();
			video.setId(c.getInt(VIDEO_ID));
			video.setThumbPath(c.getString(VIDEO_THUMB));
			video.setPath(c.getString(VIDEO_PATH));
			video.setDuration(c.getString(DURATION));
			
			list.add(video);
		}
		c.close();
		return list;
	}

	int updateID(SQLiteDatabase db, int oldDynamicId, int newDynamicId) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { oldDynamicId + "" };
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], newDynamicId);
		return db.update(TABLE_NAME, values, where, whereArgs);
	}
	
}
