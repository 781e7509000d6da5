/*
 * Stores the images attached to each dynamic id and reads them back as BaseImage lists. The int
 * constants index COLUMNS, and queryList reuses them as cursor positions because it projects
 * COLUMNS in that order, so the two must change together. updateID re-keys a dynamic's images to a
 * new id. The two ALTER statements add the size columns to a table that lacks them.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.more.favorite.BaseImage;

import java.util.ArrayList;

public class DynamicImageTable {
	private static final String TABLE_NAME = "cricle_image_table";
	private static final int _ID = 0;
	private static final int IMAGE_ID = 1;
	private static final int DYNAMIC_ID = 2;
	private static final int SMALL_IMAGE = 3;
	private static final int BIG_IMAGE = 4;
	private static final int PICTURE_WIDTH = 5;
	private static final int PICTURE_HEIGHT = 6;

	private static final String[] COLUMNS = { "_id", "image_id", "dynamic_id",
			"small_image", "big_image", "p_width", "p_height" };

	/**
	 * The table's physical column order puts p_width and p_height before big_image, unlike
	 * COLUMNS. This causes no problem because every query names its columns explicitly.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (" + COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMNS[IMAGE_ID] + " INTEGER," + COLUMNS[DYNAMIC_ID]
			+ " VARCHAR," + COLUMNS[SMALL_IMAGE] + " VARCHAR,"
			+ COLUMNS[PICTURE_WIDTH] + " INTEGER," + COLUMNS[PICTURE_HEIGHT]
			+ " INTEGER," + COLUMNS[BIG_IMAGE] + " VARCHAR" + ");";
	
	/**
	 * SQLite rejects ADD COLUMN for a name the table already has, so these statements must run
	 * only on a table that was created without that column.
	 */
	public static final String ADD_WIDTH_COLUMN_SQL = "ALTER  TABLE  "+TABLE_NAME+"  ADD COLUMN  "+COLUMNS[PICTURE_WIDTH]+" INTEGER";
	public static final String ADD_HEIGHT_COLUMN_SQL = "ALTER  TABLE  "+TABLE_NAME+"  ADD COLUMN  "+COLUMNS[PICTURE_HEIGHT]+" INTEGER";

	long insert(SQLiteDatabase db, int dynamicID, BaseImage image) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put(COLUMNS[IMAGE_ID], image.getId());
		// dynamic_id is declared VARCHAR, so the int is stored as text, for example -3 as "-3".
		// The string arguments in the delete, query and update below are compared against that
		// text.
		values.put(COLUMNS[DYNAMIC_ID], dynamicID);
		values.put(COLUMNS[SMALL_IMAGE], image.getSmallImage());
		values.put(COLUMNS[BIG_IMAGE], image.getBigImage());
		values.put(COLUMNS[PICTURE_WIDTH], image.getWidth());
		values.put(COLUMNS[PICTURE_HEIGHT], image.getHeight());
		id = db.insert(TABLE_NAME, null, values);
		return id;
	}

	int deleteByDynamicId(SQLiteDatabase db, int dynamicId) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicId + "" };
		return db.delete(TABLE_NAME, where, whereArgs);
	}

	/**
	 * Returns an empty list when the dynamic has no images. No ORDER BY is given, so the list
	 * order is whatever SQLite returns.
	 */
	ArrayList<BaseImage> queryList(SQLiteDatabase db, int dynamicId) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicId + "" };
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				null);
		ArrayList<BaseImage> list = new ArrayList<BaseImage>();
		while (c.moveToNext()) {
			BaseImage image = new BaseImage();
			image.setId(c.getInt(IMAGE_ID));
			image.setSmallImage(c.getString(SMALL_IMAGE));
			image.setBigImage(c.getString(BIG_IMAGE));
			
			image.setWidth(c.getInt(PICTURE_WIDTH));
			image.setHeight(c.getInt(PICTURE_HEIGHT));
			
			list.add(image);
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
