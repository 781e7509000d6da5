/*
 * Stores class-circle comments in comment_table and reads them back as DynamicComment objects.
 * Every query passes COLUMNS as its projection, so the int constants double as cursor column
 * indexes, and getComment uses them to turn one row into a comment. Methods take an open
 * SQLiteDatabase from the caller, and each query method closes its cursor before returning.
 */
package com.norvetra.friendcircle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;

import java.util.ArrayList;

/**
 * 班级圈评论表 comment_table (created in DatabaseHelper). The reply fields and the head image are
 * not stored.
 */
public class CommentTable {
    private static final String TABLE_NAME = "comment_table";
    /**
     * Each index is the position of its name in COLUMNS, which queries pass as the projection.
     */
    private static final int _ID = 0;
    private static final int DYNAMIC_ID = 1;
    private static final int COMMENT_ID = 2;
    private static final int USER_ID = 3;
    private static final int CONTENT = 4;
    private static final int VOICE_URL = 5;
    private static final int VOICE_DURATION = 6;
    private static final int CREATE_TIME = 7;
    private static final int COMMENT_TYPE = 8;

    private static final String[] COLUMNS = { "_id", "dynamic_id", "comment_id", "user_id",
            "_content", "voice_url", "voice_duration", "create_time", "comment_type" };

    /**
     * True when at least one row has this comment id. The full projection is read only to test
     * whether the cursor has a first row.
     */
    boolean isExist(SQLiteDatabase db, int commentId) {
        String where = COLUMNS[COMMENT_ID] + "=?";
        String[] whereArgs = { String.valueOf(commentId) };
        Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, null);
        boolean isExist = c.moveToFirst();
        c.close();
        return isExist;
    }

    int deleteComment(SQLiteDatabase db, int commentId) {
        String where = COLUMNS[COMMENT_ID] + "=?";
        String[] whereArgs = { String.valueOf(commentId) };
        // Returns the number of rows removed, which is 0 when no row matched.
        return db.delete(TABLE_NAME, where, whereArgs);
    }

    /**
     * 该用户是否已经赞过这条动态
     */
    boolean isPraise(SQLiteDatabase db, int dynamicId, int userId) {
        // All three conditions must hold, so a text or voice comment by the same user on the same
        // trend does not count as a praise.
        String where = COLUMNS[DYNAMIC_ID] + "=? AND " + COLUMNS[USER_ID] + "=? AND "
                + COLUMNS[COMMENT_TYPE] + "=?";
        String[] whereArgs = { String.valueOf(dynamicId), String.valueOf(userId),
                String.valueOf(CommentType.PRAISE.type) };
        Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, null);
        boolean isPraise = c.moveToFirst();
        c.close();
        return isPraise;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    long insertComment(SQLiteDatabase db, int dynamicId, DynamicComment comment) {
        // Writes no nickname, head image or reply fields, and does not look for an existing row
        // with the same comment id; isExist is the separate check.
        ContentValues values = new ContentValues();
        values.put(COLUMNS[DYNAMIC_ID], dynamicId);
        values.put(COLUMNS[COMMENT_ID], comment.getCommentID());
        values.put(COLUMNS[USER_ID], comment.getUserID());
        values.put(COLUMNS[CONTENT], comment.getContent());
        values.put(COLUMNS[VOICE_URL], comment.getVoiceURL());
        values.put(COLUMNS[VOICE_DURATION], comment.getVoiceDuration());
        values.put(COLUMNS[CREATE_TIME], comment.getCreateTime());
        values.put(COLUMNS[COMMENT_TYPE], comment.getType());
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * 动态的全部评论, oldest first (by comment id, as the server sorts them).
     */
    ArrayList<DynamicComment> queryComments(SQLiteDatabase db, int dynamicId) {
        String where = COLUMNS[DYNAMIC_ID] + "=?";
        String[] whereArgs = { String.valueOf(dynamicId) };
        // Sorting on comment_id ascending puts comment 15 before 21 regardless of insert order. An
        // unknown trend gives an empty list, never null.
        Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
                COLUMNS[COMMENT_ID] + " ASC");
        ArrayList<DynamicComment> list = new ArrayList<DynamicComment>();
        while (c.moveToNext()) {
            list.add(getComment(c));
        }
        c.close();
        return list;
    }

    int deleteByDynamicId(SQLiteDatabase db, String dynamicId) {
        String where = COLUMNS[DYNAMIC_ID] + "=?";
        // Takes the trend id as a string, unlike the int ids the other methods bind; either way it
        // is bound as a text argument.
        String[] whereArgs = { dynamicId };
        return db.delete(TABLE_NAME, where, whereArgs);
    }

    /**
     * Returns null when no row has this comment id.
     */
    DynamicComment queryComment(SQLiteDatabase db, int commentId) {
        String where = COLUMNS[COMMENT_ID] + "=?";
        String[] whereArgs = { String.valueOf(commentId) };
        Cursor c = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, null);
        DynamicComment comment = null;
        // Reads only the first match; if several rows share the comment id, the others are
        // ignored.
        if (c.moveToFirst()) {
            comment = getComment(c);
        }
        c.close();
        return comment;
    }

    /**
     * Fills only the stored fields, so nickname, head image and reply fields stay null or 0. A
     * replyUserId of 0 is what DynamicComment treats as not a reply.
     */
    private DynamicComment getComment(Cursor c) {
        DynamicComment comment = new DynamicComment();
        comment.setDynamicID(c.getInt(DYNAMIC_ID));
        comment.setCommentID(c.getInt(COMMENT_ID));
        comment.setUserID(c.getInt(USER_ID));
        comment.setContent(c.getString(CONTENT));
        comment.setVoiceURL(c.getString(VOICE_URL));
        // voice_duration is read back as a string, matching the String field it was written from.
        comment.setVoiceDuration(c.getString(VOICE_DURATION));
        comment.setCreateTime(c.getString(CREATE_TIME));
        comment.setType(c.getInt(COMMENT_TYPE));
        return comment;
    }
}
