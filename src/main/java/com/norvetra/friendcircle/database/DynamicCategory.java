/*
 * Keeps a link table pairing a text class id with an integer dynamic id, and offers insert, an
 * existence check, delete by dynamic id and re-keying of a dynamic id. Every method works on a
 * SQLiteDatabase the caller opens and owns. CategoryEntry's table and column names are also used
 * by DynamicTable's join query.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DynamicCategory {
	
	/**
	 * Package-visible so that DynamicTable.queryDynamicListOfClassId can name this table and its
	 * columns in raw SQL.
	 */
	class CategoryEntry implements BaseColumns {
		static final String  TABLE_NAME = "dynamic_category_table";
	    static final String _ID = "_id";
		static final String CLASS_ID="class_id";
		static final String DYNAMIC_ID="dynamic_id";
	}
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
            + CategoryEntry.TABLE_NAME
            + " ("
            + CategoryEntry._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CategoryEntry.CLASS_ID
            + " VARCHAR,"
    		+ CategoryEntry.DYNAMIC_ID
    		+ " INTEGER"
            + ");";
	
	private static String[] COLUMNS={CategoryEntry._ID,CategoryEntry.CLASS_ID,CategoryEntry.DYNAMIC_ID};

	/**
	 * Adds a row without checking for an existing pair, so calling it twice with the same
	 * arguments stores two links. Returns the new row id, or -1 when SQLite reports an error.
	 */
	long insert(SQLiteDatabase db, String classId, int dynamicId) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.put(CategoryEntry.CLASS_ID, classId);
		values.put(CategoryEntry.DYNAMIC_ID, dynamicId);
		id = db.insert(CategoryEntry.TABLE_NAME, null, values);
		return id;
	}
	boolean isExist( SQLiteDatabase db, String classId, int dynamicId) {
		boolean isExist=false;
		String where=CategoryEntry.CLASS_ID+"=? and "+CategoryEntry.DYNAMIC_ID+"=?";
		String[] selectionArgs={classId,String.valueOf(dynamicId)};
		Cursor c= db.query(CategoryEntry.TABLE_NAME, COLUMNS, where, selectionArgs , null, null, null);
		// Any matching row sets the flag. dynamic_id has INTEGER affinity, so the text argument
		// "7" still matches a stored 7.
		while(c.moveToNext()){
			isExist=true;
		}
		c.close();
		return isExist;
	}
	/**
	 * Removes the dynamic's links to every class and returns how many rows were deleted.
	 */
	int delete( SQLiteDatabase db,int dynamicId) {
		String where=CategoryEntry.DYNAMIC_ID+"=?";
		String[] selectionArgs={String.valueOf(dynamicId)};
		 return db.delete(CategoryEntry.TABLE_NAME, where, selectionArgs);
	}
	/**
	 * Moves every class link of oldDynamicId to newDynamicId and returns the number of rows
	 * changed.
	 */
	int updateID(SQLiteDatabase db, int oldDynamicId, int newDynamicId) {
		String where=CategoryEntry.DYNAMIC_ID+"=?";
		String[] whereArgs={String.valueOf(oldDynamicId)};
		ContentValues values = new ContentValues();
		values.put(CategoryEntry.DYNAMIC_ID, newDynamicId);
		return db.update(CategoryEntry.TABLE_NAME, values, where, whereArgs);
	}
}
