/*
 * Creates the user table from UserTable.CREATE_SQL when the database file is first created.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    private static final int CURRENT_VERSION = 1;

    @SuppressWarnings("deprecation")
    public UserDatabaseHelper(Context context, String databaseName) {
        // The file name is built from the given name, so LoginCache's "LoginInfo" opens
        // LoginInfo_.db.
        super(context, databaseName + "_" + ".db", null, CURRENT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(UserTable.CREATE_SQL);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
