/*
 * Chooses and persists the app's display language. The public setAppLanguage saves Auto, Chinese
 * or English under CurrentLanguage in the NorvetraLanguage preferences and pushes the matching
 * Locale into the context's Resources. initAppLanguage reads the saved choice, defaulting to Auto,
 * and reapplies it without saving.
 */
package com.norvetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {
	public static final String AUTO = "Auto";
	public static final String CHINESE = "Chinese";
	public static final String ENGLISH = "English";
	private String dbName = "NorvetraLanguage";

	/**
	 * A null context counts as Chinese; otherwise the configured locale's language code must end
	 * with zh.
	 */
	public static boolean isChinese(Context context){
		if(context == null){
			return true;
		}
		if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
			return true;
		}
		return false;
	}

	/**
	 * Only a saved English on a Chinese device, or a saved Chinese on a non-Chinese device,
	 * changes anything; Auto and matching choices leave the configuration alone.
	 */
	public void initAppLanguage(Context context) {
		String language = getAppLanguage(context);
		boolean isChinese = Helper.isChinese(context);
		if (isChinese && ENGLISH.equals(language)) {
			setAppLanguage(context, ENGLISH,false);
		} else if (!isChinese && CHINESE.equals(language)) {
			setAppLanguage(context, CHINESE,false);
		}
	}

	public void setAppLanguage(Context context, String language) {
		setAppLanguage(context, language, true);
	}

	private void setAppLanguage(Context context, String language, boolean save) {
		Resources resources = context.getResources();
		// 获取设置对象obj
		Configuration configuration = resources.getConfiguration();

		if (CHINESE.equals(language)) {
			// 简体中文
			configuration.locale = Locale.CHINESE;
			if (save) {
				saveAppLanguage(context, CHINESE);
			}
		} else if (ENGLISH.equals(language)) {
			configuration.locale = Locale.ENGLISH;
			if (save) {
				saveAppLanguage(context, ENGLISH);
			}
		} else {
			// Any other value, null included, is saved as Auto, and the locale follows
			// Helper.isChinese.
			if (save) {
				saveAppLanguage(context, AUTO);
			}
			configuration.locale = Helper.isChinese(context)?Locale.CHINESE:Locale.ENGLISH;
		}

		resources.updateConfiguration(configuration,
				resources.getDisplayMetrics());// 调用updateConfiguration使设置生效
	}

	public String getAppLanguage(Context context) {
		SharedPreferences pref = context.getSharedPreferences(dbName,0);
		return pref.getString("CurrentLanguage", AUTO);
	}	

	private void saveAppLanguage(Context context, String language) {
		SharedPreferences pref = context.getSharedPreferences(dbName,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("CurrentLanguage", language);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}
}
