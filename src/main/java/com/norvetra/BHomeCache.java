package com.norvetra;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvetra.activity.home.adapter.HomePageModel;

import java.lang.reflect.Type;

public class BHomeCache {

    public static final String HOME_PAGE = "B_HOME_PAGE";

  /**
   * 存储首页数据
   */
  public static void saveHomeLocal(Context context, String key, HomePageModel homeList) {

    // A null model returns early and leaves any earlier cached JSON in place.
    if (homeList == null)
      return;

    Gson gson = new Gson();
    String jsonCategory = gson.toJson(homeList);
    // The key names the preferences file, so each key keeps one home page snapshot under
    // HOME_PAGE.
    SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = sp.edit();
    ed.putString(HOME_PAGE, jsonCategory);
    ed.commit();
  }

  /**
   * 获取首页数据
   *
   */
  public static HomePageModel getHomeList(Context context, String key) {
    try {
      SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
      String json = sp.getString(HOME_PAGE, "");

      // Callers must handle null: it means nothing is cached or the stored JSON failed to parse.
      if (TextUtils.isEmpty(json))
        return null;

      Gson gson = new Gson();
      Type type = new TypeToken<HomePageModel>() {
      }.getType();

      return gson.fromJson(json, type);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
