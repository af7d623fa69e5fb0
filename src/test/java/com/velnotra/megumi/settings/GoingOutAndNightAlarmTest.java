/*
 * Sets the going-out notice and the night reminder through their screens, and checks the alarm
 * store and the AlarmManager schedule after each change. A time clashing with the other kind of
 * alarm is refused in both directions: a reminder at the going-out time, and the going-out alarm
 * switched on over a reminder. Finally the EULA is accepted, the app is closed, and the Friday
 * reminder's scheduled PendingIntent is fired by hand. That ring goes through AlarmBootActivity to
 * the main screen, which must play music, say the reminder line and leave a notification that
 * reopens the same boot type. Each step relies on the state the previous one left.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.MultiAlarmMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Collections;

/**
 * Job 8: the going-out alarm's notice minutes, the night reminder, and a time that clashes with
 * another kind of alarm refused by the screen's overlap check; the night reminder's ring (job 9) plays
 * its music and scenario and leaves the reminder notification.
 */
public class GoingOutAndNightAlarmTest extends SettingsTestSupport {

	@Test
	public void goingOutNoticeAndNightReminderAreSetAClashIsRefusedAndTheReminderRings() throws Exception {
		launch();
		// Gives the main screen time to finish starting before the menu is used.
		run(3000);

		// going out (8:00 by default) on Wednesday, notice 15 minutes before
		MultiAlarmMenuActivity goOut = openFromSettingMenu(R.id.btn_setting_alarm_goout, MultiAlarmMenuActivity.class);
		assertEquals(7, alarms(2).size());
		goOut.findViewById(R.id.btn_week_change).performClick();
		AlertDialog week = dialog(goOut);
		// Row 3 is Wednesday; only that going-out day is on.
		row(week, 3).findViewById(R.id.alarm_view).performClick();
		ok(week);
		goOut.findViewById(R.id.btn_sub_time_change).performClick();
		AlertDialog notice = dialog(goOut);
		inDialog(notice, NumberPicker.class).setValue(15);
		ok(notice);
		for (AlarmDto a : alarms(2)) {
			// Every going-out alarm stores the notice as a one-element list of minutes, not just
			// Wednesday's.
			assertEquals(Collections.singletonList(15), a.getGoOutTimeHolder().getTimeList());
		}
		assertEquals("15 分前", ((TextView) goOut.findViewById(R.id.sub_time_num)).getText().toString());
		// 8:00 minus the 15-minute notice gives 7:45 on Wednesday.
		assertTrue(scheduledAt(Calendar.WEDNESDAY, 7, 45));   // the notice, 15 minutes before 8:00
		goOut.finish();

		// night reminder (no sub time) on Friday at 22:30
		MultiAlarmMenuActivity night = openFromSettingMenu(R.id.btn_setting_alarm_night, MultiAlarmMenuActivity.class);
		// The night screen has no sub-time setting, so its frame is hidden.
		assertEquals(View.GONE, night.findViewById(R.id.sub_time_info_frame).getVisibility());
		night.findViewById(R.id.btn_week_change).performClick();
		week = dialog(night);
		row(week, 5).findViewById(R.id.alarm_view).performClick();
		ok(week);
		// The all-days button sets 22:30 on all seven night alarms, but only Friday is on.
		setTime(night, 22, 30);
		assertEquals(7, alarms(1).size());
		for (AlarmDto a : alarms(1)) {
			assertTrue(a.isReminder());
			assertEquals("22:30", a.getWakeHour() + ":" + a.getWakeMinute());
		}
		assertTrue(scheduledAt(Calendar.FRIDAY, 22, 30));
		// The two entries are Wednesday's at 7:45 and Friday's at 22:30.
		assertEquals(2, alarmManager().getScheduledAlarms().size());

		// 8:00 is the going-out alarm's time: refused with the overlap message, nothing changes
		setTime(night, 8, 0);
		AlertDialog error = dialog(night);
		assertEquals("おでかけと同じ時刻です。", message(error));
		for (AlarmDto a : alarms(1)) {
			assertEquals("22:30", a.getWakeHour() + ":" + a.getWakeMinute());
		}
		// Friday's reminder stays scheduled at 22:30 after the refusal.
		assertTrue(scheduledAt(Calendar.FRIDAY, 22, 30));

		// a Thursday reminder at 8:00 (no going-out alarm that day) ...
		night.findViewById(R.id.btn_week_change).performClick();
		week = dialog(night);
		row(week, 4).findViewById(R.id.alarm_view).performClick();
		// Row 4 is Thursday: switched on, then its change button sets that day alone to 8:00,
		// which is accepted since going-out is off on Thursday.
		row(week, 4).findViewById(R.id.alarm_change).performClick();
		pickTime(night, 8, 0);
		ok(week);
		night.finish();
		// ... then the going-out alarm switched on for Thursday by tapping its row: refused, it stays off
		goOut = openFromSettingMenu(R.id.btn_setting_alarm_goout, MultiAlarmMenuActivity.class);
		goOut.findViewById(R.id.btn_week_change).performClick();
		week = dialog(goOut);
		row(week, 4).findViewById(R.id.alarm_view).performClick();
		// The refusal message ends with the same clash phrase as the one above.
		assertTrue(message(dialog(goOut)).endsWith("と同じ時刻です。"));
		// Only Wednesday stays on among the going-out alarms.
		assertEquals(1, alarms(2).stream().filter(AlarmDto::isCheckFlags).count());

		// with the EULA accepted and the app left, the reminder rings at 22:30 on Friday
		acceptEula();
		closeApp();
		// Sends the Friday reminder's PendingIntent directly, with no clock change, to play the
		// ring.
		scheduled(Calendar.FRIDAY, 22, 30).operation.send();
		run(300);
		Intent boot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The ring asks AlarmBootActivity for the night-alarm boot type.
		assertEquals("start_night_alarm_boot", boot.getStringExtra("start_boot_type"));
		launch(bootToMain(boot));
		// Waits until background music plays before waiting for the reminder line.
		runUntil(() -> MyApplication.getCommon().m_SPBgm.isSoundPlay());   // her night music
		runUntil(() -> spoken().contains("そろそろ寝る時間だよ。明日のアラームはこのままでいい？"));
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The first posted notification is taken to be the reminder.
		Notification reminder = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(main.get().getString(R.string.notification_title_reminder),
				String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// Tapping the notification opens the main screen with the same night-alarm boot type.
		Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(VelnotraMegumiMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("start_night_alarm_boot", open.getStringExtra("start_boot_type"));
	}

	/**
	 * Uses the all-days time button, so the time applies to every night alarm.
	 */
	private void setTime(MultiAlarmMenuActivity screen, int hour, int minute) {
		screen.findViewById(R.id.btn_alarm_change).performClick();
		pickTime(screen, hour, minute);
	}

	/** The user sets the time in the time dialog the screen shows and confirms. */
	private void pickTime(MultiAlarmMenuActivity screen, int hour, int minute) {
		AlertDialog picker = dialog(screen);
		TimePicker time = inDialog(picker, TimePicker.class);
		time.setHour(hour);
		time.setMinute(minute);
		ok(picker);
	}

	/** Whether something is scheduled with AlarmManager on that weekday at that time. */
	private static boolean scheduledAt(int weekday, int hour, int minute) {
		return scheduled(weekday, hour, minute) != null;
	}

	/** What is scheduled with AlarmManager on that weekday at that time, or null. */
	private static ScheduledAlarm scheduled(int weekday, int hour, int minute) {
		for (ScheduledAlarm s : alarmManager().getScheduledAlarms()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(s.getTriggerAtMs());
			if (c.get(Calendar.DAY_OF_WEEK) == weekday && c.get(Calendar.HOUR_OF_DAY) == hour
					&& c.get(Calendar.MINUTE) == minute) {
				return s;
			}
		}
		return null;
	}
}
