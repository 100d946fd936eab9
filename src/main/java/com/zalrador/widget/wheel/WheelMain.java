/*
 * Builds a date picker, with optional hour and minute wheels, from five WheelView widgets looked
 * up in the given view, each fed by a NumericWheelAdapter. initDateTimePicker must run before
 * getTime, because it finds the wheels and gives them adapters. screenheight must be set before
 * that call, since the text size is derived from it and stays 0 while it is 0. A single listener
 * on the year and month wheels rebuilds the day wheel whenever either changes, so the day range
 * follows the month length. getTime turns the current wheel indexes back into calendar values.
 */
package com.zalrador.widget.wheel;

import java.util.Calendar;

import android.view.View;

import com.alrorio.R;

/**
 * Date (and time) picker on the wheels of R.layout.timepicker: year, month, day and, when
 * hasSelectTime, hour and min. getTime gives "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without time.
 * The day wheel follows the month length of the chosen year and month.
 */
public class WheelMain {

	/**
	 * The year wheel's index is the year minus START_YEAR: for example 2015 is index 25. The year
	 * wheel is not cyclic, so years outside 1990 to 2100 are clamped to the ends.
	 */
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度，用来定字体大小 **/
	public int screenheight;
	private boolean hasSelectTime;

	/**
	 * Shows the hour and minute wheels by default.
	 */
	public WheelMain(View view) {
		this(view, true);
	}

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * @param month zero-based, as Calendar.MONTH
	 * @param h     0-23
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel("年");
		// The adapter is set before setCurrentItem because setCurrentItem reads the item count
		// from the adapter.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The month is already zero-based, so it is used as the index directly, while the adapter
		// shows index + 1. Because setCyclic runs first, an out-of-range month wraps: 12 becomes
		// index 0.
		wv_month.setCurrentItem(month);

		// The day count is read from the year and month wheels, so they must be set first. For
		// example, 2016 and index 1 give 29 items.
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(getYear(), wv_month.getCurrentItem()), "%02d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// Days are one-based and indexes zero-based, so day 1 is index 0.
		wv_day.setCurrentItem(day - 1);

		// The listener is added only after the first year and month selection, so that selection
		// does not trigger it.
		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// setAdapter clamps the day, e.g. 31 becomes 30 on moving to April
				wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(getYear(), wv_month.getCurrentItem()), "%02d"));
			}
		};
		// The listener reads both wheels rather than newValue, so one instance serves the year
		// wheel and the month wheel.
		wv_year.addChangingListener(monthLength);
		wv_month.addChangingListener(monthLength);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);

		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		// The hidden wheels still get adapters and values; GONE also removes them from the layout.
		int visibility = hasSelectTime ? View.VISIBLE : View.GONE;
		wv_hours.setVisibility(visibility);
		wv_mins.setVisibility(visibility);

		// e.g. 1920 px high gives 48 px text
		int textSize = screenheight / 40;
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
		wv_hours.setTextSize(textSize);
		wv_mins.setTextSize(textSize);
	}

	/**
	 * Reverses the index mapping: index 25 gives 2015.
	 */
	private int getYear() {
		return wv_year.getCurrentItem() + START_YEAR;
	}

	/** 某年某月（从0起）的天数 **/
	private static int daysOf(int year, int month) {
		// clear() drops the current time fields, so only the year, the month and day 1 count.
		// getActualMaximum then allows for leap years: February 2015 gives 28 and February 2016
		// gives 29.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The month and day indexes get + 1, while hours and minutes are used as they are. For
	 * example, year index 25, month 5, day 0, hour 9 and minute 5 give "2015-06-01 09:05".
	 */
	public String getTime() {
		StringBuilder sb = new StringBuilder();
		sb.append(getYear()).append("-")
				.append(String.format("%02d", wv_month.getCurrentItem() + 1)).append("-")
				.append(String.format("%02d", wv_day.getCurrentItem() + 1));
		if (hasSelectTime) {
			sb.append(" ").append(String.format("%02d", wv_hours.getCurrentItem())).append(":")
					.append(String.format("%02d", wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}
}
