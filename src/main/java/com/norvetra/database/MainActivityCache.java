/*
 * Caches the lists shown on the main screens as JSON strings in a SharedPreferences file named
 * after the user, so each account keeps its own copies. Every save serializes the list with Gson,
 * and every getter deserializes it with a matching TypeToken. A getter returns a new empty list
 * when its key is absent or when reading or parsing throws. Save methods return without writing
 * for a null or empty list, so an earlier cache is never replaced by an empty one. The jx and me
 * pages each have an old and a new key, and the two keys hold different JSON shapes.
 */
package com.norvetra.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvetra.activity.home.HomeItem;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.chat.model.LinkGroupItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivityCache {
	/**
	 * 
	 * 属性说明：
	 * 作用：第一页的缓存
	 * 
	 * json 格式改变时，换一个 key（xxx_new），并清掉旧 key 下的数据
	 * 
	 */
	private static final String HOME_PAGE="home_page";
	private static final String STUDY_CACHE="study_cache";
	
	/**
	 * Holds nested JxItem lists, while JX_CACHE holds TableLineItem lists; each key is read only
	 * with its own type token.
	 */
	private static final String JX_CACHE_OLD="jx_cache";
	private static final String JX_CACHE="jx_cache_new";
	
	private static final String ME_CACHE_OLD="more_cache";
	private static final String ME_CACHE="more_cache_new";
	
	private static final String CHAT_CACHE="chat_cache";
	
	//首页
	public static void saveHomeLocal(Context mContext, String username, ArrayList<HomeItem> list){
		if (list==null||list.size()==0){
			return;
		}
		String json  = new Gson().toJson(list);
		// Each username maps to a separate preferences file: user "u1" writes into the file "u1",
		// so accounts on one device do not see each other's cache.
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(HOME_PAGE, json);
		// commit writes synchronously and reports success, unlike the apply used by the other save
		// methods, which writes in the background.
		editor.commit();
	}

	/**
	 * The username must be the same string passed to the matching save call, because it names the
	 * preferences file read here.
	 */
	public static ArrayList<HomeItem> getHomeList(Context mContext,String username){
		
		try{
			SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json  = preferences.getString(HOME_PAGE, "");
			if (TextUtils.isEmpty(json)){
				return new ArrayList<HomeItem>();
			}else{
				Gson gson = new Gson();
				Type stepsType = new TypeToken<ArrayList<HomeItem>>(){}.getType();
				return gson.fromJson(json, stepsType);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<HomeItem>();
		}
	}
	//图书   "study_cache"
	public static void saveStudyLocal(Context mContext, String username, ArrayList<StudyItem> list){
		if (list==null||list.size()==0){
			return;
		}

		String json  = new Gson().toJson(list);
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(STUDY_CACHE, json);
		editor.apply();
	}

	public static ArrayList<StudyItem> getStudylList(Context mContext, String username){
		try{
			SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json  = preferences.getString(STUDY_CACHE, "");
			if (TextUtils.isEmpty(json)){
				return new ArrayList<StudyItem>();
			}else{
				Gson gson = new Gson();
				Type stepsType = new TypeToken<ArrayList<StudyItem>>(){}.getType();
				return gson.fromJson(json, stepsType);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<StudyItem>();
		}
	}

	/*json 格式改变，清掉老数据，用新的 key*/
	public static void saveJXLocal(Context mContext,String username,List<TableLineItem> list){
		if (list==null||list.size()==0){
			return;
		}
		String json  = new Gson().toJson(list);
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(JX_CACHE_OLD);//老数据缓存
		editor.putString(JX_CACHE, json);
		editor.apply();
	}
	public static List<TableLineItem> getJXList(Context mContext, String username){
		try{
			SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json  = preferences.getString(JX_CACHE, "");
			if (TextUtils.isEmpty(json)){
				return new ArrayList<TableLineItem>();
			}else{
				Gson gson = new Gson();
				Type stepsType = new TypeToken<List<TableLineItem>>(){}.getType();
				return gson.fromJson(json, stepsType);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<TableLineItem>();
		}
	}

	/**
	 * Serves the nested JxItem format and leaves the new jx key untouched.
	 */
	public static void saveJXLocalOld(Context mContext,String username,ArrayList<ArrayList<JxItem>> list){
		if (list==null||list.size()==0){
			return;
		}
		String json  = new Gson().toJson(list);
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(JX_CACHE_OLD);//老数据缓存
		editor.putString(JX_CACHE_OLD, json);
		editor.apply();
	}

	/**
	 * Reads the nested format written by saveJXLocalOld. saveJXLocal deletes this key, so after
	 * one new-format save this returns an empty list.
	 */
	public static ArrayList<ArrayList<JxItem>> getJXListOld(Context mContext, String username){
		try{
			SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json  = preferences.getString(JX_CACHE_OLD, "");
			if (TextUtils.isEmpty(json)){
				return new ArrayList<ArrayList<JxItem>>();
			}else{
				Gson gson = new Gson();
				Type stepsType = new TypeToken<ArrayList<ArrayList<JxItem>>>(){}.getType();
				return gson.fromJson(json, stepsType);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<ArrayList<JxItem>>();
		}
	}

	/**
	 * Overloaded with the nested-list saveMeLocal below, and the argument's declared type picks
	 * the key. A List<TableLineItem> goes to the new key; an ArrayList<ArrayList<JxItem>> goes to
	 * the old one.
	 */
	public static void saveMeLocal(Context mContext,String username,List<TableLineItem> list){
		if (list==null||list.size()==0){
			return;
		}
		String json  = new Gson().toJson(list);
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Both me keys are cleared before the write, so old nested data does not survive a
		// new-format save.
		editor.remove(ME_CACHE_OLD);
		editor.remove(ME_CACHE);
		editor.putString(ME_CACHE, json);
		editor.apply();
	}
	public static List<TableLineItem> getMeList(Context mContext, String username){
		try{
			SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json  = preferences.getString(ME_CACHE, "");
			if (TextUtils.isEmpty(json)){
				return new ArrayList<TableLineItem>();
			}else{
				Gson gson = new Gson();
				Type stepsType = new TypeToken<List<TableLineItem>>(){}.getType();
				return gson.fromJson(json, stepsType);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<TableLineItem>();
		}
	}

	//读取以前老用户数据
	public static ArrayList<ArrayList<JxItem>> getMeListOld(Context mContext, String username){
		try{
			SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json  = preferences.getString(ME_CACHE_OLD, "");
			if (TextUtils.isEmpty(json)){
				return new ArrayList<ArrayList<JxItem>>();
			}else{
				Gson gson = new Gson();
				Type stepsType = new TypeToken<ArrayList<ArrayList<JxItem>>>(){}.getType();
				return gson.fromJson(json, stepsType);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<ArrayList<JxItem>>();
		}
	}

	/**
	 * Writes only the old me key and leaves the new key as it is, so getMeList keeps returning
	 * whatever the last new-format save stored.
	 */
	public static void saveMeLocal(Context mContext,String username,ArrayList<ArrayList<JxItem>> list){
		if (list==null||list.size()==0){
			return;
		}
		String json  = new Gson().toJson(list);
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(ME_CACHE_OLD);
		editor.putString(ME_CACHE_OLD, json);
		editor.apply();
	}

	//消息缓存
	public static void saveChatLocal(Context mContext, String username, ArrayList<LinkGroupItem> list){
		if (list==null||list.size()==0){
			return;
		}
		String json  = new Gson().toJson(list);
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CHAT_CACHE, json);
		editor.apply();
	}
	public static ArrayList<LinkGroupItem> getChatList(Context mContext, String username){
		
		try{
			SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
			String json  = preferences.getString(CHAT_CACHE, "");
			if (TextUtils.isEmpty(json)){
				return new ArrayList<LinkGroupItem>();
			}else{
				Gson gson = new Gson();
				Type stepsType = new TypeToken<ArrayList<LinkGroupItem>>(){}.getType();
				return gson.fromJson(json, stepsType);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<LinkGroupItem>();
		}
	}

	/**
	 * Removes the home, study, new jx and chat keys in one synchronous commit. The me keys and the
	 * old jx key are not touched, so getMeList, getMeListOld and getJXListOld can still return
	 * data afterwards.
	 */
	public static void clearAllCache(Context mContext, String username) {
		SharedPreferences preferences = mContext.getSharedPreferences(username, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.remove(HOME_PAGE);
		editor.remove(STUDY_CACHE);
		editor.remove(JX_CACHE);
		editor.remove(CHAT_CACHE);

		editor.commit();
	}
}
