/*
 * Groups every part the home page shows into one BaseModel: cover, notice and function lists, plus
 * cards for book reading, book stories, courses and the library. Each part is a separate field
 * with a plain getter and setter. The setter stores the given reference directly, so callers share
 * the same list and card objects with this model. Any part may be null until it is set.
 */
package com.norvetra.activity.home.adapter;

import com.norvetra.base.model.BaseModel;
import com.norvetra.util.view.CoverItem;

import java.util.ArrayList;

public class HomePageModel extends BaseModel {
	private ArrayList<CoverItem> coverList;
	private ArrayList<NoticeItem> noticeList;
	private ArrayList<FunctionItem> funList;
	private BookCard bookRead;
	private BookStoryCard bookStory;
	private CourseCard courseCard;
	private LibraryCard libraryCard;
	
	public ArrayList<CoverItem> getCoverList() {
		return coverList;
	}

	public void setCoverList(ArrayList<CoverItem> coverList) {
		this.coverList = coverList;
	}

	public ArrayList<NoticeItem> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(ArrayList<NoticeItem> noticeList) {
		this.noticeList = noticeList;
	}

	public ArrayList<FunctionItem> getFunList() {
		return funList;
	}

	public void setFunList(ArrayList<FunctionItem> funList) {
		this.funList = funList;
	}

	public BookCard getBookRead() {
		return bookRead;
	}

	public void setBookRead(BookCard bookRead) {
		this.bookRead = bookRead;
	}

	public BookStoryCard getBookStory() {
		return bookStory;
	}

	public void setBookStory(BookStoryCard bookStory) {
		this.bookStory = bookStory;
	}

	public CourseCard getCourseCard() {
		return courseCard;
	}

	public void setCourseCard(CourseCard courseCard) {
		this.courseCard = courseCard;
	}

	public LibraryCard getLibraryCard() {
		return libraryCard;
	}

	public void setLibraryCard(LibraryCard libraryCard) {
		this.libraryCard = libraryCard;
	}

	
}
