/*
 * Stores dynamic records in friend_circle_table and rebuilds them as DynamicItem objects. The sign
 * of dynamic_id splits the rows: queryUnSendDynamic reads ids below zero in ascending id order,
 * while the paged queryDynamicList variants and the class join read ids above zero, newest
 * create_time first. updateID moves a row between these sets by rewriting its id together with the
 * share fields. getDynamic maps a row by position, so every query must return the columns in
 * COLUMNS order.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.util.Helper;

import java.util.ArrayList;

public class DynamicTable {

	private static final String TABLE_NAME = "friend_circle_table";
	/**
	 * Each constant is both an index into COLUMNS and the cursor position getDynamic reads, since
	 * every query projects COLUMNS, or the table's *, in that order.
	 */
	private static final int _ID = 0;
	private static final int DYNAMIC_ID = 1;
	private static final int USER_ID = 2;
	private static final int CONTENT = 3;
	private static final int VOICE_URL = 4;
	private static final int VOICE_DURATION = 5;
	private static final int CREATE_LOCATION = 6;
	private static final int CREATE_TIME = 7;
	private static final int VISIBLE_RANGE = 8;
	private static final int TYPE = 9;

	private static final int SHARE_URL = 10;
	private static final int SHARE_TITLE = 11;

	private static final String[] COLUMNS = { "_id", "dynamic_id", "user_id",
			"_content", "voice_url", "voice_duration", "create_location",
			"create_time", "visible_range", "dynamic_type", "share_url", "share_title" };

	/**
	 * The column order here matches COLUMNS, which the join's TABLE_NAME.* depends on. dynamic_id
	 * has INTEGER affinity, so bound text such as "0" is compared numerically in the < and >
	 * filters.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "(" + COLUMNS[_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMNS[DYNAMIC_ID] + " INTEGER," + COLUMNS[USER_ID]
			+ " INTEGER," + COLUMNS[CONTENT] + " VARCHAR,"
			+ COLUMNS[VOICE_URL] + " VARCHAR," + COLUMNS[VOICE_DURATION]
			+ " VARCHAR," + COLUMNS[CREATE_LOCATION] + " VARCHAR,"
			+ COLUMNS[CREATE_TIME] + " VARCHAR," + COLUMNS[VISIBLE_RANGE]
			+ " VARCHAR, " + COLUMNS[TYPE] + " INTEGER," + COLUMNS[SHARE_URL]
					+ " VARCHAR," + COLUMNS[SHARE_TITLE] + " VARCHAR);";

	public static final String ADD_COLUMN_SHARE_TITLE_SQL = "ALTER  TABLE  "
			+ TABLE_NAME + "  ADD COLUMN  " + COLUMNS[SHARE_TITLE] + " VARCHAR";

	/**
	 * No uniqueness check is made; isExsit lets a caller test first. Returns the new row id, or -1
	 * on error.
	 */
	long insert(SQLiteDatabase db, DynamicItem dynamic) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], dynamic.getDynamicID());
		values.put(COLUMNS[USER_ID], dynamic.getUserID());
		values.put(COLUMNS[CONTENT], dynamic.getContent());
		values.put(COLUMNS[VOICE_URL], dynamic.getVoiceURL());
		values.put(COLUMNS[VOICE_DURATION], dynamic.getVoiceDuration());
		values.put(COLUMNS[CREATE_LOCATION], dynamic.getCreateLocation());
		values.put(COLUMNS[CREATE_TIME], dynamic.getCreateTime());
		values.put(COLUMNS[VISIBLE_RANGE], dynamic.getVisibleRange());
		values.put(COLUMNS[TYPE], dynamic.getType());

		values.put(COLUMNS[SHARE_URL], dynamic.getShareUrl());
		values.put(COLUMNS[SHARE_TITLE], dynamic.getShareTitle());
		id = db.insert(TABLE_NAME, null, values);
		return id;
	}

	/**
	 * Deletes only rows in this table. Images, videos and class links keyed by the same id live in
	 * their own tables, each with its own delete method.
	 */
	int delete(SQLiteDatabase db, int dynamicID) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicID + "" };
		return db.delete(TABLE_NAME, where, whereArgs);
	}

	/**
	 * Rewrites the id and both share fields of every row holding oldDynamicID. A null shareUrl or
	 * shareTitle stores NULL. Returns the number of rows changed.
	 */
	int updateID(SQLiteDatabase db, int oldDynamicID, int newDynamicID,
			String shareUrl, String shareTitle) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { oldDynamicID + "" };
		ContentValues values = new ContentValues();
		values.put(COLUMNS[DYNAMIC_ID], newDynamicID);

		values.put(COLUMNS[SHARE_URL], shareUrl);
		values.put(COLUMNS[SHARE_TITLE], shareTitle);

		return db.update(TABLE_NAME, values, where, whereArgs);
	}

	boolean isExsit(SQLiteDatabase db, int dynamicID) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicID + "" };
		boolean isExist = false;
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				null);
		while (c.moveToNext()) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

	/**
	 * If several rows share the id, the loop keeps the last one read. Returns null when no row
	 * matches.
	 */
	DynamicItem queryDynamic(SQLiteDatabase db, int dynamicID) {
		String where = COLUMNS[DYNAMIC_ID] + "=?";
		String[] whereArgs = { dynamicID + "" };
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				null);
		DynamicItem dynamic = null;
		while (c.moveToNext()) {
			dynamic = getDynamic(c);
		}
		c.close();
		return dynamic;
	}

	/**
	 * Ascending order on negative ids puts the most negative first: ids -1, -3 and -2 come back as
	 * -3, -2, -1.
	 */
	ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase db) {
		String where = COLUMNS[DYNAMIC_ID] + "<?";
		String[] whereArgs = { "0" };
		String orderBy = COLUMNS[DYNAMIC_ID] + " ASC ";// 从小到大排序
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				orderBy);
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		while (c.moveToNext()) {
			list.add(getDynamic(c));
		}
		c.close();
		return list;
	}

	/**
	 * Same selection as the method above, narrowed to rows whose create_location text equals
	 * locationid.
	 */
	ArrayList<DynamicItem> queryUnSendDynamic(SQLiteDatabase db, int locationid) {
            
            
                // create_location must equal the id exactly, so locationid 1 does not match "12" or "21".
                String where = COLUMNS[DYNAMIC_ID] + "<?" + " and " + COLUMNS[CREATE_LOCATION] + " = ?";
		String[] whereArgs = { "0", String.valueOf(locationid) };
		String orderBy = COLUMNS[DYNAMIC_ID] + " ASC ";// 从小到大排序
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				orderBy);
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		while (c.moveToNext()) {
			list.add(getDynamic(c));
		}
		c.close();
		return list;
	}
	
	/**
	 * page is 1-based: page 3 with pageSize 10 gives " limit 10 offset 20". An id of exactly 0
	 * matches neither this > filter nor the < filter of queryUnSendDynamic.
	 */
	ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase db, int page,
			int pageSize) {
		
		//首先，过滤掉要发送的动态，即过滤掉负数
		String where = COLUMNS[DYNAMIC_ID] + ">?";
		String[] whereArgs = { "0" };
		String limit = " limit " + pageSize + " offset " + (page - 1)
				* pageSize;
		// The limit clause is carried in the orderBy string because this query overload has no
		// limit argument; SQLite places it after ORDER BY. create_time is VARCHAR, so DESC orders
		// by text, and "9" sorts ahead of "10".
		String orderBy = COLUMNS[CREATE_TIME] + " DESC " + limit;
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				orderBy);
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		while (c.moveToNext()) {
			list.add(getDynamic(c));
		}
		c.close();
		return list;
	}
	ArrayList<DynamicItem> queryDynamicList(SQLiteDatabase db, int userId,int page,
			int pageSize) {
		String limit = " limit " + pageSize + " offset " + (page - 1)
				* pageSize;
		String orderBy = COLUMNS[CREATE_TIME] + " DESC " + limit;
		String where=COLUMNS[USER_ID] + "=?";
                where+= " and "+COLUMNS[DYNAMIC_ID] + ">?";
		// The argument order follows the placeholders: the user id first, then the "0" bound to
		// dynamic_id >?.
		String[] whereArgs={String.valueOf(userId),"0"};
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				orderBy);
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		while (c.moveToNext()) {
			list.add(getDynamic(c));
		}
		c.close();
		return list;
	}

	/**
	 * 获取最小的动态ID
	 * 
	 * @param db
	 * @return
	 */
	int getMinDynamicId(SQLiteDatabase db) {
		String where = null;
		String[] whereArgs = null;
		// Sorts the whole table by dynamic_id and reads only the first row, so negative ids come
		// first. Ids {-2, 5} give -2, ids {3, 5} give 3, and an empty table gives 0.
		Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				COLUMNS[DYNAMIC_ID] + " ASC");
		int id = 0;
		while (c.moveToNext()) {
			id = c.getInt(DYNAMIC_ID);
			break;
		}
		c.close();
		return id;
	}

	/**
	 * Reads by fixed position, so the cursor must hold all twelve columns in COLUMNS order.
	 */
	private DynamicItem getDynamic(Cursor c) {
		DynamicItem dynamic = new DynamicItem();
		dynamic.setDynamicID(c.getInt(DYNAMIC_ID));
		dynamic.setUserID(c.getInt(USER_ID));
		dynamic.setContent(c.getString(CONTENT));
		dynamic.setVoiceURL(c.getString(VOICE_URL));
		dynamic.setVoiceDuration(c.getString(VOICE_DURATION));
		dynamic.setCreateLocation(c.getString(CREATE_LOCATION));
		dynamic.setCreateTime(c.getString(CREATE_TIME));
		dynamic.setVisibleRange(c.getString(VISIBLE_RANGE));
		dynamic.setType(c.getInt(TYPE));

		dynamic.setShareUrl(c.getString(SHARE_URL));
		dynamic.setShareTitle(c.getString(SHARE_TITLE));

		return dynamic;
	}
	ArrayList<DynamicItem> queryDynamicListOfClassId(SQLiteDatabase db,String classId ,int page,
			int pageSize) {
		//limit
		String limit = " limit " + pageSize + " offset " + (page - 1)
				* pageSize;
		// Implicit join of dynamics with category links. Selecting only TABLE_NAME.* keeps column
		// positions aligned with getDynamic. A dynamic linked to the class by two rows is returned
		// twice.
		String sqlStr="SELECT "+TABLE_NAME+".* FROM "+TABLE_NAME+", "+DynamicCategory.CategoryEntry.TABLE_NAME;
		sqlStr+=" WHERE ";
		sqlStr+=DynamicCategory.CategoryEntry.TABLE_NAME+"."+DynamicCategory.CategoryEntry.DYNAMIC_ID+" = "+TABLE_NAME+"."+COLUMNS[DYNAMIC_ID]+" and " ;
		sqlStr+=DynamicCategory.CategoryEntry.TABLE_NAME+"."+DynamicCategory.CategoryEntry.CLASS_ID+" = ? and " ;
                sqlStr+=TABLE_NAME+"."+COLUMNS[DYNAMIC_ID]+ " >? ";
		sqlStr+=" ORDER BY ";
		sqlStr+=COLUMNS[CREATE_TIME] + " DESC " + limit;
		// Logs the SQL with its ? placeholders; the bound class id is not included.
		Helper.log("sqlStr:"+sqlStr);
		Cursor c = db.rawQuery(sqlStr, new String[]{classId,"0"});
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		while (c.moveToNext()) {
			list.add(getDynamic(c));
		}
		c.close();
		return list;
	}
}
