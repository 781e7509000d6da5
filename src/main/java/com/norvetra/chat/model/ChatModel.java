package com.norvetra.chat.model;

import com.norvetra.base.model.BaseModel;

import java.util.ArrayList;

/**
 * Model that carries the chat message list together with a button name and URL. list stays null
 * until setList is called.
 */
public class ChatModel extends BaseModel {

	private ArrayList<ChatItem> list;
	private String BtnName;
	private String BunUrl;
	
	public ArrayList<ChatItem> getList() {
		return list;
	}

	public void setList(ArrayList<ChatItem> list) {
		this.list = list;
	}

	public String getBtnName() {
		return BtnName;
	}

	public void setBtnName(String btnName) {
		BtnName = btnName;
	}

	public String getBunUrl() {
		return BunUrl;
	}

	public void setBunUrl(String bunUrl) {
		BunUrl = bunUrl;
	}

}
