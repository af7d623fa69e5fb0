/*
 * From the settled main screen, taps the event count-down and waits for the effect fragment to
 * appear in the foremost effect container. It then waits for the fragment to leave before the
 * gacha dialog shows. Finally it checks the Analytics log tag for a screen hit and the setup
 * report.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import com.velnotra.event.EffectMovieFragment;
import com.velnotra.megumi.app.ui.DrawGachaDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Job 24: the gacha effect plays over the main screen before the drawn words; the app's analytics hits. */
public class EffectsTest extends MainScreenTestSupport {

	@Test
	public void gachaEffectPlaysAndAnalyticsHitsAreRecorded() {
		launchSettled();

		View countDown = a.findViewById(R.id.main_event_count_down_view);
		assertEquals(View.VISIBLE, countDown.getVisibility());
		countDown.performClick();
		runUntil(() -> a.getFragmentManager().findFragmentById(R.id.main_layout_effect_most_fore) instanceof EffectMovieFragment);
		// The waits run in order, so the gacha dialog only counts once the effect has been seen
		// and then removed.
		runUntil(() -> a.getFragmentManager().findFragmentById(R.id.main_layout_effect_most_fore) == null);
		runUntil(() -> shown(DrawGachaDialog.class));

		List<String> hits = ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList());
		assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("screenName=MainActivity")));
		// a first start sets the default mood and items: its setup report names them
		assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("category=Setup") && h.contains("action=Gokigen|Item")));
	}

	/**
	 * Looks through all fragments rather than by tag, matching any instance of the given class.
	 */
	private boolean shown(Class<?> dialog) {
		for (Fragment f : a.getFragmentManager().getFragments()) {
			if (dialog.isInstance(f)) return true;
		}
		return false;
	}
}
