/*
 * Caches study items for one user in a SQLite database named by that user, through a StudyTable on
 * a writable connection opened in the constructor. The other methods forward to that table and
 * belong between construction and close.
 */
package com.norvetra.activity.study.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

public class StudyCache {

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private StudyTable studyTable;

	public StudyCache(Context context, String userName) { 
		this.databaseHelper = new DatabaseHelper(context, userName);
		this.database = databaseHelper.getWritableDatabase();
		this.studyTable = new StudyTable(this.database);
	}

	public void close(){
		if(databaseHelper != null){
			databaseHelper.close();
		}
	}

	/**
	 * 插入（已存在则跳过）
	 */
	public void insert(StudyItem couponBase) {
		// Both the check and the insert key on study_id, so re-inserting an id keeps the first
		// row's data.
		if (!this.studyTable.isExist(Integer.valueOf(couponBase.getId()))) {
			this.studyTable.insert(couponBase);
		}
	}

	/**
	 * 删除
	 */
	public void delete(StudyItem couponBase) {
		this.studyTable.delete(Integer.valueOf(couponBase.getId()));
	}

	public void clearAll() {
		this.studyTable.clearAll();
	}
	
	public StudyItem getStudyItem(String id) {
		return this.studyTable.queryById(id);
	}
	
	/**
	 * 取最小的 dynamic id
	 */
	public int getMinDynamicId() {
		// Returns the smallest stored study_id as is, or 0 for an empty table.
		return this.studyTable.getMinDynamicId();
	}

	/**
	 * 查询列表
	 */
	public ArrayList<StudyItem> query() {
		return this.studyTable.query();
	}
}
