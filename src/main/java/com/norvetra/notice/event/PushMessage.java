/*
 * Holds one push notification: a function id, title and content set at construction, plus optional
 * routing fields that setExtra parses from a JSON string. The JSON keys are lower-cased first, so
 * "TabId", "TABID" and "tabid" all match.
 */
package com.norvetra.notice.event;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
	private int functionID;
	private int tabID;
	private String lastID;
	private String webpage;
	private String title;
	private String content;
	private String userID;

	public PushMessage(int functionID,String title,String content)
	{
		this.functionID=functionID;
		this.title=title;
		this.content=content;
	}
	public boolean setExtra(String extra)
	{
		// Missing fields fall back to defaults: tabID -1, webpage and userID empty, and lastID the
		// string "-1". If parsing fails, false is returned and every extra field keeps its
		// previous value.
		try {
			// Keys are lower-cased after parsing; values keep their original case.
			JSONObject jsonObject=lowerCaseKeys(new JSONObject(extra));
			tabID=jsonObject.optInt("tabid",-1);
			webpage=jsonObject.optString("webpage","");
			lastID=jsonObject.optString("lastid","-1");
			userID=jsonObject.optString("userid","");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}
	public static JSONObject lowerCaseKeys(JSONObject source) throws JSONException {
		JSONObject result=new JSONObject();
		Iterator<String> keys=source.keys();
		while(keys.hasNext()){
			String key=keys.next();
			// Lower-casing uses the default locale. If two keys differ only by case, whichever is
			// iterated last overwrites the other.
			result.put(key.toLowerCase(Locale.getDefault()),source.get(key));
		}
		return result;
	}
	public int getFunctionID() {
		return functionID;
	}

	public int getTabID() {
		return tabID;
	}

	public String getWebpage() {
		return webpage;
	}

	public String getLastID() {
		return lastID;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
	public String getUserID() {
		return userID;
	}

}
