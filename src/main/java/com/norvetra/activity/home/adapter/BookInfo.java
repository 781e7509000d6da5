/*
 * Data holder for a book entry that adds a cover image URL to BHomeBaseItem.
 */
package com.norvetra.activity.home.adapter;

public class BookInfo extends BHomeBaseItem {
	private String coverURL;

	public String getCoverURL() {
		return coverURL;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

}
