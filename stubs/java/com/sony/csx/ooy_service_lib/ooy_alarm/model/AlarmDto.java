// Stand-in for the voice-agent SDK's alarm record (outside code that cannot be had).
// Kept by OoyAlarmService in the app's preferences (Gson).
package com.sony.csx.ooy_service_lib.ooy_alarm.model;

public class AlarmDto {
	/** 無効（鳴らない）状態 */
	static final String STOP_STATE = "STOP_STATE";
	/** 次の鳴動を待っている状態 */
	static final String SET_STATE = "SET_STATE";
	/** 鳴動後、スヌーズ中の状態 */
	static final String SNOOZE_STATE = "SNOOZE_STATE";

	String alarmID;
	String wakeHour = "0";
	String wakeMinute = "0";
	/** next ring time (wake time, or the next snooze); an unset alarm answers its wake time */
	String hour = "0";
	String minute = "0";
	int snoozeTime = 0;
	GoOutTimeHolder goOutTimeHolder = null;
	boolean reminder = false;
	boolean checkFlags = false;
	String actionState = STOP_STATE;
	WeekHolder weekOfDay = new WeekHolder();
	/** time of the first ring of the current snooze series, 0 if none */
	long ringStartTime = 0;

	public String getAlarmID() {
		return alarmID;
	}

	public String getWakeHour() {
		return wakeHour;
	}

	public void setWakeHour(String hour) {
		wakeHour = hour;
	}

	public String getWakeMinute() {
		return wakeMinute;
	}

	public void setWakeMinute(String minute) {
		wakeMinute = minute;
	}

	public String getHour() {
		return STOP_STATE.equals(actionState) ? wakeHour : hour;
	}

	public String getMinute() {
		return STOP_STATE.equals(actionState) ? wakeMinute : minute;
	}

	/** @return snooze minutes, 0 = no snooze */
	public int getSnoozeTime() {
		return snoozeTime;
	}

	public void setSnoozeTime(int minutes) {
		snoozeTime = minutes;
	}

	/** @return notice times of a going-out alarm, null for other alarms */
	public GoOutTimeHolder getGoOutTimeHolder() {
		return goOutTimeHolder;
	}

	public void setGoOutTimeHolder(GoOutTimeHolder holder) {
		goOutTimeHolder = holder;
	}

	/** @return whether this is a night reminder */
	public boolean isReminder() {
		return reminder;
	}

	public void setReminder(boolean isReminder) {
		reminder = isReminder;
	}

	/** @return whether the alarm is set (enabled) */
	public boolean isCheckFlags() {
		return checkFlags;
	}

	/** @return "STOP_STATE", "SET_STATE" or "SNOOZE_STATE" */
	public String getActionState() {
		return actionState;
	}

	public WeekHolder getWeekOfDay() {
		return weekOfDay;
	}

	public void setWeekOfDay(WeekHolder week) {
		weekOfDay = week;
	}

	/** @return the first weekday 1..7 (see WeekHolder), "0" if none */
	public String getWeek() {
		return Integer.toString(weekOfDay.firstDay());
	}
}
