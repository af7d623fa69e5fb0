// Stand-in for the voice-agent SDK's alarm service (outside code that cannot be had).
// Alarms are kept as JSON in the app's preferences; the next ring of each set alarm is scheduled with
// AlarmManager as a broadcast (action "<package>.action.ALARM") that BaseOoyBroadcastReciver receives.
package com.sony.csx.ooy_service_lib.ooy_alarm.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

public final class OoyAlarmService {
	public static final String EXTRA_ID = "ooy_alarm_id";
	public static final String EXTRA_KIND = "ooy_alarm_kind";
	public static final String EXTRA_GOING_TIME = "ooy_alarm_going_time";
	public static final String EXTRA_TIME = "ooy_alarm_time";
	/** 鳴動 */
	public static final String KIND_RING = "ring";
	/** スヌーズ再鳴動 */
	public static final String KIND_SNOOZE = "snooze";
	/** 外出通知 */
	public static final String KIND_NOTICE = "notice";

	private static final String PREF_NAME = "ooy_alarm_store";
	private static final String KEY_ALARMS = "alarms";
	private static final String KEY_NEXT_ID = "next_id";
	private static final Gson GSON = new Gson();

	private OoyAlarmService() {
	}

	/** @return a new alarm (not yet stored): 0:00, every day, unset */
	public static AlarmDto newData() {
		return new AlarmDto();
	}

	public static ArrayList<AlarmDto> readAll(Context context) {
		String json = prefs(context).getString(KEY_ALARMS, "[]");
		return GSON.fromJson(json, new TypeToken<ArrayList<AlarmDto>>() {}.getType());
	}

	/** @return the alarm, or null if there is none with that id */
	public static AlarmDto read(Context context, long id) {
		for (AlarmDto dto : readAll(context)) {
			if (Long.parseLong(dto.alarmID) == id) {
				return dto;
			}
		}
		return null;
	}

	/** @return the new id */
	public static long insert(Context context, AlarmDto dto) {
		long id = prefs(context).getLong(KEY_NEXT_ID, 1);
		prefs(context).edit().putLong(KEY_NEXT_ID, id + 1).apply();
		dto.alarmID = Long.toString(id);
		if (dto.checkFlags) {
			arm(context, dto, System.currentTimeMillis());
		}
		save(context, dto);
		return id;
	}

	/** Stores dto and re-arms or cancels it. @return its id, or -1 if the store has no such alarm */
	public static long update(Context context, AlarmDto dto) {
		if (dto.alarmID == null || read(context, Long.parseLong(dto.alarmID)) == null) {
			return -1;
		}
		if (dto.checkFlags) {
			arm(context, dto, System.currentTimeMillis());
		} else {
			unschedule(context, dto);
		}
		save(context, dto);
		return Long.parseLong(dto.alarmID);
	}

