/*
 * Maps UserInfo objects to rows of the login_user SQLite table and back. Writes go through
 * getValuesByUserInfo, which turns the object into column values. Reads go through
 * getUserByCursor, which rebuilds a UserInfo from the current cursor row. Rows are matched by
 * user_name rather than by the _id key, and the last_login column holds 1 or 0. The database comes
 * from the caller and is never opened or closed here, while each query closes its own cursor.
 */
package com.norvetra.login.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

public class UserTable {
    /**
     * Table and column names kept in one place; _ID is declared again with the same "_id" value
     * BaseColumns uses.
     */
    private class UserEntry implements BaseColumns {
        static final String TABLE_NAME = "login_user";

        static final String _ID = "_id";

        static final String USER_NAME = "user_name";

        static final String PASSWORD = "password";

        static final String NICK_NAME = "nick_name";

        static final String AVATAR = "avatar";

        static final String LAST_LOGIN = "last_login";

        static final String USER_ID = "user_id";
        
        static final String CLASS_ID = "class_id";
        
        static final String FRIEND_CIRCLE_LAST_ID = "friend_circle_lastid";

        static final String FRIEND_CIRCLE_FIRST_ID = "friend_circle_firstid";
        
        static final String FRIEND_BIRTHDAY = "_birthday";
        
        static final String FRIEND_TAG = "_user_tag";
        
        static final String USERTYPE = "usertype";
        
        static final String SHOW_PICTRUE = "show_picture";
        
        static final String RECORD_TIME = "max_record_time";
        
        static final String MOBILE = "mobil";
    }

    public static final String ADD_BIRTHDAY_COLUMN_SQL = "ALTER  TABLE  "+UserEntry.TABLE_NAME+" ADD COLUMN  "+UserEntry.FRIEND_BIRTHDAY+" VARCHAR";

    /**
     * There is no UNIQUE constraint on user_name, so uniqueness depends on callers checking
     * isExist before insert, as LoginCache.saveUser does.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + UserEntry.TABLE_NAME
            + " (" + UserEntry._ID
            + "  INTEGER PRIMARY KEY AUTOINCREMENT," + UserEntry.USER_NAME + " VARCHAR,"
            + UserEntry.PASSWORD + " VARCHAR," + UserEntry.NICK_NAME + " VARCHAR,"
            + UserEntry.AVATAR + " VARCHAR," + UserEntry.LAST_LOGIN + " INTEGER,"
            + UserEntry.USER_ID + " VARCHAR,"
            + UserEntry.CLASS_ID + " VARCHAR,"
            + UserEntry.FRIEND_CIRCLE_LAST_ID + " INTEGER,"
            + UserEntry.FRIEND_BIRTHDAY + " VARCHAR,"
            + UserEntry.FRIEND_TAG + " VARCHAR,"
            + UserEntry.FRIEND_CIRCLE_FIRST_ID + " INTEGER,"
            + UserEntry.USERTYPE + " INTEGER,"
            + UserEntry.SHOW_PICTRUE + " INTEGER,"
            + UserEntry.RECORD_TIME + " INTEGER,"
            + UserEntry.MOBILE + " VARCHAR);";

    /**
     * Sets friend_circle_lastid to 0 on every row, since the statement has no WHERE clause.
     */
    static final String UPDATE_LAST_ID = "UPDATE "
            + UserEntry.TABLE_NAME + " SET "+ UserEntry.FRIEND_CIRCLE_LAST_ID + "=0";

    /**
     * Projection for every query; getUserByCursor looks columns up by name, so each column it
     * reads must be listed here or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private String[] COLUMNS = new String[] {
            UserEntry._ID, UserEntry.USER_NAME, UserEntry.PASSWORD, UserEntry.NICK_NAME,
            UserEntry.AVATAR, UserEntry.LAST_LOGIN, UserEntry.USER_ID, UserEntry.CLASS_ID,
            UserEntry.FRIEND_CIRCLE_LAST_ID, UserEntry.FRIEND_BIRTHDAY, UserEntry.FRIEND_TAG,
            UserEntry.FRIEND_CIRCLE_FIRST_ID,UserEntry.USERTYPE, UserEntry.SHOW_PICTRUE,
            UserEntry.RECORD_TIME, UserEntry.MOBILE
    };

    private SQLiteDatabase database;

    UserTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    long insert(UserInfo userInfo) {
        ContentValues values = getValuesByUserInfo(userInfo);
        return database.insert(UserEntry.TABLE_NAME, null, values);
    }

    /**
     * Removes every row with this user name and returns how many were removed.
     */
    long delete(UserInfo userInfo) {
        String[] valueSet = new String[] {
                userInfo.getUserName()
        };
        return database.delete(UserEntry.TABLE_NAME, UserEntry.USER_NAME + "=?", valueSet);
    }

    long deleteAll() {
        return database.delete(UserEntry.TABLE_NAME, null, null);
    }

