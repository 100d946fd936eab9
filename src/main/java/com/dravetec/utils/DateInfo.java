/*
 * One calendar cell: day number, lunar text, the holiday, current-month and weekend flags, and a
 * map of that day's task data, all behind getters.
 */
package com.dravetec.utils;

import java.util.HashMap;

/**
 * 日历的一格：公历日、农历文字、节日、是否本月、是否周末，以及这一天的任务信息。
 */
public class DateInfo {
	private int date;
	private String nongliDate;
	private boolean holiday;
	private boolean thisMonth;
	private boolean weekend;
	private HashMap<String, Object> taskInfoHashMap;

	public int getDate() {
		return date;
	}

	public String getNongliDate() {
		return nongliDate;
	}

	public boolean isHoliday() {
		return holiday;
	}

	public boolean isThisMonth() {
		return thisMonth;
	}

	public boolean isWeekend() {
		return weekend;
	}

	public HashMap<String, Object> getTaskInfoHashMap() {
		return taskInfoHashMap;
	}
}