	/** @return the id of the deleted alarm, or -1 if the store has no such alarm */
	public static long delete(Context context, AlarmDto dto) {
		ArrayList<AlarmDto> list = readAll(context);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).alarmID.equals(dto.alarmID)) {
				unschedule(context, dto);
				list.remove(i);
				prefs(context).edit().putString(KEY_ALARMS, GSON.toJson(list)).apply();
				return Long.parseLong(dto.alarmID);
			}
		}
		return -1;
	}

	/** Sets the alarm (dto is changed in place) and schedules its next ring. */
	public static void setAlarm(Context context, AlarmDto dto) {
		dto.checkFlags = true;
		dto.ringStartTime = 0;
		arm(context, dto, System.currentTimeMillis());
		save(context, dto);
	}

	/** Ends a ringing or snoozing alarm and schedules its next ring. */
	public static void stopAlarm(Context context, AlarmDto dto) {
		dto.ringStartTime = 0;
		if (dto.checkFlags) {
			arm(context, dto, System.currentTimeMillis());
		} else {
			unschedule(context, dto);
		}
		save(context, dto);
	}

	/** Unsets the alarm (dto is changed in place) and cancels its scheduled ring. */
	public static void cancelAlarm(Context context, AlarmDto dto) {
		dto.checkFlags = false;
		dto.actionState = AlarmDto.STOP_STATE;
		dto.ringStartTime = 0;
		unschedule(context, dto);
		save(context, dto);
	}

	/**
	 * A scheduled broadcast arrived: schedules what follows (snooze or the next ring).
	 * @param time the time it was scheduled for
	 * @return the alarm, or null if it was deleted or unset meanwhile
	 */
	public static AlarmDto fired(Context context, long id, String kind, long time) {
		AlarmDto dto = read(context, id);
		if (dto == null || !dto.checkFlags) {
			return null;
		}
		long now = Math.max(System.currentTimeMillis(), time);
		if (KIND_RING.equals(kind)) {
			dto.ringStartTime = now;
		}
		if (!KIND_NOTICE.equals(kind) && dto.snoozeTime > 0) {
			dto.actionState = AlarmDto.SNOOZE_STATE;
			Calendar snooze = Calendar.getInstance();
			snooze.setTimeInMillis(now + dto.snoozeTime * 60000L);
			setNextTime(dto, snooze);
			schedule(context, dto, snooze.getTimeInMillis(), KIND_SNOOZE, 0);
		} else {
			arm(context, dto, now);
		}
		save(context, dto);
		return dto;
	}

	/**
	 * @param time the time the snooze was scheduled for
	 * @return whole minutes since the first ring of the current snooze series
	 */
	public static int elapsedMinutes(AlarmDto dto, long time) {
		return (int) ((Math.max(System.currentTimeMillis(), time) - dto.ringStartTime) / 60000L);
	}

	/** Schedules the first ring or going-out notice after the given time. */
	private static void arm(Context context, AlarmDto dto, long after) {
		int hour = Integer.parseInt(dto.wakeHour);
		int minute = Integer.parseInt(dto.wakeMinute);
		dto.actionState = AlarmDto.SET_STATE;
		// Notices are at most an hour before the ring, so eight days always hold the next event.
		for (int day = 0; day <= 7; day++) {
			Calendar ring = Calendar.getInstance();
			ring.setTimeInMillis(after);
			ring.add(Calendar.DAY_OF_MONTH, day);
			ring.set(Calendar.HOUR_OF_DAY, hour);
			ring.set(Calendar.MINUTE, minute);
			ring.set(Calendar.SECOND, 0);
			ring.set(Calendar.MILLISECOND, 0);
			if (!dto.weekOfDay.rings(ring.get(Calendar.DAY_OF_WEEK))) {
				continue;
			}
			long time = ring.getTimeInMillis();
			String kind = KIND_RING;
			int goingTime = 0;
			if (dto.goOutTimeHolder != null) {
				for (int notice : dto.goOutTimeHolder.getTimeList()) {
					long noticeTime = ring.getTimeInMillis() - notice * 60000L;
					if (noticeTime > after && noticeTime < time) {
						time = noticeTime;
						kind = KIND_NOTICE;
						goingTime = notice;
					}
				}
			}
			if (time > after) {
				setNextTime(dto, ring);
				schedule(context, dto, time, kind, goingTime);
				return;
			}
		}
	}

	private static void setNextTime(AlarmDto dto, Calendar time) {
		dto.hour = Integer.toString(time.get(Calendar.HOUR_OF_DAY));
		dto.minute = Integer.toString(time.get(Calendar.MINUTE));
	}

	private static void schedule(Context context, AlarmDto dto, long time, String kind, int goingTime) {
		Intent intent = broadcast(context, dto);
		intent.putExtra(EXTRA_KIND, kind);
		intent.putExtra(EXTRA_GOING_TIME, goingTime);
		intent.putExtra(EXTRA_TIME, time);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pending(context, dto, intent));
	}

	private static void unschedule(Context context, AlarmDto dto) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending(context, dto, broadcast(context, dto)));
	}

	private static Intent broadcast(Context context, AlarmDto dto) {
		Intent intent = new Intent(context.getPackageName() + ".action.ALARM");
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ID, Long.parseLong(dto.alarmID));
		return intent;
	}

	private static PendingIntent pending(Context context, AlarmDto dto, Intent intent) {
		return PendingIntent.getBroadcast(context, Integer.parseInt(dto.alarmID), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void save(Context context, AlarmDto dto) {
		ArrayList<AlarmDto> list = readAll(context);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).alarmID.equals(dto.alarmID)) {
				list.set(i, dto);
				prefs(context).edit().putString(KEY_ALARMS, GSON.toJson(list)).apply();
				return;
			}
		}
		list.add(dto);
		prefs(context).edit().putString(KEY_ALARMS, GSON.toJson(list)).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
