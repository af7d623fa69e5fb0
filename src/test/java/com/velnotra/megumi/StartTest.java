/*
 * Launches a fresh install and waits until the character has spoken and item 10201 is recorded. It
 * then checks the session id, server time, item count, the hidden start-up screen and the first
 * spoken line.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velnotra.megumi.app.MyApplication;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/** Job 1: launcher → main screen, session with the server, data set up, start-up animation, start scenario. */
public class StartTest extends AppTestSupport {

	@Test
	public void launcherOpensMainScreenAndStartScenarioTalks() {
		VelnotraMegumiMainActivity a = launch();
		// Both conditions are awaited together, so the asserts below read settled values whichever
		// comes first.
		runUntil(() -> !spoken().isEmpty() && PersistentDataManager.findItemNumById(10201) != null);

		String sid = PersistentDataManager.getSessionId();
		assertNotNull(sid);
		// The two stores must agree on the session id.
		assertEquals(sid, MyApplication.getDataManager().getSessionId());
		assertNotNull(PersistentDataManager.getLastServerDateTime());
		assertEquals(Integer.valueOf(1), PersistentDataManager.findItemNumById(10201));
		assertEquals(View.GONE, a.findViewById(R.id.startup_screen).getVisibility());
		assertTrue(spoken().get(0).contains("よろしくね"));
		assertFalse(a.isFinishing());
	}
}
