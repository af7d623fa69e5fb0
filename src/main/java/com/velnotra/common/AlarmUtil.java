/*
 * Finds and creates the voice agent's alarms through the shared controller from
 * OoyControllerSingletonHolder. Every lookup reads all alarms again with alarmReadAll and sorts
 * them into a type with typeOf. The next-alarm queries then turn each alarm's weekday, hour and
 * minute into the next moment it falls on and keep the earliest one. setNewAlarm sets exactly the
 * fields that typeOf reads, so a new alarm is listed under the type it was made for.
 */
package com.velnotra.common;

import com.velnotra.megumi.app.controller.OoyControllerSingletonHolder;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.GoOutTimeHolder;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

/**
 * 音声エージェントのアラーム情報の検索と作成
 * <p>
 * アラーム種別: 0 = 目覚まし(スヌーズ), 1 = 夜のリマインダー, 2 = 外出通知
 */
public final class AlarmUtil {

	/** 曜日順(getWeek: 日曜=1..土曜=7) */
	public static class AlarmDtoComparator implements Comparator<AlarmDto> {
		@Override
		public int compare(AlarmDto a, AlarmDto b) {
			// The week text is parsed on every call, so alarms with no weekday (0) sort before
			// Sunday.
			return Integer.compare(getAlarmWeek(a), getAlarmWeek(b));
		}
	}

	/** 種別のアラーム一覧 */
	public static ArrayList<AlarmDto> getAlarmList(int type) {
		ArrayList<AlarmDto> list = new ArrayList<AlarmDto>();
		for (AlarmDto dto : OoyControllerSingletonHolder.getOoyController().alarmReadAll()) {
			if (typeOf(dto) == type) list.add(dto);
		}
		return list;
	}

	/** 種別のアラームで次に時刻が来るもの(ON/OFF問わず)、無ければ null */
	public static AlarmDto getNextAlarmDto(int type) {
		return next(type, false, false);
	}

	/** 種別の有効なアラームで次に鳴るもの、無ければ null */
	public static AlarmDto getNextPlayAlarmDto(int type) {
		return next(type, true, false);
	}

	/** 種別の有効な週末(土日)アラームで次に鳴るもの、無ければ null */
	public static AlarmDto getNextPlayWeekAlarmDto(int type) {
		return next(type, true, true);
	}

	/** アラームの曜日(日曜=1..土曜=7)、曜日指定なしは 0 */
	public static int getAlarmWeek(AlarmDto dto) {
		// The week text must hold an integer, or parseInt throws NumberFormatException; the
		// comparator and the next-alarm queries call this, so they would throw too.
		return Integer.parseInt(dto.getWeek());
	}

	/** アラームの曜日名 [日本語, 英語]、曜日指定なしは空 */
	public static ArrayList<String> getWeekdayString(AlarmDto dto) {
		ArrayList<String> names = new ArrayList<String>();
		int week = getAlarmWeek(dto);
		if (week != 0) {
			// getWeekdays() has an empty entry at index 0 and Sunday at index 1, so the
			// Calendar-style week value indexes it directly.
			names.add(new DateFormatSymbols(Locale.JAPAN).getWeekdays()[week]);
			names.add(new DateFormatSymbols(Locale.US).getWeekdays()[week]);
		}
		return names;
	}

	/** 既定の時刻で新しいアラームを作る */
	public static long setNewAlarm(int type) {
		switch (type) {
			case 1: return setNewAlarm(type, 22, 0, 0);		// 夜 22:00
			case 2: return setNewAlarm(type, 8, 0, 5);		// 外出 8:00、5分前に通知
			default: return setNewAlarm(type, 7, 0, 5);		// 目覚まし 7:00、スヌーズ5分
		}
	}

	/**
	 * 新しいアラームを作る
	 * @param time 目覚まし: スヌーズ分、外出: 通知する分前
	 * @return アラームID、失敗は -1
	 */
	public static long setNewAlarm(int type, int hour, int minute, int time) {
		AlarmDto dto = OoyControllerSingletonHolder.getOoyController().newData();
		dto.setWakeHour(Integer.toString(hour));
		dto.setWakeMinute(Integer.toString(minute));
		// typeOf checks the reminder flag first and then whether a go-out holder exists, so these
		// branches decide the type. A type other than 0 to 2 only gets its time set.
		if (type == 0) {
			dto.setSnoozeTime(time);
		} else if (type == 1) {
			dto.setReminder(true);
		} else if (type == 2) {
			GoOutTimeHolder holder = new GoOutTimeHolder();
			ArrayList<Integer> times = new ArrayList<Integer>();
			times.add(time);
			holder.setTimeList(times);
			dto.setGoOutTimeHolder(holder);
		}
		return OoyControllerSingletonHolder.getOoyController().alarmInsert(dto);
	}

	/** AlarmBootReceiver と同じ順で判定 */
	private static int typeOf(AlarmDto dto) {
		// A reminder counts as type 1 even when it also has a go-out holder.
		if (dto.isReminder()) return 1;
		return dto.getGoOutTimeHolder() == null ? 0 : 2;
	}

	private static AlarmDto next(int type, boolean playOnly, boolean weekendOnly) {
		AlarmDto nearest = null;
		long nearestTime = Long.MAX_VALUE;
		for (AlarmDto dto : getAlarmList(type)) {
			int week = getAlarmWeek(dto);
			if (playOnly && !dto.isCheckFlags()) continue;
			// An alarm with no weekday (0) never passes the weekend filter.
			if (weekendOnly && week != Calendar.SATURDAY && week != Calendar.SUNDAY) continue;
			long time = nextTime(week, Integer.parseInt(dto.getWakeHour()), Integer.parseInt(dto.getWakeMinute()));
			// Because the test is strictly less-than, a tie keeps the alarm that came earlier in
			// the list.
			if (time < nearestTime) {
				nearest = dto;
				nearestTime = time;
			}
		}
		return nearest;
	}

	/** 次にその曜日(0=毎日)・時刻になる時 */
	private static long nextTime(int week, int hour, int minute) {
		Calendar now = Calendar.getInstance();
		Calendar cal = (Calendar) now.clone();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (week != 0) {
			// Counts the days ahead to the target weekday. On a Wednesday (4), a Monday (2) alarm
			// is (2 - 4 + 7) % 7 = 5 days ahead; on the same weekday the result is 0.
			cal.add(Calendar.DAY_OF_MONTH, (week - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
		}
		// A time that is not later than now, including exactly now, moves to its next occurrence:
		// a week later for a weekday alarm, the next day for a daily one. For example, a daily
		// 7:00 alarm checked at 10:00 gives 7:00 tomorrow.
		if (!cal.after(now)) {
			cal.add(Calendar.DAY_OF_MONTH, week != 0 ? 7 : 1);
		}
		return cal.getTimeInMillis();
	}

	private AlarmUtil() {}
}
