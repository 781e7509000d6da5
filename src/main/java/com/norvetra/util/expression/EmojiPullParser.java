/*
 * Reads expression.xml from assets with a pull parser and builds pages of emoji items. Each item
 * gets a bracketed key and a drawable id looked up by file name. While parsing, it also fills the
 * static key-to-id map in EmojiUtil that text formatting uses. Any exception, including one caused
 * by elements out of order, makes the whole result null.
 */
package com.norvetra.util.expression;

import android.content.Context;

import com.norvetra.base.model.BaseList;
import com.norvetra.util.Helper;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * * * * * * * * * * * * * * *
 * 查看assets/expression.xml文件
 * 1、解析xml文件，构造数据格式
 * 
 */
public class EmojiPullParser {
	private String TAG = "FacePullParser";
	private boolean IS_DEBUG = false;
	
	/**解析:来源assets/expression.xml**/
	public BaseList<ArrayList<EmojiItem>> faceParser(Context context){
		BaseList<ArrayList<EmojiItem>> listContainer = null;
		ArrayList<ArrayList<EmojiItem>> dataList = null;
		InputStream assets = null;
		try{
			assets = context.getResources().getAssets().open("expression.xml");
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(assets, "UTF-8");
			int event = pullParser.getEventType();
			ArrayList<EmojiItem> list = null;
			EmojiItem item = null;
			while(event != XmlPullParser.END_DOCUMENT){
				String nodeName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG: 
					// The root element starts a fresh result, so page elements must appear inside
					// it; otherwise dataList is still null.
					if ("emoticons".equals(nodeName)) { //若匹配，初始实例
						dataList = new ArrayList<ArrayList<EmojiItem>>();
						listContainer = new BaseList<ArrayList<EmojiItem>>();
						listContainer.setList(dataList);
					}
					else if ("page".equals(nodeName)) { //页
						printLog(TAG, "page", IS_DEBUG);
						list = new ArrayList<EmojiItem>();
						dataList.add(list);
					}
					else if("emoticon".equals(nodeName)){ //单个表情节点
						printLog(TAG, "emoticon", IS_DEBUG);
						item = new EmojiItem();
						list.add(item);
					}
					else if("name".equals(nodeName)){ //键值前缀
						// Example: a name of smile becomes the key [smile], the form that the
						// formatting regex matches.
						String key = "[" + pullParser.nextText() + "]";
						item.setKey(key);
						printLog(TAG, "name:" + item.getKey(), IS_DEBUG);
					}
					else if("file".equals(nodeName)){
						// Every ".png" is removed before the lookup. When no drawable has that
						// name, getFaceID gives 0, and that 0 is stored like any other id.
						String fileName = pullParser.nextText().replace(".png", "");
						//资源ID
						int value = EmojiUtil.getFaceID(context, fileName);
						item.setValue(value);
						// This uses the key already set, so name must come before file within an
						// emoticon.
						EmojiUtil.putEmoji(item.getKey(), item.getValue());
						printLog(TAG, "file:"+fileName, IS_DEBUG);
					}
					
					break;
				case XmlPullParser.END_TAG: //结束
					if ("page".equals(nodeName)) {
						printLog(TAG, "/page", IS_DEBUG);
					}
					else if("emoticon".equals(nodeName)){
						printLog(TAG, "/emoticon", IS_DEBUG);
					}
					else if("name".equals(nodeName)){
						printLog(TAG, "/name", IS_DEBUG);
					}
					else if("file".equals(nodeName)){
						printLog(TAG, "/file", IS_DEBUG);
					}
					break;
				}
				event = pullParser.next();
			}
		}catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if (assets != null) {
				try {
					assets.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return listContainer;
	}
	
	private void printLog(String tag, String info, boolean debug){
		if(debug) Helper.log(tag, info);
	}
}
