/*
 * Gives callers one entry point to the login database: the constructor opens a writable database
 * through UserDatabaseHelper and hands it to a UserTable, and each method forwards to that table.
 * saveUser first clears the last-login flag on every stored user, so only the rows written by that
 * call can carry it.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

public class LoginCache {

    private static final String databaseName = "LoginInfo";

    private UserDatabaseHelper databaseHelper;

    private SQLiteDatabase database;

    private UserTable userTable;

    public LoginCache(Context context) {
        databaseHelper = new UserDatabaseHelper(context, databaseName);
        database = databaseHelper.getWritableDatabase();
        userTable = new UserTable(database);
    }

    public void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    public void saveUser(UserInfo userInfo) {
        // Must run before the update or insert; in the other order it would also clear the flag
        // just written for this user.
        userTable.resetLoginState();
        if (userTable.isExist(userInfo.getUserName())) {
            userTable.update(userInfo);
        }
        else {
            userTable.insert(userInfo);
        }
    }

    public void deleteUser(UserInfo userInfo) {
        userTable.delete(userInfo);
    }

    public UserInfo getLastLoginUser() {
        return userTable.queryLastLoginUser();
    }

    public UserInfo getLoginUser(String userName) {
        return userTable.query(userName);
    }

    public ArrayList<UserInfo> getAll() {
        return userTable.queryAll();
    }
}
