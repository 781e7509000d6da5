/*
 * Reads and writes app display settings (logo image path, app title, invite text and invite link)
 * plus arbitrary string and boolean keys, all in one private SharedPreferences file named by
 * SHARE_USER. Each getter opens that file and returns the stored value or a fallback. Each setter
 * writes one key and commits it with apply(), so the methods share no object and need no call
 * order. getAppLogoPath instead copies the launcher icon into a temporary image file and returns
 * that file's path.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvetra.util.Helper;

import omrecorder.R;

public class AppConfigUtil {
	public static final String LOGO_PATH = "pridaza_logo_imagepath";
	public static final String LOGO_TITLE = "pridaza_logo_title";
	public static final String INVITE_DESC = "pridaza_invite_desc";
	public static final String INVITE_URL = "pridaza_logo_invite_url";

	/**
	 * Name of the preference file every method here opens; values already saved stay under this
	 * name, so changing it makes them unreachable.
	 */
	public static final String SHARE_USER = "pridaza_share_info";

	public static void saveLogoImage(Context context, String path) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putString(LOGO_PATH, path);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a getter called right after sees the new value.
		edit.apply();
	}

	public static String getLogoImage(Context context) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		return shared.getString(LOGO_PATH, "");
	}

	public static String getAppName(Context context) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		// When no title has been saved, falls back to the app_name string resource rather than an
		// empty string.
		return shared.getString(LOGO_TITLE, context.getString(R.string.app_name));
	}

	public static void saveAppName(Context context, String name) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putString(LOGO_TITLE, name);
		edit.apply();
	}

	public static String getInviteDesc(Context context) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		return shared.getString(INVITE_DESC, "");
	}

	public static void saveInviteDesc(Context context, String name) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putString(INVITE_DESC, name);
		edit.apply();
	}

	public static String getInviteUrl(Context context) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		return shared.getString(INVITE_URL, "");
	}

	public static void saveInviteUrl(Context context, String name) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putString(INVITE_URL, name);
		edit.apply();
	}

	public static void setKey(Context context, String key, String value) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putString(key, value);
		edit.apply();
	}

	public static String getKey(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		return shared.getString(key, "");
	}

	/**
	 * Shares its key space with the String setKey; reading a key through the getter of the other
	 * type makes SharedPreferences throw ClassCastException.
	 */
	public static void setKey(Context context, String key, boolean value) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	public static boolean getKey(Context context, String key, boolean defaultvalue) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_USER,
				Context.MODE_PRIVATE);
		return shared.getBoolean(key, defaultvalue);
	}

	public static String getAppLogoPath(Context context) {
		String fileName = Helper.getTempImagePath();
		Bitmap bp = BitmapFactory.decodeResource(context.getResources(),
				com.pridaza.chs.R.mipmap.ic_launcher);
		// The bitmap is recycled whether or not saving worked, and a failed save returns an empty
		// string instead of the path.
		boolean save = Helper.savePic(bp, fileName);
		if(null != bp) {
			bp.recycle();
		}
		if(!save)
			return "";

		return fileName;
	}
}
