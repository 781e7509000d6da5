/*
 * Stores per-person "last ID" markers in SharedPreferences, using one preferences file per person
 * named from a fixed prefix plus the person ID. String markers are keyed by an integer function
 * type, and a separate integer marker uses its own fixed key in the same file, so clearLastID
 * wipes both kinds together. When nothing is stored the readers fall back to "-1" or -1; with a
 * null Context the writers do nothing and the readers return "" or -1 instead.
 */
package com.norvetra.friendcircle.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvetra.util.Helper;

public class LastIDCache {
    private static final String DB_NAME = "DynamicParam";

    /**
     * 按FunType保存LastID
     */
    public static void saveLastIDByFunType(Context context, String personID, int funType, String lastID) {
        Helper.log("saveLastID:" + (context==null) + " personID:" + personID + " funType:" + funType + " lastID:" + lastID);
        if (context == null) {
            return;
        }
        // The file name is the prefix with the person ID appended, so each person's markers are
        // isolated from the others.
        SharedPreferences sp = context.getSharedPreferences(DB_NAME + personID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LastID_" + funType, lastID);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new value.
        editor.apply();
    }

    /**
     * 按FunType获取该FunType对应的LastID
     */
    public static String getLastByFunType(Context context, String personID, int funType) {
        if(context == null){
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(DB_NAME + personID, Context.MODE_PRIVATE);
        // The key is built the same way as in the saver, e.g. funType 3 reads "LastID_3"; a type
        // never saved yields "-1".
        return sp.getString("LastID_" + funType, "-1");
    }

    /**
     * 保存动态类型的LastID
     */
    public static void saveLastIDByDynamic(Context context, String personID, int lastID) {
        Helper.log("saveLastID:" + (context==null) + " personID:" + personID + " funType: lastID:" + lastID);
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(DB_NAME + personID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("LastID_DYNAMIC_4", lastID);
        editor.apply();
    }

    /**
     * 获取动态类型的LastID
     */
    public static int getLastByDynamic(Context context, String personID) {
        if(context == null){
            return -1;
        }
        SharedPreferences sp = context.getSharedPreferences(DB_NAME + personID, Context.MODE_PRIVATE);
        return sp.getInt("LastID_DYNAMIC_4", -1);
    }

    /**
     * Clears every last ID saved for the person.
     */
    public static void clearLastID(Context context, String personID) {
        // There is no null check here, so the caller must pass a non-null Context; clear() removes
        // every key in this person's file.
        SharedPreferences sp = context.getSharedPreferences(DB_NAME + personID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
