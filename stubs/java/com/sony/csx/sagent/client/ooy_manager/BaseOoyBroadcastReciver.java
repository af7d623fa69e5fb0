// Stand-in for the voice-agent SDK's alarm receiver base (outside code that cannot be had): receives the
// broadcasts OoyAlarmService schedules, reads the alarm back and hands it to the app's hooks.
package com.sony.csx.sagent.client.ooy_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.OoyAlarmService;

public abstract class BaseOoyBroadcastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String kind = intent.getStringExtra(OoyAlarmService.EXTRA_KIND);
		long time = intent.getLongExtra(OoyAlarmService.EXTRA_TIME, 0);
		int goingTime = intent.getIntExtra(OoyAlarmService.EXTRA_GOING_TIME, 0);
		AlarmDto alarm = OoyAlarmService.fired(context, intent.getLongExtra(OoyAlarmService.EXTRA_ID, -1), kind, time);
		// Deleted or unset after the ring was scheduled.
		if (alarm == null) {
			return;
		}
		OoyClientManagerFactory.alarmsChanged();
		if (OoyAlarmService.KIND_NOTICE.equals(kind)) {
			startOutEvent(context, alarm, goingTime);
		} else if (OoyAlarmService.KIND_SNOOZE.equals(kind)) {
			startAlarmEvent(context, alarm, true, OoyAlarmService.elapsedMinutes(alarm, time));
		} else {
			startAlarmEvent(context, alarm, false, 0);
		}
	}

	/** @deprecated the stand-in calls the four-argument form */
	@Deprecated
	protected abstract void startAlarmEvent(Context context, AlarmDto alarm);

	/**
	 * @param timer minutes since the first ring, for a snooze
	 */
	protected abstract void startAlarmEvent(Context context, AlarmDto alarm, boolean isSnooze, int timer);

	/**
	 * @param goingTime minutes left until the going-out time
	 */
	protected abstract void startOutEvent(Context context, AlarmDto alarm, int goingTime);
}
