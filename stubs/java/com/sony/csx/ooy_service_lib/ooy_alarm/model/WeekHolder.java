// Stand-in for the voice-agent SDK's alarm weekdays (outside code that cannot be had).
// Day n (1..7) is java.util.Calendar's DAY_OF_WEEK: 1 = Sunday ... 7 = Saturday.
package com.sony.csx.ooy_service_lib.ooy_alarm.model;

import android.util.SparseBooleanArray;

public class WeekHolder {
	private boolean[] mDays = new boolean[7];

	/** @param day 1..7 */
	public void setCheck(int day) {
		mDays[day - 1] = true;
	}

	/** @return checked days, keyed 0..6 (day - 1) */
	public SparseBooleanArray getWeekSparseArray() {
		SparseBooleanArray array = new SparseBooleanArray();
		for (int i = 0; i < mDays.length; i++) {
			if (mDays[i]) {
				array.put(i, true);
			}
		}
		return array;
	}

	/** @return whether day (1..7) rings; a holder with no day checked rings every day */
	boolean rings(int day) {
		for (boolean d : mDays) {
			if (d) {
				return mDays[day - 1];
			}
		}
		return true;
	}

	/** @return the first checked day 1..7, or 0 */
	int firstDay() {
		for (int i = 0; i < mDays.length; i++) {
			if (mDays[i]) {
				return i + 1;
			}
		}
		return 0;
	}
}
