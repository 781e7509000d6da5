/*
 * Holds the data for one list row: drawable resource, title, subtitle, right-hand subtitle, icon
 * URL, unread text, colour and a clickable flag, read and changed through getters and setters,
 * with isClickable and setClickable as its IListItem overrides. Each constructor fills a different
 * subset of fields, and every field it skips keeps its default.
 */
package com.norvetra.util.tabview;

public class BasicItem implements IListItem {

	/**
	 * -1 marks that no drawable was given; constructors without an int drawable leave it at -1.
	 */
	private int mDrawable = -1;
	private String mTitle;
	private String mSubtitle;
	/**
	 * No constructor takes this, unRead or rightSubtitle; they are only set through their setters
	 * and stay null otherwise.
	 */
	private String iconURl;
	private String unRead;
	private String rightSubtitle;
	/**
	 * True unless the (String, String, boolean) constructor or setClickable changes it.
	 */
	private boolean mClickable = true;

	/**
	 * -1 marks that no colour was given; only the two constructors ending in an int color and
	 * setColor change it.
	 */
	private int mColor = -1;

	public BasicItem(int drawable, String title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}

	public BasicItem(String title) {
		this.mTitle = title;
	}

	public BasicItem(int drawable, String title, String subtitle) {
		this.mDrawable = drawable;
		this.mTitle = title;
		this.mSubtitle = subtitle;
	}

	public BasicItem(int drawable, String title, String subtitle, int color) {
		this.mDrawable = drawable;
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mColor = color;
	}

	public BasicItem(String title, String subtitle) {
		this.mTitle = title;
		this.mSubtitle = subtitle;
	}

	public BasicItem(String title, String subtitle, boolean clickable) {
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mClickable = clickable;
	}

	/**
	 * The int here is a colour, unlike the leading int of the (int, String) constructor, which is
	 * a drawable; overloads are told apart by argument position.
	 */
	public BasicItem(String title, String subtitle, int color) {
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mColor = color;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		this.mDrawable = drawable;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		this.mSubtitle = subtitle;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public String getIconURl() {
		return iconURl;
	}

	public void setIconURl(String iconURl) {
		this.iconURl = iconURl;
	}

	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

	public String getRightSubtitle() {
		return rightSubtitle;
	}

	public void setRightSubtitle(String rightSubtitle) {
		this.rightSubtitle = rightSubtitle;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}

}
