/*
 * Keeps one lazily built instance that holds the parsed emoji pages and the first context passed
 * in, plus a static map from bracketed keys to drawable ids filled during that parse. Formatting
 * finds bracketed tokens with a regex. It covers each token that resolves to a drawable with an
 * image span sized from the text size.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.norvetra.base.model.BaseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * * * * * * * * * * * * * * *
 * 表情工具类，单例模式
 * 可获取表情列表
 * 可格式化表情文本
 * 
 */
public class EmojiUtil {
	//删除表情按钮Key
	public static final String DEL_KEY = "[删除]";
	//使用正则表达式过滤表情
	public static final String REGULAR = "\\[[\u4e00-\u9fa5|A-Z|a-z]{1,8}\\]";
	/**
	 * 留存key、value<资源id图标>映射关系
	 */
	private static Map<String, Integer> sEmojisModifiedMap = new HashMap<String, Integer>();
	private static EmojiUtil mEmojiUtil;
	private BaseList<ArrayList<EmojiItem>> baseList;
	private Context context;
	
	private EmojiUtil(Context c){
		baseList = null;
		context = c;
		EmojiPullParser parser = new EmojiPullParser();
		// A null result from the parser makes getEmojiList return null.
		baseList = parser.faceParser(c);
	}
	
	public synchronized static EmojiUtil getInstance(Context c){
		// Only the first call builds the instance and runs the parse; later calls ignore their
		// context.
		if(mEmojiUtil == null){
			mEmojiUtil = new EmojiUtil(c);
		}
		return mEmojiUtil;
	}
	
	public ArrayList<ArrayList<EmojiItem>> getEmojiList(){
		return (baseList == null)? null : baseList.getList();
	}
	
	/**
	 * 设置输入版中的文本输入框的表情
	 * @param spannable		文本输入版中的文本
	 * @param textSize		字体字号
	 */
	public void formatEditView(Spannable spannable, float textSize) {
		if(TextUtils.isEmpty(spannable)) return;
	    formatTextSpannableEomji(spannable, textSize);
	}
	
	/**
	 * 设置一般文本中的表情
	 * @param text			文本
	 * @param textSize		字体字号
	 */
	public SpannableString formatTextEomji(String text, float textSize){
		if(TextUtils.isEmpty(text)) return new SpannableString("");
		SpannableString spannableString = new SpannableString(text);
		formatTextSpannableEomji(spannableString, textSize);
		return spannableString;
	}
	
	/**
	 * 在spannableString文本中设置表情
	 * @param spannableString
	 * @param textSize
	 */
	private void formatTextSpannableEomji(Spannable spannableString, float textSize){
		if(TextUtils.isEmpty(spannableString)) return ;
	    // Old image spans are removed first, so formatting the same editable after each edit does
	    // not stack spans.
	    EmojiconSpan spans[] = spannableString.getSpans(0, spannableString.length(), EmojiconSpan.class);
	    for(int i=0; i<spans.length; i++){
	    	spannableString.removeSpan(spans[i]);
	    }
	    
	    Pattern pattern = Pattern.compile(REGULAR, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(spannableString);
	    // The emoji is 1.3 times the text size, rounded to nearest. Example: textSize 40 gives
	    // (int)(52 + 0.5) = 52 pixels.
	    int emojiSize = (int) (1.3 * textSize + 0.5);
	    while (matcher.find()) {
	        String key = matcher.group();
	        //内置表情
		    int resId = getEmojiValue(key);
		    //扩展表情
		    if(resId == 0){
		    	resId = getFaceID(context, key);
		    }
	        if (resId > 0) {
	        	int start = matcher.start();
	            int end = start + key.length();
	            // The span is exclusive at both ends, so text typed right next to an emoji does
	            // not join its span.
	            spannableString.setSpan(new EmojiconSpan(context, resId, emojiSize, DynamicDrawableSpan.ALIGN_BASELINE, (int) textSize), matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	    }
	}
	
	/**
	 * 用资源图标替换文本中的自定义标记
	 * @param text		文本
	 * @param textSize	字体字号
	 * @param REGULAR	标记的正则表达式，如"\\[" 或 "\\#"
	 * @param resId		资源图标
	 */
	public SpannableString formatCustomText(String text, float textSize, String REGULAR, int resId){
		// Unlike formatTextEomji, empty text gives null here.
		if(TextUtils.isEmpty(text)) return null;
		SpannableString spannableString = new SpannableString(text);
		EmojiconSpan spans[] = spannableString.getSpans(0, spannableString.length(), EmojiconSpan.class);
	    for(int i=0; i<spans.length; i++){
	    	spannableString.removeSpan(spans[i]);
	    }
	    
	    Pattern pattern = Pattern.compile(REGULAR, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(spannableString);
	    int emojiSize = (int) (1.3 * textSize + 0.5);
	    while (matcher.find()) {
	        String text2 = matcher.group();
	        //扩展标记
	        if (resId > 0) {
	        	int start = matcher.start();
	            int end = start + text2.length();
	            spannableString.setSpan(new EmojiconSpan(context, resId, emojiSize, DynamicDrawableSpan.ALIGN_BASELINE, (int) textSize), matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	    }
	    return spannableString;
	}
	
	
	/**
	 * 获取表情
	 */
	public static int getEmojiValue(String key){
		if (sEmojisModifiedMap.containsKey(key)) {
			// Keys absent from the map give 0, which the formatter treats as not found.
			return sEmojisModifiedMap.get(key);
		} else {
			return 0;
		}
	}
	
	/**
	 * 加入表情
	 */
	public static void putEmoji(String key, Integer value) {
		sEmojisModifiedMap.put(key, value);
	}
	
	
	/**
	 * 动态获取资源ID
	 * @param key		key用户自定义的带特殊标记的字符
	 */
	public static int getFaceID(Context context, String key){
		if(TextUtils.isEmpty(key))
			return 0;
		// getIdentifier returns 0 when no drawable of that name exists in this package.
		return context.getResources().getIdentifier(key, 
				"drawable", context.getPackageName());
	}
}
