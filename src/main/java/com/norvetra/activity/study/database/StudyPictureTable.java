/*
 * Maps StudyPictureItem objects to rows of one SQLite table and back, for StudyPictureCache, which
 * owns the connection. Every read asks for the full COLUMNS list, so cursor positions equal the
 * index constants whatever order the columns have in the stored table. Rows are matched by
 * study_id except in queryByIdBookID, which matches res_id; insert leaves share_url null until
 * updateCacheBookId sets it together with res_id.
 */
package com.norvetra.activity.study.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyPictureItem;

import java.util.ArrayList;

public class StudyPictureTable {

	/**
	 * These index both COLUMNS and cursor positions; CREATE_TIME points at the time_id column.
	 */
	public static final int ID = 0;
	public static final int STUDY_ID = 1;
	public static final int TITLE = 2;
	public static final int FILE_TYPE = 3;
	public static final int FILE_PATH = 4;
	public static final int DURATION = 5;
	public static final int IMAGE_URL = 6;
	public static final int RES_ID = 7;
	public static final int CREATE_TIME = 8;
	public static final int SHARE_URL = 9;
	/**
	 * 表名
	 */
	static final String TABLE_NAME = "study_picture_cache_table";

	/**
	 * 所有列
	 */
	static final String[] COLUMNS = new String[] { "_id", "study_id", "title",
			"file_type", "file_path", "duration", "image_url", "res_id", "time_id", "share_url"};

	/**
	 * share_url is declared before time_id here, so a freshly created table stores them in the
	 * reverse order from COLUMNS; reads are unaffected because they project COLUMNS explicitly.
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
																	+ " VARCHAR,"
																	+ COLUMNS[7]
																			+ " INTEGER,"
																			+ COLUMNS[9]
																					+ " VARCHAR,"
																					+ COLUMNS[8]
																							+ " VARCHAR)";

	/**
	 * Adds share_url to a table created without it; SQLite rejects the statement if the column
	 * already exists.
	 */
	public static final String ADD_SHARE_URL_COLUMN_SQL = "ALTER  TABLE  "
			+ TABLE_NAME + "  ADD COLUMN  " + COLUMNS[9] + " VARCHAR";

	private SQLiteDatabase database;

	StudyPictureTable(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 插入
	 */
	long insert(StudyPictureItem tmpCouponBase) {
		// Neither _id, which AUTOINCREMENT assigns, nor share_url is written; the result is the
		// new row id, or -1 on failure.
		ContentValues values = new ContentValues();
		values.put(COLUMNS[STUDY_ID], tmpCouponBase.getId());
		values.put(COLUMNS[TITLE], tmpCouponBase.getTitle());
		values.put(COLUMNS[FILE_TYPE], tmpCouponBase.getFileType());
		values.put(COLUMNS[FILE_PATH], tmpCouponBase.getUrlPath());
		values.put(COLUMNS[DURATION], tmpCouponBase.getDuration());
		values.put(COLUMNS[IMAGE_URL], tmpCouponBase.getImageUrl());
		values.put(COLUMNS[RES_ID], tmpCouponBase.getResId());
		values.put(COLUMNS[CREATE_TIME], tmpCouponBase.getTime());
		return this.database.insert(TABLE_NAME, null, values);
	}

	long updateCacheBookId(int cacheBookId, int resId, String shareUrl) {
		String[] parms = new String[1];
		parms[0] = cacheBookId + "";
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		// Updates every row with the matching study_id and returns how many changed, 0 when none
		// match.
		ContentValues values = new ContentValues();
		values.put("res_id", Integer.valueOf(resId));
		values.put("share_url", shareUrl);
		return this.database.update(TABLE_NAME, values, whereClause, parms);
	}

	String queryShareUrlById(int id) {
		String[] parms = new String[1];
		parms[0] = id + "";
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, whereClause, parms, null, null, null);
		String shareUrl = null;
		// Only the first matching row is read; the result is null both when no row matches and
		// when its share_url was never set.
		if (c.moveToNext()) {

			shareUrl = c.getString(SHARE_URL);

		}
		c.close();
		return shareUrl;
	}

