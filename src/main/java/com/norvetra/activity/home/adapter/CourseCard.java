/*
 * Mutable holder for one course summary: two CourseHomework slots (homework and lasetHomework),
 * the next course's time and URL, and a CourseScoreItem. Each field has a plain getter and setter
 * with no checks, so any of them may be null until set.
 */
package com.norvetra.activity.home.adapter;

/**
 * 我的课程
 */
public class CourseCard {
	private CourseHomework homework;
	/**
	 * Kept as a raw string; nothing here parses or checks its format.
	 */
	private String nextCourseTime;
	private String nextCourseURL;
	private CourseScoreItem scoreItem;
	private CourseHomework lasetHomework;
	
	
	public CourseHomework getLasetHomework() {
		return lasetHomework;
	}

	public void setLasetHomework(CourseHomework lasetHomework) {
		this.lasetHomework = lasetHomework;
	}

	public CourseHomework getHomework() {
		return homework;
	}

	public void setHomework(CourseHomework homework) {
		this.homework = homework;
	}

	public String getNextCourseTime() {
		return nextCourseTime;
	}

	public void setNextCourseTime(String nextCourseTime) {
		this.nextCourseTime = nextCourseTime;
	}

	public String getNextCourseURL() {
		return nextCourseURL;
	}

	public void setNextCourseURL(String nextCourseURL) {
		this.nextCourseURL = nextCourseURL;
	}

	public CourseScoreItem getScoreItem() {
		return scoreItem;
	}

	public void setScoreItem(CourseScoreItem scoreItem) {
		this.scoreItem = scoreItem;
	}
}
