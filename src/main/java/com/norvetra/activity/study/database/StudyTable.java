/*
 * Maps StudyItem objects to rows of a SQLite table keyed by study_id, for StudyCache, which
 * supplies the connection. Each read projects the full COLUMNS list, so the index constants double
 * as cursor positions; the _id column is never copied into an item.
 */
package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyItem;

import java.util.ArrayList;

public class StudyTable {

	/**
	 * Positions in COLUMNS and in every cursor returned by this class's queries.
	 */
	public static final int ID = 0;
	public static final int STUDY_ID = 1;
	public static final int TITLE = 2;
	public static final int FILE_TYPE = 3;
	public static final int FILE_PATH = 4;
	public static final int DURATION = 5;
	public static final int IMAGE_URL = 6;
	/**
	 * 表名
	 */
	static final String TABLE_NAME = "study_cache_table";

	/**
	 * 所有列
	 */
	static final String[] COLUMNS = new String[] { "_id", "study_id", "title",
		"file_type", "file_path", "duration", "image_url"};

	/**
	 * The column order here matches COLUMNS, and the AUTOINCREMENT on _id records its counter in
	 * sqlite_sequence.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ COLUMNS[0]
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMNS[1]
							+ " INTEGER, "
							+ COLUMNS[2]
									+ " VARCHAR,"
									+ COLUMNS[3]
											+ " INT,"
											+ COLUMNS[4]
													+ " VARCHAR,"
													+ COLUMNS[5]
															+ " VARCHAR,"
															+ COLUMNS[6]
																	+ " VARCHAR)";

	private SQLiteDatabase database;

	StudyTable(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 插入
	 */
	long insert(StudyItem tmpCouponBase) {
		// _id is left to SQLite; returns the new row id, or -1 if the insert fails.
		ContentValues values = new ContentValues();
		values.put(COLUMNS[STUDY_ID], tmpCouponBase.getId());
		values.put(COLUMNS[TITLE], tmpCouponBase.getTitle());
		values.put(COLUMNS[FILE_TYPE], tmpCouponBase.getFileType());
		values.put(COLUMNS[FILE_PATH], tmpCouponBase.getUrlPath());
		values.put(COLUMNS[DURATION], tmpCouponBase.getDuration());
		values.put(COLUMNS[IMAGE_URL], tmpCouponBase.getImageUrl());
		return this.database.insert(TABLE_NAME, null, values);
	}

	/**
	 * 是否存在
	 */
	boolean isExist(int tmpCouponId) {
		boolean isExist = false;
		String[] parms = new String[1];
		parms[0] = "" + tmpCouponId;
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		// Tests for at least one row with this study_id; StudyCache relies on it to skip
		// duplicates.
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, whereClause, parms,
				null, null, null);
		if (c.moveToNext()) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

	/**
	 * 删除
	 */
	int delete(int id) {
		String[] parms = new String[1];
		parms[0] = id + "";
		// Deletes every row with that study_id and returns the number removed.
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		return this.database.delete(TABLE_NAME, whereClause, parms);
	}

	/**
	 * 清空
	 */
	void clearAll() {
		this.database.execSQL("delete from " + TABLE_NAME);
		// Resets the AUTOINCREMENT counter so _id numbering restarts at 1 after clearing.
		this.database
		.execSQL("update sqlite_sequence SET seq = 0 where name = ?", new Object[] { TABLE_NAME });
	}

	int getMinDynamicId() {
		int id = 0;
		// Ascending order puts the smallest study_id first, read from column 1. Example: ids 3 and
		// 7 give 3; an empty table gives 0, as does a table whose smallest id is 0.
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, null, null, null,
				null, COLUMNS[STUDY_ID] + " ASC");
		if (c.moveToNext()) {
			id = c.getInt(1);
		}
		c.close();
		return id;
	}

	StudyItem queryById(String id) {
		String[] parms = new String[1];
		parms[0] = id + "";
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, whereClause, parms,
				null, null, null);
		// The object is created before the lookup and replaced with null when no row matches.
		StudyItem couponBase = new StudyItem();
		if (c.moveToNext()) {
			couponBase.setId(String.valueOf(c.getInt(STUDY_ID)));
			couponBase.setTitle(c.getString(TITLE));
			couponBase.setFileType(c.getInt(FILE_TYPE));
			couponBase.setUrlPath(c.getString(FILE_PATH));
			couponBase.setDuration(c.getString(DURATION));
			couponBase.setImageUrl(c.getString(IMAGE_URL));
		}else{
			couponBase = null;
		}
		c.close();
		return couponBase;
	}
	
	/**
	 * 查询列表
	 */
	ArrayList<StudyItem> query() {
		// No ORDER BY is given, so SQLite decides the list order; an empty table gives an empty
		// list, not null.
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, null, null, null,
				null, null);
		StudyItem couponBase = null;
		ArrayList<StudyItem> coupons = new ArrayList<StudyItem>();
		while (c.moveToNext()) {
			couponBase = new StudyItem();
			couponBase.setId(String.valueOf(c.getInt(STUDY_ID))); 
			couponBase.setTitle(c.getString(TITLE));
			couponBase.setFileType(c.getInt(FILE_TYPE));
			couponBase.setUrlPath(c.getString(FILE_PATH));
			couponBase.setDuration(c.getString(DURATION));
			couponBase.setImageUrl(c.getString(IMAGE_URL));
			coupons.add(couponBase);
		}
		c.close();
		return coupons;
	}
}