	/**
	 * 是否存在
	 */
	boolean isExist(int tmpCouponId) {
		boolean isExist = false;
		String[] parms = new String[1];
		parms[0] = "" + tmpCouponId;
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, whereClause, parms, null, null, null);
		// Any matching row counts; the full column set is fetched only to test whether a row
		// exists.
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
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		// Removes all rows sharing that study_id and returns their count.
		return this.database.delete(TABLE_NAME, whereClause, parms);
	}

	/**
	 * 清空
	 */
	void clearAll() {
		this.database.execSQL("delete from " + TABLE_NAME);
		// AUTOINCREMENT keeps the last _id in sqlite_sequence; resetting it gives the next insert
		// after clearing _id 1 again.
		this.database.execSQL("update sqlite_sequence SET seq = 0 where name = ?", new Object[] { TABLE_NAME });
	}

	int getMinDynamicId() {
		int id = 0;
		// Sorting ascending puts the smallest study_id first, and column 1 is STUDY_ID. Example:
		// rows -2 and 5 give -2; an empty table gives 0.
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMNS[STUDY_ID] + " ASC");
		if (c.moveToNext()) {
			id = c.getInt(1);
		}
		c.close();
		return id;
	}

	StudyPictureItem queryByIdBookID(String id) {
		String[] parms = new String[1];
		parms[0] = id + "";
		// Matches on res_id, the value updateCacheBookId writes, rather than on study_id; only the
		// first match is mapped.
		String whereClause = COLUMNS[RES_ID] + "=?";
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, whereClause, parms, null, null, null);
		StudyPictureItem couponBase = new StudyPictureItem();
		if (c.moveToNext()) {
			couponBase.setId(String.valueOf(c.getInt(STUDY_ID)));
			couponBase.setTitle(c.getString(TITLE));
			couponBase.setFileType(c.getInt(FILE_TYPE));
			couponBase.setUrlPath(c.getString(FILE_PATH));
			couponBase.setDuration(c.getString(DURATION));
			couponBase.setImageUrl(c.getString(IMAGE_URL));
			couponBase.setResId(c.getInt(RES_ID));
			couponBase.setTime(c.getString(CREATE_TIME));
		} else {
			// The placeholder object is dropped, so callers get null when nothing matches.
			couponBase = null;
		}
		c.close();
		return couponBase;
	}

	StudyPictureItem queryById(String id) {
		String[] parms = new String[1];
		parms[0] = id + "";
		String whereClause = COLUMNS[STUDY_ID] + "=?";
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, whereClause, parms, null, null, null);
		StudyPictureItem couponBase = new StudyPictureItem();
		if (c.moveToNext()) {
			couponBase.setId(String.valueOf(c.getInt(STUDY_ID)));
			couponBase.setTitle(c.getString(TITLE));
			couponBase.setFileType(c.getInt(FILE_TYPE));
			couponBase.setUrlPath(c.getString(FILE_PATH));
			couponBase.setDuration(c.getString(DURATION));
			couponBase.setImageUrl(c.getString(IMAGE_URL));
			couponBase.setResId(c.getInt(RES_ID));
			couponBase.setTime(c.getString(CREATE_TIME));
		} else {
			couponBase = null;
		}
		c.close();
		return couponBase;
	}

	/**
	 * 查询列表（按时间倒序）
	 */
	ArrayList<StudyPictureItem> query() {
		// time_id has text affinity, so ordering compares strings; numeric values of equal length
		// still come out largest first.
		Cursor c = this.database.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMNS[CREATE_TIME] + " DESC ");
		StudyPictureItem couponBase = null;
		ArrayList<StudyPictureItem> coupons = new ArrayList<StudyPictureItem>();
		while (c.moveToNext()) {

			couponBase = new StudyPictureItem();
			// share_url is not mapped into the item; read it with queryShareUrlById.
			couponBase.setId(String.valueOf(c.getInt(STUDY_ID)));
			couponBase.setTitle(c.getString(TITLE));
			couponBase.setFileType(c.getInt(FILE_TYPE));
			couponBase.setUrlPath(c.getString(FILE_PATH));
			couponBase.setDuration(c.getString(DURATION));
			couponBase.setImageUrl(c.getString(IMAGE_URL));
			couponBase.setResId(c.getInt(RES_ID));
			couponBase.setTime(c.getString(CREATE_TIME));
			coupons.add(couponBase);

		}
		c.close();
		return coupons;
	}
}
