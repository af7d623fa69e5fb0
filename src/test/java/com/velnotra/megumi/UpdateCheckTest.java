/*
 * Stores a finished tutorial and makes OoyStandIn report the highest version code, then launches.
 * It waits for the UPDATE dialog and the spoken announcement.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertTrue;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;

import org.junit.Test;

/** Job 6's update check: the service publishes a newer version → the character says so and the update dialog shows. */
public class UpdateCheckTest extends AppTestSupport {

	@Test
	public void newerVersionIsAnnouncedWithTheUpdateDialog() {
		EarlierRun.stored(d -> d.settingFlagInfo().setFlag("flag_tutorial_end", true));
		// Integer.MAX_VALUE: no int version code is higher.
		OoyStandIn.latestVersionCode = Integer.MAX_VALUE;
		VelnotraMegumiMainActivity a = launch();
		runUntil(() -> EarlierRun.dialog(a, "UPDATE") != null);
		assertTrue(spoken().contains("新しいバージョンが出ているよ。"));
	}
}
