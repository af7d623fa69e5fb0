/*
 * Stores one moment in epoch milliseconds. Each read or change builds a new Calendar in the
 * default time zone.
 */
package com.velnotra.common;

import java.util.Calendar;

/**
 * 日時情報(ミリ秒で保持)
 */
public class DateInfo {
	private long mMillis;

	/**
	 * Starts at the epoch.
	 */
	public DateInfo() {
		this(0);
	}

	public DateInfo(long millis) {
		mMillis = millis;
	}

	public long getTimeInMillis() { return mMillis; }

	public void setTimeInMillis(long millis) { mMillis = millis; }

	public void setHour(int hour) { set(Calendar.HOUR_OF_DAY, hour); }

	public void setMinute(int minute) { set(Calendar.MINUTE, minute); }

	/** 月(0始まり) */
	public int getMonth() { return calendar().get(Calendar.MONTH); }

	/** 日 */
	public int getDay() { return calendar().get(Calendar.DAY_OF_MONTH); }

	/** 時・分が同じか */
	public boolean compareHM(DateInfo other) {
		Calendar a = calendar(), b = other.calendar();
		// The date is ignored, so 7:30 on any two days matches.
		return a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY) && a.get(Calendar.MINUTE) == b.get(Calendar.MINUTE);
	}

	/** 年月日が同じか */
	public boolean compareYMD(DateInfo other) {
		Calendar a = calendar(), b = other.calendar();
		// Year plus day of year together identify a single calendar date.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private Calendar calendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mMillis);
		return cal;
	}

	private void set(int field, int value) {
		Calendar cal = calendar();
		cal.set(field, value);
		// Other fields are kept, so setHour(8) on 10:45 gives 8:45 on the same date.
		mMillis = cal.getTimeInMillis();
	}
}
