/*
 * Stores the push alias and tag string in a SharedPreferences file named by PUSH_STORE. saveAlias
 * writes both keys and cancel removes both, each committing in the background with apply().
 */
package com.norvetra.service;

import android.content.Context;
import android.content.SharedPreferences;

public class PushStore {
    private static String PUSH_STORE = "PushStore";
    private static final String PUSH_ALIAS = "push_alias";
    private static final String PUSH_TAG = "push_tag";

    public static void saveAlias(Context context, String alias, String tags) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_STORE, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(PUSH_ALIAS, alias);
        edit.putString(PUSH_TAG, tags);
        edit.apply();
    }

    /**
     * This is an instance method, unlike saveAlias, so callers need a PushStore object.
     */
    public void cancel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(PUSH_ALIAS);
        edit.remove(PUSH_TAG);
        edit.apply();
    }
}
