/*
 * Converts packed yyyymmdd integers into Calendar instants at the start or end of that day, in
 * Japan time or the device zone, and rejects impossible dates with null.
 */
package com.zenvito.lagclient;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date helpers for the yyyymmdd integers of the data files.
 */
public final class Util {
    /**
     * The server and the event dates count in Japan time.
     */
    private static final TimeZone JST = TimeZone.getTimeZone("GMT+9");

    private Util() {}

    /**
     * Same as {@code yyyymmddToCalendar(yyyymmdd, false, true)}, for dates known to be valid.
     */
    @NonNull
    public static Calendar yyyymmddToCalendar(int yyyymmdd) {
        return yyyymmddToCalendar(yyyymmdd, false, true);
    }

    /**
     * Turns 20260401 into April 1st 2026, 00:00:00.000, or 23:59:59.999 when endOfDay is set.
     *
     * @param inJst true: the day in Japan time, false: in the device's time zone
     * @return null when the month or the day is out of range (e.g. 0)
     */
    @Nullable
    public static Calendar yyyymmddToCalendar(int yyyymmdd, boolean endOfDay, boolean inJst) {
        // 20240230 splits into y 2024, m 2, d 30; February 2024 has 29 days, so the month-length
        // check below returns null.
        int y = yyyymmdd / 10000;
        int m = (yyyymmdd / 100) % 100;
        int d = yyyymmdd % 100;
        if (y < 1 || m < 1 || m > 12 || d < 1) {
            return null;
        }
        Calendar c = inJst ? Calendar.getInstance(JST) : Calendar.getInstance();
        // Clearing first drops the current time, so the unset hour, minute and second fields are
        // zero.
        c.clear();
        // Day 1 is set before the range check so that getActualMaximum measures the target month,
        // which Calendar numbers from 0.
        c.set(y, m - 1, 1);
        if (d > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        c.set(Calendar.DAY_OF_MONTH, d);
        if (endOfDay) {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
        }
        c.getTimeInMillis(); // 内部フィールドを確定させる
        return c;
    }
}
