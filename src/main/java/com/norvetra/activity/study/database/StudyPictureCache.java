/*
 * Caches picture study items in a separate database whose name is the given name prefixed with
 * PictureCache_, through a StudyPictureTable on a writable connection opened in the constructor.
 * Rows are keyed by study_id; a share URL and resource id are attached later with
 * updateCacheBookId and read back with queryShareUrlById. Calls belong between construction and
 * close.
 */
package com.norvetra.activity.study.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.database.DatabaseHelper;

import java.util.ArrayList;

public class StudyPictureCache {

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private StudyPictureTable studyTable;

	public StudyPictureCache(Context context, String name) {
		this.databaseHelper = new DatabaseHelper(context, "PictureCache_" + name);
		this.database = databaseHelper.getWritableDatabase();
		this.studyTable = new StudyPictureTable(this.database);
	}

	public void close(){
		if(databaseHelper != null){
			databaseHelper.close();
		}
	}

	/**
	 * 插入（已存在则跳过）
	 */
	public void insert(StudyPictureItem couponBase) {
		// Skipping existing ids means a re-insert does not clear a share URL already set on that
		// row.
		if (!this.studyTable.isExist(Integer.valueOf(couponBase.getId()))) {
			this.studyTable.insert(couponBase);
		}
	}

	public void updateCacheBookId(int studyId, int resId, String shareUrl) {
		this.studyTable.updateCacheBookId(studyId, resId, shareUrl);
	}

	public String queryShareUrlById(int studyId) {
		return this.studyTable.queryShareUrlById(studyId);
	}

	/**
	 * 删除
	 */
	public void delete(StudyPictureItem couponBase) {
		this.studyTable.delete(Integer.valueOf(couponBase.getId()));
	}

	public void clearAll() {
		this.studyTable.clearAll();
	}
	
	public StudyPictureItem getStudyItemBybookID(String id) {
		return this.studyTable.queryByIdBookID(id);
	}
	
	public StudyPictureItem getStudyItem(String id) {
		return this.studyTable.queryById(id);
	}
	
	/**
	 * 取下一个可用的负数 dynamic id（最小值减一，最大为 -1）
	 */
	public int getMinDynamicId() {
		// Example: a smallest stored id of -3 gives -4; a smallest id of 5, or 0 from an empty
		// table, gives -1.
		int tmp =  this.studyTable.getMinDynamicId();
		if(tmp <= -1){
			tmp--;
		}else{
			tmp = -1;
		}
		return tmp;
	}

	/**
	 * 查询列表
	 */
	public ArrayList<StudyPictureItem> query() {
		return this.studyTable.query();
	}
}
