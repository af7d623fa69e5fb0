/*
 * Runs the mood (Gokigen) jobs against the server: init, set, add, backup and restore, plus an add
 * that uses a mood item and sends its new count. restoredGokigen moves the session to a fresh
 * install and restores the mood, so the value it returns is the server's copy and not the local
 * one.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/** Mood: init, set and add (clamped), backup and restore through the server. */
public class GokigenAccessTest extends ServerTestSupport {

	@Test
	public void moodIsSetAddedBackedUpAndRestored() throws Exception {
		String sid = newSession();
		Gokigen init = new Gokigen();
		DataAccessManager.initGokigen(50, init);
		assertEquals(0, await(init));
		// The first init with 50 reports that the default value was used.
		assertTrue(init.isDefault());

		Gokigen set = new Gokigen();
		// Traced: 200 is above the limit of 160 and is clamped to 160.
		DataAccessManager.setGokigen(200, 160, 0, true, set);
		assertEquals(0, await(set));
		assertEquals(160, set.mGokigen);

		Gokigen add = new Gokigen();
		// Traced: 160 - 30 = 130, which is inside the range, so the clamp does not change it.
		DataAccessManager.addGokigen(-30, 160, 0, null, false, add);
		assertEquals(0, await(add));
		assertEquals(130, add.mGokigen);

		Gokigen backup = new Gokigen();
		DataAccessManager.backupGokigen(backup);
		assertEquals(0, await(backup));
		assertEquals(Integer.valueOf(130), restoredGokigen(sid));
	}

	@Test
	public void moodItemIsUsedUpAndItsCountSentWithTheMood() throws Exception {
		String sid = newSession();
		Item items = new Item();
		DataAccessManager.initItems(new int[] {10202}, new int[] {2}, true, items);
		assertEquals(0, await(items));
		Gokigen init = new Gokigen();
		DataAccessManager.initGokigen(50, init);
		assertEquals(0, await(init));

		Gokigen useItem = new Gokigen();
		// Traced: 50 - 20 = 30 using item 10202, whose count drops from 2 to 1.
		DataAccessManager.addGokigen(-20, 160, 0, 10202, true, useItem);
		assertEquals(0, await(useItem));
		assertEquals(30, useItem.mGokigen);

		// The mood and the item count are both read on the same restored install, so both must
		// have reached the server.
		assertEquals(Integer.valueOf(30), restoredGokigen(sid));
		Item restore = new Item();
		DataAccessManager.restoreItems(restore);
		assertEquals(0, await(restore));
		assertEquals(Integer.valueOf(1), PersistentDataManager.findItemNumById(10202));
	}

	private Integer restoredGokigen(String sid) throws Exception {
		restoreOnAnotherInstall(sid);
		Gokigen restore = new Gokigen();
		DataAccessManager.restoreGokigen(restore);
		assertEquals(0, await(restore));
		return PersistentDataManager.getGokigen();
	}
}
