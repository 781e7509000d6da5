/*
 * Turns chat JSON responses into model objects. Each method reads ResultCode: 1 fills the list
 * from Result, 0 copies ErrorInfo, and any other value returns an empty model. Any exception
 * during parsing is printed and makes the method return null.
 */
package com.norvetra.http;

import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatModel;
import com.norvetra.chat.model.ChatState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatParse {
	
	/**
	 * Builds one AddChatItem, holding UserId and ChatId, for each element of the Result array.
	 */
	public static BaseList<AddChatItem> parseAddChat(JSONObject jsonObject){
		try{
			int code = jsonObject.optInt("ResultCode");
			BaseList<AddChatItem> model = new BaseList<AddChatItem>();
			// Only the success branch sets the code, so a model returned for code 0 or any other
			// code keeps the model's default code.
			if(code == 1){
				model.setCode(code);
				JSONArray jsonList = jsonObject.getJSONArray("Result");
				ArrayList<AddChatItem> list = new ArrayList<>();
				int len = jsonList.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonList.getJSONObject(i);
					AddChatItem chatModel = new AddChatItem();
					chatModel.setUserId(obj.optString("UserId"));
					chatModel.setChatId(obj.optInt("ChatId"));
					list.add(chatModel);
				}
				model.setList(list);
			}else if(code == 0){
				// getString throws when ErrorInfo is absent, and the catch below then turns the
				// result into null.
				model.setErrorInfo(jsonObject.getString("ErrorInfo"));
			}
			return model;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析聊天记录列表，出错时返回null
	 */
	public static ChatModel getChatList(JSONObject jsonObject){
		try{
			int code = jsonObject.optInt("ResultCode");
			ChatModel model = new ChatModel();
			if(code == 1){
				model.setCode(code);
				JSONObject objResult = jsonObject.getJSONObject("Result");
				JSONArray jsonList = objResult.getJSONArray("Data");
				model.setBtnName(objResult.optString("BtnName"));
				model.setBunUrl(objResult.optString("BtnUrl"));
				ArrayList<ChatItem> list = new ArrayList<>();
				int len = jsonList.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonList.getJSONObject(i);
					ChatItem chatModel = new ChatItem();
					chatModel.setChatID(obj.optInt("Id"));
					int type = obj.optInt("Type");
					chatModel.setFileType(type);
					// A recalled message carries only its id, type and recall target id. None of
					// the content, sender or media fields are read for it.
					if(chatModel.getFileType() == ChatFileType.RECALL_MESSAGE.value){//消息撤回
						chatModel.setRecallChatID(obj.optInt("RecallChatId"));
						list.add(chatModel);
					}
					else{
						/*=========================绘的图=====================*/
						if(chatModel.getFileType() == ChatFileType.PICTURE_BOOK.value){
							int drawId = obj.optInt("BookId");
							chatModel.setBookId(drawId);
						}
						// Missing optional fields fall back to org.json defaults, so width, height
						// and duration read as 0 when absent.
						chatModel.setContent(obj.optString("Content"));
						chatModel.setSenderID(obj.optString("SenderId"));
						chatModel.setReceiverID(obj.optString("ReceiverId"));
						chatModel.setDate(obj.optString("AddTime"));
						chatModel.setPath(obj.optString("Url"));
						int dur = obj.optInt("Duration");
						chatModel.setDuration(dur);
						chatModel.setImageWidth(obj.optInt("Width"));
						chatModel.setImageHeight(obj.optInt("Height"));
						//小图
						String smallImg = obj.optString("SmallImg");
						chatModel.setSmallImage(smallImg);
						//默认上传成功
						chatModel.setSendType(ChatState.SUCCESS.value);
						list.add(chatModel);
					}
				}
				model.setList(list);
			}else if(code == 0){
				model.setErrorInfo(jsonObject.getString("ErrorInfo"));
			}
			return model;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
}