    long update(UserInfo userInfo) {
        ContentValues values = getValuesByUserInfo(userInfo);
        String[] valueSet = new String[] {
                userInfo.getUserName()
        };

        // The values also set user_name, but to the same name used in the WHERE clause, so the key
        // is unchanged; returns the count of changed rows.
        return database.update(UserEntry.TABLE_NAME, values, UserEntry.USER_NAME + "=?", valueSet);
    }

    /**
     * No WHERE clause: clears last_login on all rows and returns the number of rows touched.
     */
    long resetLoginState() {
        ContentValues values = new ContentValues();
        values.put(UserEntry.LAST_LOGIN, 0);
        return database.update(UserEntry.TABLE_NAME, values, null, null);
    }

    boolean isExist(String userName) {
        String[] valueSet = new String[] {
                userName
        };
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, UserEntry.USER_NAME + "=?",
                valueSet, null, null, null);

        boolean exist = false;
        // True as soon as one matching row exists; the row's columns are not read.
        if (cursor.moveToNext()) {
            exist = true;
        }
        cursor.close();

        return exist;
    }

    UserInfo queryLastLoginUser() {
        // The string "1" is bound as a parameter, and SQLite compares it numerically against the
        // INTEGER column, so rows whose last_login is 1 match.
        String[] valueSet = new String[] {
                "1"
        };
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, UserEntry.LAST_LOGIN + "=?",
                valueSet, null, null, null);

        UserInfo userInfo = null;
        // Takes the first matching row and stops; yields null when no row is flagged.
        while (cursor.moveToNext()) {
            userInfo = getUserByCursor(cursor);
            break;
        }
        cursor.close();
        return userInfo;
    }

    ArrayList<UserInfo> queryAll() {
        // Returns an empty list, not null, when the table has no rows.
        ArrayList<UserInfo> result = new ArrayList<UserInfo>();
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getUserByCursor(cursor));
        }
        cursor.close();
        return result;
    }

    UserInfo query(String userName) {
        String[] valueSet = new String[] {
                userName
        };
        Cursor cursor = database.query(UserEntry.TABLE_NAME, COLUMNS, UserEntry.USER_NAME + "=?",
                valueSet, null, null, null);

        UserInfo userInfo = null;
        // Keeps overwriting, so if several rows share the name the last one the cursor returns
        // wins; null when none match.
        while (cursor.moveToNext()) {
            userInfo = getUserByCursor(cursor);
        }
        cursor.close();
        return userInfo;
    }

    private ContentValues getValuesByUserInfo(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put(UserEntry.USER_NAME, userInfo.getUserName());
        values.put(UserEntry.PASSWORD, userInfo.getPassword());
        values.put(UserEntry.NICK_NAME, userInfo.getNickName());
        values.put(UserEntry.AVATAR, userInfo.getAvatar());
        // Booleans are stored as integers, true as 1 and false as 0, matching the == 1 checks in
        // getUserByCursor.
        values.put(UserEntry.LAST_LOGIN, userInfo.isLastLogin() ? 1 : 0);
        values.put(UserEntry.USER_ID, userInfo.getUserId());
        values.put(UserEntry.CLASS_ID, userInfo.getClassInfo());
        values.put(UserEntry.FRIEND_CIRCLE_LAST_ID, userInfo.getLastId());
        values.put(UserEntry.FRIEND_CIRCLE_FIRST_ID, userInfo.getFirstId());
        values.put(UserEntry.FRIEND_BIRTHDAY, userInfo.getBrithday());
        values.put(UserEntry.FRIEND_TAG, userInfo.getKey());
        values.put(UserEntry.USERTYPE, userInfo.getPersonType());
        values.put(UserEntry.SHOW_PICTRUE, userInfo.showPicture() ? 1 : 0);
        values.put(UserEntry.RECORD_TIME, userInfo.getRecordMaxTime());
        values.put(UserEntry.MOBILE, userInfo.getMobile());

        return values;
    }

    /**
     * Reads only the cursor's current row; callers move the cursor before calling.
     */
    private UserInfo getUserByCursor(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserName(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.USER_NAME)));
        userInfo.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.PASSWORD)));
        userInfo.setNickName(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.NICK_NAME)));
        userInfo.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.AVATAR)));
        // Any stored value other than 1, including 0, reads back as false.
        userInfo.setLastLogin(cursor.getInt(cursor
                .getColumnIndexOrThrow(UserEntry.LAST_LOGIN)) == 1);
        userInfo.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.USER_ID)));
        userInfo.setClassInfo(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.CLASS_ID)));
        userInfo.setLastId(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_CIRCLE_LAST_ID)));
        userInfo.setFirstId(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_CIRCLE_FIRST_ID)));
        userInfo.setBrithday(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_BIRTHDAY)));
        userInfo.setKey(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_TAG)));
        userInfo.setPersonType(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.USERTYPE)));
        userInfo.setShowPicture((cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.SHOW_PICTRUE)) == 1));
        userInfo.setRecordMaxTime(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.RECORD_TIME)));
        userInfo.setMobile(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.MOBILE)));

        return userInfo;
    }
}
