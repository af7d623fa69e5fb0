/*
 * From the settled main screen, switches each mode in turn, either by its button or by setting a
 * scenario id on the main view. It waits for idle() between steps and checks saved flags, views,
 * orientation and window flags. All steps share one activity, so each starts from the state the
 * previous one left.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

import com.velnotra.megumi.app.MyApplication;

import org.junit.Test;

/** Job 20: outing, night, home-coming, restaurant and pajama modes as the buttons and scenarios switch them. */
public class ScreenModeTest extends MainScreenTestSupport {

	@Test
	public void buttonsAndScenariosSwitchTheScreenModes() {
		launchSettled();

		// outing: the button sets the mode and stays lit; the bubble brings her back
		View outing = a.findViewById(R.id.btn_odekake_mode);
		outing.performClick();
		runUntil(() -> stored("flag_odekake_mode"));
		assertFalse(outing.isEnabled());
		assertEquals(1.0f, outing.getAlpha(), 0f);
		a.findViewById(R.id.btn_odekake_hukidashi).performClick();
		runUntil(this::idle);
		assertTrue(spoken().contains("おかえりなさい！"));
		assertFalse(stored("flag_odekake_mode"));
		assertTrue(outing.isEnabled());

		// night reminder, "good night": night and home-coming modes, the model hidden, the night button shown
		view.setPlayScenarioID("night_reminder_00");
		// Taps item 0 of the night reminder's choice dialog; answer waits for it to show.
		answer(0);
		runUntil(this::idle);
		assertTrue(stored("flag_night_mode") && stored("flag_home_coming"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.reminder).getVisibility());
		View night = a.findViewById(R.id.btn_night_mode);
		assertEquals(View.VISIBLE, night.getVisibility());
		night.performClick();
		runUntil(this::idle);
		assertTrue(spoken().contains("おはよう、戻ってきたよ。"));
		assertFalse(stored("flag_night_mode") || stored("flag_home_coming"));
		assertEquals(View.GONE, night.getVisibility());

		// pajama: stored, landscape and full screen; its end unlocks the orientation
		view.setPlayScenarioID("pajamas_mode");
		runUntil(this::idle);
		assertTrue(stored("flag_pajama_mode"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// Masks the window flags: any nonzero result means full screen is set.
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		view.setPlayScenarioID("pajamas_mode_end");
		runUntil(this::idle);
		// UNSPECIFIED means the landscape lock is released, not that portrait is forced.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());

		// restaurant (last: she then waits for the event answer, job 17)
		view.setPlayScenarioID("event_restaurant");
		// Waits on speech rather than idle(), and the flag is read from memory, not through
		// stored().
		runUntil(() -> spoken().contains("ドリンクバーに来たね。答えを聞かせて。"));
		assertTrue(MyApplication.getDataManager().settingFlagInfo().getFlag("flag_restaurant_mode"));
	}
}
