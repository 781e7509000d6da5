/*
 * Converts JSON responses for the study list, friend-circle feed, posts and album into model
 * objects, and checks a parsed result for the UI. Public parsers read ResultCode. On 1 they walk
 * Result through private helpers for messages, posts, comments and images, and on 0 they keep
 * ErrorInfo. Exceptions are caught and turned into a null result. baseModel reports a null result
 * with a generic server-error toast and a code-0 result with the server's message.
 */
package com.norvetra.http;

import android.content.Context;
import android.widget.Toast;

import com.norvetra.activity.more.favorite.AlbumItem;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemModel;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicMessage;
import com.norvetra.friendcircle.model.DynamicModel;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.pridaza.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJSON {

	/**
	 * Returns true for any model whose code is not 0, so codes other than 1 also pass. A null
	 * context returns false before any toast, since a toast needs a context.
	 */
	public static boolean baseModel(Context context, BaseModel baseModel) {
		if (context == null) {
			return false;
		}
		if (baseModel == null) {
			Toast.makeText(context, context.getString(R.string.network_server_error), Toast.LENGTH_SHORT).show();
			return false;
		} else if (baseModel.getCode() == 0) {
			Toast.makeText(context, baseModel.getErrorInfo(), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 验证返回数据基本类
	 */
	public static BaseModel baseValidate(JSONObject obj) {
		// Every code is stored and only 0 adds ErrorInfo; a null obj throws inside the try and
		// gives null.
		BaseModel data = new BaseModel();
		try {
			int code = obj.optInt("ResultCode");
			data.setCode(code);
			if (code == 0) {
				data.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析学习列表
	 */
	public static StudyItemModel parseStudyList(JSONObject obj) {
		try {
			StudyItemModel data = new StudyItemModel();
			int code = obj.optInt("ResultCode");
			// The code is stored only for 1, so for 0 and other codes the model keeps the code it
			// was created with.
			if (code == 1) {
				data.setCode(code);
				JSONObject resultJSON = obj.optJSONObject("Result");
				// These are integer flags, and a missing key reads as 0.
				int allowAddHomework = resultJSON.optInt("allowaddhomework");
				int allowDownload = resultJSON.optInt("allowdownload");
				int allowShowBook = resultJSON.optInt("allowshowmybook");
				data.setHomeworkType(allowAddHomework);
				data.setAllowDownload(allowDownload);
				data.setAllowShowBook(allowShowBook);
				// studylist is required: a missing array throws on length() and the method returns
				// null.
				JSONArray studyListArray = resultJSON.optJSONArray("studylist");
				ArrayList<StudyItem> list = new ArrayList<StudyItem>();
				JSONObject studyJSON = null;
				StudyItem item = null;
				for (int i = 0; i < studyListArray.length(); i++) {
					item = new StudyItem();
					studyJSON = studyListArray.getJSONObject(i);
					item.setId(studyJSON.optString("Id"));
					item.setImageUrl(studyJSON.optString("ImgUrl"));
					item.setVideoUrl(studyJSON.optString("Url"));
					item.setTitle(studyJSON.optString("Title"));
					// Only the value 1 hides the title bar; 0, a missing key or any other number
					// shows it.
					item.setHideTitleBar(studyJSON.optInt("HideTitleBar") == 1);
					item.setDuration(studyJSON.optString("Duration"));
					item.setFileType(studyJSON.optInt("Type"));
					item.setUrlPath(studyJSON.optString("DownLoadUrl"));
					item.setNewCount(studyJSON.optInt("IsNew"));
					// Desc and Time fall back to empty strings when absent.
					item.setDesc(studyJSON.optString("Desc",""));
					item.setCreateTime(studyJSON.optString("Time",""));
					list.add(item);
				}
				data.setList(list);
			} else if (code == 0) {
				data.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 解析好友圈数据
	 */
	public static DynamicModel parseFriendCircleModel(JSONObject obj) {
		// The model is built inside the try, so an error anywhere gives null, never a partial
		// feed.
		try {
		DynamicModel data = new DynamicModel();
		int code = obj.optInt("ResultCode");
		data.setCode(code);
		if (code == 1) {
			JSONObject resultJSON = obj.optJSONObject("Result");
			int lastID = resultJSON.optInt("LastId");
			data.setLastID(lastID);
			String cover = resultJSON.optString("CoverUrl");
			data.setCoverUrl(cover);
			// parseAlbumMessage accepts a missing array and gives an empty list. parseComment and
			// the two deletion loops below need their arrays present; if any is missing, the whole
			// feed parses to null.
			ArrayList<DynamicMessage> messages = parseAlbumMessage(resultJSON.optJSONArray("NewMessage"));
			data.setMessages(messages);
			JSONArray array = resultJSON.optJSONArray("AddTrends");
			if (array != null) {
				ArrayList<DynamicItem> dynamics = parseDynamic(array);
				data.setGroupDynamics(dynamics);
			}
			ArrayList<DynamicComment> comments = parseComment(resultJSON.optJSONArray("AddComment"));
			data.setAddComments(comments);

			// Deleted posts and comments arrive as objects and are reduced to their ids; a missing
			// id reads as 0.
			ArrayList<Integer> delDynamics = new ArrayList<Integer>();
			JSONObject json = null;
			JSONArray dynamicArray = resultJSON.optJSONArray("DelTrends");
			for (int i = 0; i < dynamicArray.length(); i++) {
				json = dynamicArray.optJSONObject(i);
				delDynamics.add(json.optInt("TrendsId"));
			}
			data.setDelDynamics(delDynamics);

			ArrayList<Integer> delComments = new ArrayList<Integer>();
			JSONArray commentArray = resultJSON.optJSONArray("DelComment");
			for (int i = 0; i < commentArray.length(); i++) {
				json = commentArray.optJSONObject(i);
				delComments.add(json.optInt("CommentId"));
			}
			data.setDelComments(delComments);

		} else if (code == 0) {
			data.setErrorInfo(obj.optString("ErrorInfo"));
		}
		return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses a response describing a single post and its comments into a list.
	 */
	public static BaseList<DynamicItem> parseFriendCircleModelSingle(JSONObject obj) {
		try {
			BaseList<DynamicItem> data = new BaseList<DynamicItem>();
			int code = obj.optInt("ResultCode");
			if(code == 1) {
				data.setCode(code);
				// getJSONObject and getJSONArray throw when a key is missing instead of returning
				// null, so an absent Result, AddTrends or AddComment ends in the catch with a null
				// result.
				JSONObject result = obj.getJSONObject("Result");
				JSONArray dynamicsArray = result.getJSONArray("AddTrends");
				if(dynamicsArray == null) {
					return null;
				}
				ArrayList<DynamicItem> dynamicList = parseDynamic(dynamicsArray);
				
				JSONArray commentsArray = result.getJSONArray("AddComment");
				if(commentsArray != null) {
					ArrayList<DynamicComment> commentList = parseComment(commentsArray);
					// All comments are attached to the first post; an empty AddTrends array throws
					// here and yields null.
					DynamicItem item = dynamicList.get(0);
					item.setComments(commentList);
				}
				data.setList(dynamicList);
			}else if(code == 0) {
				data.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null array gives an empty list. MessageType defaults to 0 explicitly, and the other fields
	 * use optInt's 0 and optString's empty string.
	 */
	private static ArrayList<DynamicMessage> parseAlbumMessage(JSONArray array) {
		ArrayList<DynamicMessage> messages = new ArrayList<DynamicMessage>();
		if(array == null) {
			return messages;
		}
		JSONObject json = null;
		for (int i = 0; i < array.length(); i++) {
			json = array.optJSONObject(i);
			DynamicMessage msg = new DynamicMessage();
			msg.setMsgType(json.optInt("MessageType",0));
			msg.setId(json.optInt("Id"));
			msg.setType(json.optInt("Type"));
			msg.setContent(json.optString("Content"));
			
			msg.setVoicePath(json.optString("Voice"));
			msg.setVoiceDuration(json.optString("Duration"));
			msg.setTime(json.optString("AddTime"));
			
			msg.setPhotoPath(json.optString("FirstImg"));
			msg.setDesc(json.optString("Desc"));
			
			msg.setUserId(json.optString("UserId"));
			msg.setNickName(json.optString("NickName"));
			msg.setHeadImage(json.optString("HeadImg"));
			
			messages.add(msg);
		}
		return messages;
	}

	private static ArrayList<DynamicItem> parseDynamic(JSONArray array) {
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		if(array == null) {
			return list;
		}
		JSONObject json = null;
		for (int i = 0; i < array.length(); i++) {
			json = array.optJSONObject(i);
			DynamicItem item = new DynamicItem();
			item.setDynamicID(json.optInt("TrendsId"));
			item.setState(json.optString("Status"));
			item.setPageID(json.optInt("PageId"));
			item.setUserID(json.optInt("UserId"));
			item.setUserHeadURL(json.optString("HeadImg"));
			item.setNickName(json.optString("NickName"));
			item.setContent(json.optString("Content"));
			// Voice fields are set to empty strings rather than read from the post.
			item.setVoiceURL("");
			item.setVoiceDuration("");
			item.setCreateTime(json.optString("AddTime"));
			item.setCreateLocation(json.optString("Location"));
			item.setType(json.optInt("Type")); //动态类型
			
			item.setShareUrl(json.optString("ShareUrl"));//分享链接
			item.setShareTitle(json.optString("ShareTitle"));//分享标题
			item.setVisibleRange(json.optString("ClassId"));//可见范围
			// Media is parsed by type: image posts get PhotoList, video posts get one DynamicVideo
			// built from flat fields, and other types carry neither.
			if (item.getType() == DynamicType.IMAGE.value) {
				JSONArray imageArray = json.optJSONArray("PhotoList");
				if(imageArray != null) {
					ArrayList<BaseImage> images = parseImages(imageArray);
					item.setImagesURL(images);
				}
			}else if(item.getType() == DynamicType.VIDEO.value){
				DynamicVideo video = new DynamicVideo();
				video.setPath(json.optString("Video")); //视频地址
				video.setThumbPath(json.optString("VideoThumbUrl"));//视频缩略图
				video.setDuration(json.optString("Duration"));
				item.setVideoItem(video);
			}
			list.add(item);
		}

		return list;
	}
	
	/**
	 * 解析新建和修改动态返回的数据
	 */
	public static BaseList<DynamicItem> parseUpdateDynamics(JSONObject obj) {
		try {
			BaseList<DynamicItem> data = new BaseList<DynamicItem>();
			int code = obj.optInt("ResultCode");
			if(code == 1) {
				data.setCode(code);
				JSONArray dynamicsArray = obj.getJSONArray("Result");
				ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
				for(int i = 0; i < dynamicsArray.length(); i++) {
					DynamicItem item = new DynamicItem();
					JSONObject json = dynamicsArray.getJSONObject(i);
					
					item.setDynamicID(json.optInt("TrendsId"));
					item.setVisibleRange(json.optString("ClassId"));//可见范围
					item.setShareUrl(json.optString("ShareUrl"));//分享链接
					item.setShareTitle(json.optString("ShareTitle"));//分享标题
					
					dynamicList.add(item);
				}
				
				data.setList(dynamicList);
			}else if(code == 0) {
				data.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Needs a non-null array whose entries are objects, since optJSONObject returns null for
	 * anything else and the next call then throws.
	 */
	private static ArrayList<DynamicComment> parseComment(JSONArray array) {
		ArrayList<DynamicComment> list = new ArrayList<DynamicComment>();
		DynamicComment comment = null;
		JSONObject json = null;
		for (int i = 0, len = array.length(); i < len; i++) {
			json = array.optJSONObject(i);
			comment = new DynamicComment();
			comment.setDynamicID(json.optInt("TrendsId"));
			comment.setCommentID(json.optInt("CommentId"));
			comment.setUserID(json.optInt("UserId"));
			comment.setNickName(json.optString("NickName"));
			comment.setUserHeadURL(json.optString("HeadImg"));
			comment.setReplyUserId(json.optInt("ReplyUserId"));
			comment.setReplyUserName(json.optString("ReplyNickName"));
			comment.setReplyHeadURL(json.optString("ReplyHeadImg"));
			comment.setType(json.optInt("Type"));
			comment.setContent(json.optString("Content"));
			comment.setVoiceURL(json.optString("Voice"));
			
			comment.setVoiceDuration(json.optString("Duration"));
			comment.setCreateTime(json.optString("AddTime"));
			list.add(comment);
		}
		return list;
	}

	/**
	 * Entries come from a post's PhotoList, which carries separate large and small image URLs.
	 */
	private static ArrayList<BaseImage> parseImages(JSONArray array) {
		JSONObject json = null;
		ArrayList<BaseImage> list = new ArrayList<BaseImage>();
		for (int i = 0, len = array.length(); i < len; i++) {
			json = array.optJSONObject(i);
			BaseImage image = new BaseImage();
			image.setId(json.optInt("PhotoId"));
			image.setBigImage(json.optString("BigImg"));
			image.setSmallImage(json.optString("SmallImg"));
			image.setWidth(json.optInt("Width"));
			image.setHeight(json.optInt("Height"));
			list.add(image);
		}
		return list;
	}

	/**
	 * 解析我的相册数据
	 */
	public static BaseList<AlbumItem> parseMyAlbum(JSONObject obj) {
		// The list is created before the try, but a failure still returns null rather than the
		// partly filled list.
		BaseList<AlbumItem> list = new BaseList<AlbumItem>();
		try {
			int code = obj.optInt("ResultCode");
			if (code == 1) {
				list.setCode(code);
				ArrayList<AlbumItem> albumList = new ArrayList<AlbumItem>();
				// Result is an array of album groups, each with a name and a List of pictures.
				JSONArray resultJSON = obj.getJSONArray("Result");
				int length = resultJSON.length();
				JSONObject json = null;
				AlbumItem item = null;
				for (int i = 0; i < length; i++) {
					item = new AlbumItem();
					json = resultJSON.optJSONObject(i);
					item.setTitle(json.optString("ArrayName"));
					ArrayList<BaseImage> folderImage = parseAlbumImage(json.optJSONArray("List"));
					item.setFolderData(folderImage);
					albumList.add(item);
				}
				list.setList(albumList);
			} else if (code == 0) {
				list.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Needs a non-null array, so a group without List makes parseMyAlbum return null. Unlike
	 * parseImages, it also keeps each picture's time.
	 */
	private static ArrayList<BaseImage> parseAlbumImage(JSONArray array) {
		ArrayList<BaseImage> list = new ArrayList<BaseImage>();
		int length = array.length();
		JSONObject json = null;
		for (int i = 0; i < length; i++) {
			BaseImage item = new BaseImage();
			json = array.optJSONObject(i);
			item.setId(json.optInt("PictureId"));
			item.setSmallImage(json.optString("SmallPictureUrl"));
			item.setBigImage(json.optString("PictureUrl"));
			item.setCreateTime(json.optString("PictureTime"));
			item.setWidth(json.optInt("Width"));
			item.setHeight(json.optInt("Height"));
			list.add(item);
		}
		return list;
	}

}
