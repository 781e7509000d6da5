/*
 * Turns date strings and millisecond timestamps into display text, and compares parsed times. Each
 * method builds its own SimpleDateFormat with the default locale, so no formatter is shared
 * between calls. formatPhotoTime and formatChatTime both parse "yyyy-MM-dd HH:mm:ss" strings and
 * build their text in a StringBuilder. The two-digit padding and the period-of-day label come from
 * the private helpers changeTimeLength and getTime. Parse failures are caught in every method,
 * which then returns the raw input, an empty string or false.
 */
package com.norvetra.util;

import android.content.Context;
import android.text.TextUtils;

import com.pridaza.chs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormat {

	/**
	 * 更改日期显示样式
	 * 
	 * @param format 格式
	 * @param time 例如 2016-03-08
	 * @return 按格式输出的日期，解析失败时返回原时间
	 */
	public static String formatPreviewTime(String format, String time) {
		// The input is always read as "yyyy-MM-dd"; `format` must take three integer arguments
		// (year, month, day), for example "%d/%d/%d".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		try {
			Date date = sdf.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so a parsed month index of 2 is printed as 3.
			return String.format(format, year, month + 1, day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only after a ParseException, so unparseable input comes back unchanged.
		return time;
	}

	/**
	 * 将毫秒时间格式化为 yyyy-MM-dd kk:mm:ss
	 * 
	 * @param longTime
	 *            毫秒
	 * @return String
	 */
	public static String date(long longTime) {
		try {
			Date date = new Date(longTime);
			// The "kk" pattern counts hours from 1 to 24, so a timestamp at midnight prints hour
			// 24, not 00.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss",
					Locale.getDefault());
			return sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * `format` can be any SimpleDateFormat pattern; an invalid pattern throws
	 * IllegalArgumentException, which is caught here and gives "".
	 */
	public static String getCurrentTime(String format, long longTime) {
		try {
			Date date = new Date(longTime);
			SimpleDateFormat sdf = new SimpleDateFormat(format,
					Locale.getDefault());
			return sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 在某一天之前是true、等于说是false
	 * 
	 * @param time
	 * @return
	 */
	public static boolean beforeTime(String formate, String time) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate,
				Locale.getDefault());
		try {
			Date date = sdf.parse(time);
			// Formatting now and parsing it back with the same pattern cuts the current time to
			// that pattern's precision, so with "yyyy-MM-dd" an earlier day gives true and today
			// gives false.
			Date nowDate = sdf.parse(sdf.format(new Date()));
			return date.before(nowDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 图片回复时间转换 1天前 小时前 分钟前 刚刚
	 * 
	 * @param context
	 * @param time
	 * @return
	 */
	public static String formatPhotoTime(Context context, String time) {
		StringBuilder replyInfoBuilder = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		try {
			if (!TextUtils.isEmpty(time)) {
				/** 图片回复时间转换代码start */
				Date photoReplyDate = sdf.parse(time);
				Date nowDate = new Date();
				// The gap is split into days, leftover hours and leftover minutes; a 26-hour gap
				// gives 1 day and 2 hours, and 90 minutes gives 0 days, 1 hour and 30 minutes.
				long timeGap = nowDate.getTime() - photoReplyDate.getTime();
				long afterDaysNum = timeGap / (1000 * 60 * 60 * 24);
				long afterHoursNum = timeGap / (1000 * 60 * 60) - afterDaysNum
						* 24;
				long afterMinutesNum = timeGap / (1000 * 60) - afterDaysNum
						* 24 * 60 - afterHoursNum * 60;
				
			
				// Only the largest non-zero unit is shown: 1 day and 2 hours shows the day text.
				if (afterDaysNum > 0) {
					if (afterDaysNum == 1) {
						replyInfoBuilder.append(String.format(context
								.getString(R.string.time_before_day),
								afterDaysNum));
					} else {
						replyInfoBuilder.append(String.format(context
								.getString(R.string.time_before_days),
								afterDaysNum));
					}
				} else if (afterHoursNum > 0 && afterHoursNum <= 24) {
					if (afterHoursNum == 1) {
						replyInfoBuilder.append(String.format(context
								.getString(R.string.time_before_hour),
								afterHoursNum));
					} else {
						replyInfoBuilder.append(String.format(context
								.getString(R.string.time_before_hours),
								afterHoursNum));
					}
				} else if (afterMinutesNum >= 2 && afterMinutesNum <= 60) {
					replyInfoBuilder.append(String.format(context
							.getString(R.string.time_before_minute),
							afterMinutesNum));
				} else {
					replyInfoBuilder.append(context
							.getString(R.string.time_just));
				}
				/** 图片回复时间转换代码end */
			}
		} catch (ParseException e) {
			// An unparseable time is returned as given; an empty time returns "".
			replyInfoBuilder.append(time);
			e.printStackTrace();
		}
		return replyInfoBuilder.toString();
	}

	/**
	 * Today's messages get the getTime period label, yesterday's the yesterday string, other days
	 * of this year "MM-dd", and other years "yyyy-MM-dd". "HH:mm" is then appended in every case.
	 */
	public static String formatChatTime(Context context, String time) {
		StringBuilder replyInfoBuilder = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		try {
			if (!TextUtils.isEmpty(time)) {
				Date photoReplyDate = sdf.parse(time);
				Calendar photoReplyCal = Calendar.getInstance();
				Calendar currentTimeCal = Calendar.getInstance();
				photoReplyCal.setTime(photoReplyDate);
				currentTimeCal.setTime(new Date());
				int hour = photoReplyCal.get(Calendar.HOUR_OF_DAY);
				int year = photoReplyCal.get(Calendar.YEAR);
				int month = photoReplyCal.get(Calendar.MONTH);
				int day = photoReplyCal.get(Calendar.DAY_OF_MONTH);
				String formatMonth = changeTimeLength(month + 1);
				String formatDay = changeTimeLength(day);
				String minute = changeTimeLength(photoReplyCal
						.get(Calendar.MINUTE));
				int currentDay = currentTimeCal.get(Calendar.DAY_OF_MONTH);
				if (year == currentTimeCal.get(Calendar.YEAR)) {
					boolean isMonthEqual = month == currentTimeCal
							.get(Calendar.MONTH);
					// "Yesterday" is matched only inside the same month, by a day number exactly
					// one less than today's.
					if (isMonthEqual && currentDay == day) {
						replyInfoBuilder.append(getTime(context,
								photoReplyCal, hour));
						replyInfoBuilder.append(" ");
					} else if (isMonthEqual && (currentDay - 1) == day) {
						replyInfoBuilder.append(context
								.getString(R.string.time_yesterday));
					} else {
						replyInfoBuilder.append(formatMonth).append("-")
								.append(formatDay).append(" ");
					}
				} else {
					replyInfoBuilder.append(year).append("-")
							.append(formatMonth).append("-").append(formatDay)
							.append(" ");
				}
				replyInfoBuilder.append(changeTimeLength(hour)).append(":")
						.append(minute);
			}
		} catch (ParseException e) {
			replyInfoBuilder.append(time);
			e.printStackTrace();
		}
		return replyInfoBuilder.toString();
	}

	/**
	 * Chinese locales, as reported by Helper.isChinese, get five period labels: hours 0–5, 6–11,
	 * 12, 13–17 and 18–23. Other locales get the AM/PM marker from the calendar.
	 */
	private static String getTime(Context context, Calendar calendar, int hour) {
		String amOrPm = "";
		if (Helper.isChinese(context)) {
			if (hour >= 0 && hour < 6) {
				amOrPm = context.getString(R.string.time_dawn);
			} else if (hour >= 6 && hour < 12) {
				amOrPm = context.getString(R.string.time_morning);
			} else if (hour >= 12 && hour < 13) {
				amOrPm = context.getString(R.string.time_forenoon);
			} else if (hour >= 13 && hour < 18) {
				amOrPm = context.getString(R.string.time_afternoon);
			} else if (hour >= 18 && hour <= 23) {
				amOrPm = context.getString(R.string.time_night);
			}
		} else {
			amOrPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		}
		return amOrPm;
	}

	/**
	 * 将时间转化为两位的长度
	 * 
	 * @param time
	 * @return
	 */
	private static String changeTimeLength(int time) {
		// Pads single digits, so 7 becomes "07" and 12 stays "12".
		return time >= 10 ? String.valueOf(time) : "0" + time;
	}

	/**
	 * True when both times parse and lie at most five whole minutes apart in either order. The
	 * minutes are truncated, so a gap of 5 min 59 s still passes and a gap of 6 min does not.
	 */
	public static boolean isInRuleTime(String updateTime, String replyUpdateTime) {
		if (!TextUtils.isEmpty(updateTime)
				&& !TextUtils.isEmpty(replyUpdateTime)) {
			/** 图片回复时间转换代码start */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			try {
				Date photoReplyDate = sdf.parse(updateTime);
				Date photoReplyOrignalDate = sdf.parse(replyUpdateTime);
				long timeGap = Math.abs(photoReplyOrignalDate.getTime()
						- photoReplyDate.getTime());
				long min = (timeGap / 1000) / 60;
				if (min <= 5) {
					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
