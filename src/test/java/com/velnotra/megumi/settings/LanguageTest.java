/*
 * Checks the language screen's state and that one choice persists across a restart. On first start
 * the start scenario's alarm question appears as a subtitle; the screen shows the Japanese menu,
 * voice and subtitle options checked and hides the English ones. Choosing no subtitles, closing
 * the app and starting a new process must bring that choice back from storage. After that the line
 * is still spoken but not shown, and the stored values and UI locale match the choices.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.velnotra.common.Common;
import com.velnotra.megumi.EarlierRun;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.LanguageMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * Job 10: the language screen. Its English choices (menu, subtitles, voice) are hidden by the screen
 * itself, so the user keeps Japanese menu and voice and switches subtitles between Japanese (the
 * default) and none; the choice survives a restart, and the character's lines are then not shown.
 */
public class LanguageTest extends SettingsTestSupport {

	/** A line of the start scenario. */
	private static final String ALARM_QUESTION = "毎朝わたしが起こしてあげる。目覚ましを設定する？";

	@Test
	public void subtitlesChosenOnTheLanguageScreenSurviveARestart() {
		launch();
		// Polls the main screen for the line while the start scenario plays.
		assertTrue(shownAsSubtitle(ALARM_QUESTION));

		LanguageMenuActivity screen = openFromSettingMenu(R.id.btn_setting_language, LanguageMenuActivity.class);
		assertTrue(checked(screen, R.id.radio_menu_jp));
		assertTrue(checked(screen, R.id.radio_ooy_jp));
		assertTrue(checked(screen, R.id.radio_subtitle_jp));
		for (int english : new int[] { R.id.radio_menu_en, R.id.radio_subtitle_en, R.id.radio_ooy_en }) {
			assertEquals(View.GONE, screen.findViewById(english).getVisibility());
		}
		screen.findViewById(R.id.radio_subtitle_non).performClick();

		// the user leaves the app; the next start reads the settings back from storage
		closeApp();
		// A new process makes the next start read the settings back from storage instead of from
		// memory.
		EarlierRun.newProcess();
		// Cleared so the spoken-line check only sees lines from the new start.
		spoken().clear();
		launch();
		assertFalse(shownAsSubtitle(ALARM_QUESTION));
		assertTrue(spoken().contains(ALARM_QUESTION));   // said, but not shown

		screen = openFromSettingMenu(R.id.btn_setting_language, LanguageMenuActivity.class);
		assertTrue(checked(screen, R.id.radio_subtitle_non));
		assertTrue(checked(screen, R.id.radio_menu_jp));
		assertTrue(checked(screen, R.id.radio_ooy_jp));
		// Stored values read back through the data manager, after the restart.
		assertEquals(-1, MyApplication.getDataManager().getSubtitleSetting());
		assertEquals(0, MyApplication.getDataManager().getOOYLocaleSetting());
		assertEquals(Locale.JAPAN, Common.getUILocale(RuntimeEnvironment.getApplication()));
	}

	/** Whether the line appears on the screen within the first 6 s of the start scenario. */
	private boolean shownAsSubtitle(String line) {
		// Sixty polls, 100 ms apart, give the 6 s window; returns true as soon as the line is
		// visible.
		for (int i = 0; i < 60; i++) {
			if (visibleTexts(main.get()).contains(line)) {
				return true;
			}
			run(100);
		}
		return false;
	}

	private static boolean checked(LanguageMenuActivity screen, int id) {
		return ((RadioButton) screen.findViewById(id)).isChecked();
	}
}
