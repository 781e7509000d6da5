/*
 * Creates and migrates the per-user SQLite database that holds the class-circle posts, comments,
 * media, chat, link and study tables. SQLiteOpenHelper calls onCreate when the file does not exist
 * yet, and onUpgrade when the stored schema version is lower than CURRENT_VERSION. Both build
 * their statements from the CREATE_SQL and column constants of the table classes.
 */
package com.norvetra.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetra.activity.study.database.StudyPictureTable;
import com.norvetra.activity.study.database.StudyTable;
import com.norvetra.chat.database.ChatTable;
import com.norvetra.chat.database.LinkTable;
import com.norvetra.friendcircle.database.DynamicImageTable;
import com.norvetra.friendcircle.database.DynamicTable;
import com.norvetra.friendcircle.database.DynamicVideoTable;
import com.norvetra.util.Helper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int CURRENT_VERSION = 4;
	private static final int OLD_VERSION_1 = 1;  // 老版本
	private static final int OLD_VERSION_2 = 2;  // 老版本

	public DatabaseHelper(Context context,String str) {
		// Each distinct str gets its own file: str "42" opens "yzlt_42_norvetra.db". Raising
		// CURRENT_VERSION is what sends existing files through onUpgrade.
		super(context, "yzlt_" + str + "_norvetra.db", null, CURRENT_VERSION);
        
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Helper.log("onCreate");
		// If any statement throws, the statements after it are skipped and the error is printed
		// rather than rethrown.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS friend_table (user_id INTEGER,nick_name VARCHAR,head_url VARCHAR);");
			
			// 班级圈动态
			db.execSQL(DynamicTable.CREATE_SQL);
			
			//班级圈评论
			db.execSQL("CREATE TABLE IF NOT EXISTS comment_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,dynamic_id INTEGER,"
					+ "comment_id INTEGER,user_id INTEGER,_content VARCHAR,"
					+ "voice_url VARCHAR,voice_duration VARCHAR,create_time VARCHAR,"
					+ "comment_type INTEGER);");
			
			//班级圈视频
			db.execSQL(DynamicVideoTable.CREATE_SQL);
			//班级圈图片
			db.execSQL(DynamicImageTable.CREATE_SQL);
			
			//动态归属班级表
			db.execSQL("CREATE TABLE IF NOT EXISTS dynamic_category_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,class_id VARCHAR," +
					"dynamic_id INTEGER);");
			
			//聊天数据
			db.execSQL(ChatTable.CREATE_SQL);
			
			//友链
			db.execSQL(LinkTable.CREATE_SQL);
			
			//学习   主表
			db.execSQL(StudyTable.CREATE_SQL);

			//图书馆图片  StudyTable的子表
			db.execSQL(StudyPictureTable.CREATE_SQL);

			} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Helper.log("onUpgrade oldVersion:" + oldVersion + ", " +newVersion);
		// Statements run here only for the exact pairs 1→4 and 2→4; any other pair, such as 3→4,
		// changes nothing.
		if(1 == oldVersion && 4 == newVersion) {
		     db.execSQL(StudyPictureTable.CREATE_SQL);
		     db.execSQL(ChatTable.ADD_BOOK_ID_COLUMN_SQL);
		}

		if(2 == oldVersion && 4 == newVersion) {
			db.execSQL(StudyPictureTable.ADD_SHARE_URL_COLUMN_SQL);
			db.execSQL(ChatTable.ADD_BOOK_ID_COLUMN_SQL);
		}
	}
}
