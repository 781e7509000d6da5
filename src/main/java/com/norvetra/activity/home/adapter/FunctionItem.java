/*
 * Adds an image URL, an int message count and an int function type to BHomeBaseItem. Each is
 * stored through a plain setter with no checks.
 */
package com.norvetra.activity.home.adapter;

/**
 * 课堂，老师，通知，作业的实体
 */
public class FunctionItem extends BHomeBaseItem {
	private String imageUrl;
	/**
	 * Defaults to 0 until set; negative values are not rejected.
	 */
	private int messageNum;
	private int funType;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	public int getFunType() {
		return funType;
	}

	public void setFunType(int funType) {
		this.funType = funType;
	}

}
