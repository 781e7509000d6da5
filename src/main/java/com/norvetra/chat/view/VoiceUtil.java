/*
 * Computes pixel widths for voice message bubbles from a clip duration, so that longer clips get
 * wider bubbles within fixed bounds.
 */
package com.norvetra.chat.view;

public class VoiceUtil {
	/**
	 * 
	 * @param minWidth：最小宽
	 * @param maxWidth：最大宽
	 * @param duration：语音时长
	 * @return Item的宽
	 */
	public static int getItemWidth(final int minWidth, final int maxWidth, final int duration) {
		// The floor is the larger of minWidth and 120. The width scales maxWidth by duration over
		// 90; with maxWidth 600 and duration 30 it gives 200, and with duration 10 it gives 66,
		// which is raised to 120. A negative product yields maxWidth.
		int minVoiceWidth = 120;
		if (minWidth < minVoiceWidth) {
			minVoiceWidth = 120;
		} else {
			minVoiceWidth = minWidth;
		}

		int baseTime = 90;

		int width = maxWidth * duration;
		width /= baseTime;

		if (width < 0) {
			width = maxWidth;
		} else if (width < minVoiceWidth) {
			width = minVoiceWidth;
		} else if (width > maxWidth) {
			width = maxWidth;
		}

		return width;
	}

	public static int getItemWidth(final int width, int duration) {
		// With width 1080 the base is 180 and each step 22: 5 seconds gives 290, 10 gives 400, and
		// 11 to 20 give 422. Longer clips add one step per band.
		int baseWidth = width / 6;
		int addWidth = baseWidth / 8;
		if (duration <= 10) {
			return baseWidth + addWidth * duration;
		} else if (duration <= 20) {
			return baseWidth + addWidth * 11;
		} else if (duration <= 30) {
			return baseWidth + addWidth * 12;
		} else if (duration <= 40) {
			return baseWidth + addWidth * 13;
		} else if (duration <= 50) {
			return baseWidth + addWidth * 14;
		} else if (duration <= 60) {
			return baseWidth + addWidth * 15;
		} else if (duration <= 120) {
			return baseWidth + addWidth * 16;
		} else {
			return baseWidth + addWidth * 17;
		}
	}

	public static int getItemWidthDynamic(int width, int duration) {
		int baseWidth = width / 8;
		int addWidth = baseWidth / 8;
		if (duration <= 10) {
			return baseWidth + addWidth * duration;
		} else if (duration <= 20) {
			return baseWidth + addWidth * 11;
		} else if (duration <= 30) {
			return baseWidth + addWidth * 12;
		} else if (duration <= 40) {
			return baseWidth + addWidth * 13;
		} else if (duration <= 50) {
			return baseWidth + addWidth * 14;
		} else {
			return baseWidth + addWidth * 15;
		}
	}
}
