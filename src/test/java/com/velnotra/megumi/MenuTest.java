/*
 * Tests menu navigation from the intents each click records rather than by running the screens.
 * Each menu activity is built from the intent that started it, and opened() clicks a button and
 * peeks at the next started intent. Results are fed back with receiveResult. The top menu's intent
 * is kept because the main screen's results must be matched to that request.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velnotra.megumi.app.ui.EventMenuActivity;
import com.velnotra.megumi.app.ui.HelpMenuActivity;
import com.velnotra.megumi.app.ui.ItemMenuActivity;
import com.velnotra.megumi.app.ui.LanguageMenuActivity;
import com.velnotra.megumi.app.ui.ModelChangeMenuActivity;
import com.velnotra.megumi.app.ui.MultiAlarmMenuActivity;
import com.velnotra.megumi.app.ui.SettingMenuActivity;
import com.velnotra.megumi.app.ui.StampMenuActivity;
import com.velnotra.megumi.app.ui.TopMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 21: the menu button's top menu, its screens, the setting menu's screens, and results back on the main screen. */
public class MenuTest extends MainScreenTestSupport {

	@Test
	public void menusOpenTheirScreensAndResultsComeBack() {
		launchSettled();
		a.findViewById(R.id.btn_mainmenu).performClick();
		Intent topIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(TopMenuActivity.class.getName(), topIntent.getComponent().getClassName());
		// Built from the recorded intent so the top menu sees the extras the main screen gave it.
		TopMenuActivity top = Robolectric.buildActivity(TopMenuActivity.class, topIntent).setup().get();

		assertEquals(HelpMenuActivity.class, opened(top, R.id.btn_top_help));
		assertEquals(ItemMenuActivity.class, opened(top, R.id.btn_top_item));
		assertEquals(StampMenuActivity.class, opened(top, R.id.btn_top_stamp));
		assertEquals(SettingMenuActivity.class, opened(top, R.id.btn_top_setting));
		// Peeks at the most recent for-result start, the setting click just made, and keeps its
		// intent to build the setting screen.
		Intent settingIntent = shadowOf(top).peekNextStartedActivityForResult().intent;

		SettingMenuActivity setting = Robolectric.buildActivity(SettingMenuActivity.class, settingIntent).setup().get();
		int[] alarmButtons = { R.id.btn_setting_alarm_morning, R.id.btn_setting_alarm_night, R.id.btn_setting_alarm_goout };
		for (int type = 0; type < 3; type++) {
			assertEquals(MultiAlarmMenuActivity.class, opened(setting, alarmButtons[type]));
			// getNextStartedActivity consumes the intent opened() only peeked at, so each pass
			// reads its own button's extra: 0, 1 and 2 for morning, night and going out.
			assertEquals(type, shadowOf(setting).getNextStartedActivity().getIntExtra("alarm_type", -1));
		}
		assertEquals(LanguageMenuActivity.class, opened(setting, R.id.btn_setting_language));
		assertEquals(ModelChangeMenuActivity.class, opened(setting, R.id.btn_setting_model_change));

		// a screen under the top menu asks for a scenario: the top menu hands it on, the main screen plays it
		assertEquals(EventMenuActivity.class, opened(top, R.id.btn_top_event));
		// The event screen's for-result intent is taken so the result below is matched to it; the
		// extra names the scenario the main screen should play.
		Intent eventIntent = shadowOf(top).getNextStartedActivityForResult().intent;
		shadowOf(top).receiveResult(eventIntent, Activity.RESULT_OK, new Intent().putExtra("playScenarioID", "odekake_touch_00"));
		// The top menu finishes once it passes the result up; its result intent is then handed to
		// the main screen as the answer to the top-menu request.
		assertTrue(top.isFinishing());
		shadowOf(a).receiveResult(topIntent, Activity.RESULT_OK, shadowOf(top).getResultIntent());
		runUntil(() -> spoken().contains("おかえりなさい！"));

		// a screen asks for the item menu: the main screen opens it on the all-items page
		shadowOf(a).receiveResult(topIntent, Activity.RESULT_OK, new Intent().putExtra("open_menu", "item"));
		Intent item = shadowOf(a).getNextStartedActivity();
		assertEquals(ItemMenuActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(4, item.getIntExtra("show_page", -1));
	}

	/** Clicks a menu button and tells which screen it opened (left on the started list). */
	private static Class<?> opened(Activity menu, int button) {
		menu.findViewById(button).performClick();
		Intent next = shadowOf(menu).peekNextStartedActivity();
		try {
			return Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
