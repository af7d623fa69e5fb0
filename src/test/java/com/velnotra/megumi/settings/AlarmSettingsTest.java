/*
 * Drives the morning alarm screen through its own buttons and dialogs, and after each step checks
 * both the agent's alarm store and what the shadowed AlarmManager has scheduled. The single test
 * runs in a fixed order: Monday on, 6:30 for all days, Monday alone to 6:45, a 10-minute snooze,
 * Monday off, then two days on and cancel all. Each step starts from the state the one before
 * left, so steps cannot be moved or dropped on their own. Opening screens, finding the dialog on
 * top and pressing its buttons all go through SettingsTestSupport.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.ui.MultiAlarmMenuActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** Job 8: the morning alarm screen — time for all days, for one day, a weekday off, snooze, cancel all. */
public class AlarmSettingsTest extends SettingsTestSupport {

	@Test
	public void morningAlarmIsSetChangedAndCancelledThroughItsScreen() {
		launch();
		// Gives the main screen time to finish starting before the menu button is pressed.
		run(3000);
		MultiAlarmMenuActivity screen = openFromSettingMenu(R.id.btn_setting_alarm_morning, MultiAlarmMenuActivity.class);
		// Before anything changes, the store already holds seven morning alarms, one per weekday.
		assertEquals(7, alarms(0).size());

		// Monday on (row 1 of the weekday list), then 6:30 for all days
		screen.findViewById(R.id.btn_week_change).performClick();
		AlertDialog week = dialog(screen);
		// Clicking a row's alarm_view toggles that day on; row 1 is Monday, whose alarm has week
		// value "2" as monday() expects.
		row(week, 1).findViewById(R.id.alarm_view).performClick();
		ok(week);
		setTime(screen, R.id.btn_alarm_change, 6, 30);
		for (AlarmDto a : alarms(0)) {
			assertEquals("6:30", a.getWakeHour() + ":" + a.getWakeMinute());
		}
		// Only Monday is on, so exactly one alarm is scheduled, and it must fall on Monday at
		// 6:30.
		assertRingsAt(Calendar.MONDAY, 6, 30);
		assertEquals("　 月 　 　 　 　 　", ((TextView) screen.findViewById(R.id.week_text)).getText().toString());

		// Monday alone to 6:45 (the row's change button)
		screen.findViewById(R.id.btn_week_change).performClick();
		week = dialog(screen);
		// The row's change button opens a time picker on top of the weekday list, so the picker is
		// confirmed first and the list after it.
		row(week, 1).findViewById(R.id.alarm_change).performClick();
		AlertDialog picker = dialog(screen);
		TimePicker time = inDialog(picker, TimePicker.class);
		time.setHour(6);
		time.setMinute(45);
		ok(picker);
		ok(week);
		assertEquals("45", monday().getWakeMinute());
		// Index 2 is another day's alarm; it staying at "30" shows that only Monday moved to 6:45.
		assertEquals("30", alarms(0).get(2).getWakeMinute());
		assertRingsAt(Calendar.MONDAY, 6, 45);

		// snooze 10 minutes on every day
		screen.findViewById(R.id.btn_sub_time_change).performClick();
		AlertDialog snooze = dialog(screen);
		inDialog(snooze, NumberPicker.class).setValue(10);
		ok(snooze);
		for (AlarmDto a : alarms(0)) {
			assertEquals(10, a.getSnoozeTime());
		}
		assertEquals("10 分", ((TextView) screen.findViewById(R.id.sub_time_num)).getText().toString());

		// Monday off with its check box
		screen.findViewById(R.id.btn_week_change).performClick();
		week = dialog(screen);
		row(week, 1).findViewById(R.id.week_check).performClick();
		ok(week);
		assertFalse(monday().isCheckFlags());
		// With Monday off no day is on, so nothing is left scheduled.
		assertNull(alarmManager().getNextScheduledAlarm());

		// two days on, then cancel all: confirm, "reset done", and the screen closes
		screen.findViewById(R.id.btn_week_change).performClick();
		week = dialog(screen);
		row(week, 1).findViewById(R.id.alarm_view).performClick();
		row(week, 3).findViewById(R.id.alarm_view).performClick();
		ok(week);
		// Rows 1 and 3 on give two scheduled alarms, one for each day.
		assertEquals(2, alarmManager().getScheduledAlarms().size());
		screen.findViewById(R.id.btn_alarm_cancel).performClick();
		// The first dialog is the cancel confirmation; the second is the reset message, and OK on
		// it closes the screen.
		ok(dialog(screen));
		AlertDialog done = dialog(screen);
		assertEquals(screen.getString(R.string.alarm_reset_success), message(done));
		ok(done);
		assertTrue(screen.isFinishing());
		for (AlarmDto a : alarms(0)) {
			assertFalse(a.isCheckFlags());
		}
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());
	}

	/**
	 * Opens the time dialog through the given button, sets hour and minute, and confirms, so the
	 * time applies to every day.
	 */
	private void setTime(MultiAlarmMenuActivity screen, int button, int hour, int minute) {
		screen.findViewById(button).performClick();
		AlertDialog picker = dialog(screen);
		TimePicker time = inDialog(picker, TimePicker.class);
		time.setHour(hour);
		time.setMinute(minute);
		ok(picker);
	}

	/**
	 * Searches the morning alarms for the one whose week value is "2" and fails the test if there
	 * is none.
	 */
	private AlarmDto monday() {
		List<AlarmDto> list = alarms(0);
		for (AlarmDto a : list) {
			if ("2".equals(a.getWeek())) {
				return a;
			}
		}
		throw new AssertionError("no Monday alarm");
	}

	/** The one alarm scheduled with AlarmManager rings on that weekday at that time. */
	static void assertRingsAt(int weekday, int hour, int minute) {
		List<ScheduledAlarm> all = alarmManager().getScheduledAlarms();
		assertEquals(1, all.size());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(all.get(0).getTriggerAtMs());
		assertEquals(weekday, c.get(Calendar.DAY_OF_WEEK));
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, c.get(Calendar.MINUTE));
	}
}
