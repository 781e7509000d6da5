/*
 * Holds a library section: a list of LibraryInfo entries, a more URL, an ercodeURL, an
 * emptyImageUrl and an int haveShareFun value. Every field is stored and returned as given, with
 * no checks.
 */
package com.norvetra.activity.home.adapter;

import java.util.ArrayList;

public class LibraryCard {
	private String moreUrl;
	/**
	 * Stored as an int, not a boolean; no allowed values are enforced here.
	 */
	private int haveShareFun;
	private String ercodeURL;
	private ArrayList<LibraryInfo> libraryList;
	private String emptyImageUrl;
	
	
	public String getEmptyImageUrl() {
		return emptyImageUrl;
	}

	public void setEmptyImageUrl(String emptyImageUrl) {
		this.emptyImageUrl = emptyImageUrl;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}

	public int getHaveShareFun() {
		return haveShareFun;
	}

	public void setHaveShareFun(int haveShareFun) {
		this.haveShareFun = haveShareFun;
	}

	public String getErcodeURL() {
		return ercodeURL;
	}

	public void setErcodeURL(String ercodeURL) {
		this.ercodeURL = ercodeURL;
	}

	public ArrayList<LibraryInfo> getLibraryList() {
		return libraryList;
	}

	public void setLibraryList(ArrayList<LibraryInfo> libraryList) {
		this.libraryList = libraryList;
	}

}
