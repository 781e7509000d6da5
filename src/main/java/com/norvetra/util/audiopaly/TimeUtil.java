/*
 * Converts between whole seconds and clock strings: intToStr prints MM:SS, or HH:MM:SS from one
 * hour up, and strToInt parses either form back to seconds.
 */
package com.norvetra.util.audiopaly;

public class TimeUtil {

	public static String intToStr(int time) {
		StringBuilder date = new StringBuilder();
		// Example: 3725 gives hour 1, minute 2, second 5, printed "01:02:05"; below 3600, 125
		// prints "02:05".
		if(time / 3600 > 0){
			int hour = time / 3600;
			int minute = time % 3600 / 60;
			int s = time % 60;
			if(hour >= 10){
				date.append(hour);
				date.append(":");
			}else{
				date.append("0");
				date.append(hour);
				date.append(":");
			}
			
			if(minute >= 10){
				date.append(minute);
				date.append(":");
			}else{
				date.append("0");
				date.append(minute);
				date.append(":");
			}
			
			if(s >= 10){
				date.append(s);
			}else{
				date.append("0");
				date.append(s);
			}
			
		}else{
			int minute = time / 60;
			int s = (time - minute * 60) % 60;
			if(minute >= 10){
				date.append(minute);
				date.append(":");
			}else{
				date.append("0");
				date.append(minute);
				date.append(":");
			}
			
			if(s >= 10){
				date.append(s);
			}else{
				date.append("0");
				date.append(s);
			}
		}
		return date.toString();
	}
	
	//01:01:01 lrc 时间
	public static int strToInt(String time) {
		String[] times = time.split(":");
		if(times.length == 2){
			// Each field is taken modulo 60, so "75:30" parses as 15*60+30 = 930; a non-numeric
			// field throws NumberFormatException.
			int m = Integer.valueOf(times[0]) % 60;
			int s = Integer.valueOf(times[1]) % 60;
			int date = m * 60 + s % 60;
			return date;
		}else if(times.length == 3){
			int h = Integer.valueOf(times[0]) % 60;
			int m = Integer.valueOf(times[1]) % 60;
			int s = Integer.valueOf(times[2]) % 60;
			return h * 3600 + m * 60 + s;
		}
		// Any other field count, such as a string with no colon, returns 0.
		return 0;
	}
}
