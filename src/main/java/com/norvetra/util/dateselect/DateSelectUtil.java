/*
 * Shows a full-width bottom dialog holding a WheelMain date picker preset from a date string. When
 * the sure button is tapped, it hands the picked date to the listener, formatted with the same
 * pattern used to parse the input. The public entry points only choose the year range and format:
 * showDateDialog uses yyyy-MM-dd from a hundred years back through the current year, and
 * showDateDialog2 uses a caller format from three years back to two years ahead.
 */
package com.norvetra.util.dateselect;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvetra.util.DeviceUtil;
import com.pridaza.chs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateSelectUtil {

	public interface OnDateSelectListener {
		void onDateSelected(final String date);
	}

	private static void showDateDialog(Context context, String date,
							  int startYear,
							  int endYear, OnDateSelectListener l) {
		showDateDialog(context, "yyyy-MM-dd", date, startYear, endYear, l);
	}

	private static void showDateDialog(Context mContext, String format,
							  String date,
							  int startYear,
							  int endYear, final OnDateSelectListener l) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final Dialog dialog = new Dialog(mContext, R.style.myDialog);
		View contentView = inflater.inflate(R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(contentView);
		// The year range is set through static WheelMain calls before initDateTimePicker runs.
		WheelMain.setSTART_YEAR(startYear);
		WheelMain.setEND_YEAR(endYear);
		wheelMain.screenheight = DeviceUtil.getDispalyHeight(mContext);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		// If the string doesn't match the format, the stack trace is printed and the calendar
		// keeps the current time, so the picker opens on today. Calendar.MONTH is zero-based and
		// is passed as is.
		try {
			calendar.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
		View view = inflater.inflate(R.layout.dialog_date_select, null);
		LinearLayout contentV = (LinearLayout) view.findViewById(R.id.content_view);
		Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
		contentV.addView(contentView);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs. A null listener just closes it, as
				// does a tap outside the dialog.
				dialog.dismiss();
				if (l != null) {
					l.onDateSelected(wheelMain.getTime(format));
				}
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = DeviceUtil.getDisplayWidth(mContext);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottomShow);
		dialog.show();
	}

	public static void showDateDialog(Context context, String date, OnDateSelectListener l) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		int startYear = currentYear - 100;
		showDateDialog(context, date, startYear, currentYear, l);
	}

	public static void showDateDialog2(Context context, String format,
									   String date, OnDateSelectListener l) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		showDateDialog(context, format, date, currentYear - 3,
				currentYear + 2, l);
	}

}
