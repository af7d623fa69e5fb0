/*
 * Stores a finished tutorial with a pending home-coming, a last boot 25 hours back and mood 121,
 * then launches. It checks the homecoming line, the lowered mood, and that the flag clears without
 * the other greeting.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velnotra.megumi.app.MyApplication;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19: a day away lowers the mood by one per 12 hours; coming home, the character greets by
 * the mood's band (121 - 2 = 119: "mid high").
 */
public class MoodTest extends AppTestSupport {

	@Test
	public void moodFallsWhileAwayAndTheHomecomingTalkFollowsIt() throws Exception {
		// 25 hours holds two whole 12-hour steps (24 hours), so the mood drops by two: 121 to 119.
		long dayAndAHalfAgo = System.currentTimeMillis() - 25L * 3600 * 1000;
		EarlierRun.stored(d -> {
			d.settingFlagInfo().setFlag("flag_tutorial_end", true);
			d.settingFlagInfo().setFlag("flag_home_coming", true);
			d.bootInfo().lastBoot().setTimeInMillis(dayAndAHalfAgo);
			try {
				PersistentDataManager.setup(RuntimeEnvironment.getApplication());
				// PersistentDataManager is set up inside change so the mood is written to its own
				// store before newProcess drops its instance.
				PersistentDataManager.setGokigen(121);
				PersistentDataManager.write();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		launch();
		runUntil(() -> spoken().contains("ただいま。今日も楽しかったね。"));
		assertEquals(Integer.valueOf(119), PersistentDataManager.getGokigen());
		runUntil(() -> !MyApplication.getDataManager().settingFlagInfo().getFlag("flag_home_coming"));
		assertFalse(spoken().contains("ただいま！会いたかったよ！"));
	}
}
