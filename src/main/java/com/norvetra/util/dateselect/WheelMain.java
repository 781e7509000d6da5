/*
 * Builds a year, month and day picker from three NumberPickers, added with equal weight to the
 * ViewGroup passed in. initDateTimePicker must run before getTime, because it creates the pickers.
 * It clamps the starting year and day into range, and a listener shared by the year and month
 * wheels recomputes the day count through getMaxDay. START_YEAR and END_YEAR are static, so
 * setting them affects every picker built afterwards.
 */
package com.norvetra.util.dateselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮（NumberPicker）的日期选择。
 * 滚轮由本类加入传入的 timepicker 布局（一个横向的 ViewGroup）中；日的范围随年月变化。
 */
public class WheelMain {

    private static int START_YEAR = 1900;
    private static int END_YEAR = 2100;

    /**
     * 屏幕高度，用来确定滚轮的高度（屏幕高度的 1/4），0 时用滚轮自身的高度
     */
    public int screenheight;

    private View view;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public WheelMain(View view) {
        this.view = view;
    }

    public static void setSTART_YEAR(int startYear) {
        START_YEAR = startYear;
    }

    public static void setEND_YEAR(int endYear) {
        END_YEAR = endYear;
    }

    /**
     * @param month 从 0 开始（Calendar.MONTH）
     */
    public void initDateTimePicker(int year, int month, int day) {
        Context context = view.getContext();
        ViewGroup group = (ViewGroup) view;
        int height = screenheight > 0 ? screenheight / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;

        yearPicker = addPicker(context, group, height, START_YEAR, END_YEAR,
                Math.min(Math.max(year, START_YEAR), END_YEAR));
        monthPicker = addPicker(context, group, height, 1, 12, month + 1);
        // The day wheel first takes the length of the month already chosen, and then the day is
        // clamped into range; for example, February 2023 with day 31 gives 28.
        dayPicker = addPicker(context, group, height, 1, getMaxDay(), 1);
        dayPicker.setValue(Math.min(Math.max(day, 1), dayPicker.getMaxValue()));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 年月变化后更新当月天数，已选的日超出时取当月最后一天
                dayPicker.setMaxValue(getMaxDay());
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
    }

    private NumberPicker addPicker(Context context, ViewGroup group, int height, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's text field from taking focus and opening the
        // keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Without wrapping, the wheel stops at its minimum and maximum instead of jumping from the
        // last value back to the first.
        picker.setWrapSelectorWheel(false);
        // Width 0 with weight 1 splits the row's width evenly among the three wheels.
        group.addView(picker, new LinearLayout.LayoutParams(0, height, 1));
        return picker;
    }

    /**
     * 当前年月的天数
     */
    private int getMaxDay() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the chosen year and month and day 1 are
        // set.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // For example, this gives 29 for February 2024 and 28 for February 2023.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 按 pattern 格式化选中的日期
     */
    public String getTime(String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        // Because the time fields were cleared, any hours in the pattern show midnight.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
