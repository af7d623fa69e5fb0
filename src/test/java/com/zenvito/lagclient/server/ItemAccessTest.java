/*
 * Runs the item jobs against the server: the first grant, add, use, sending counts, and restore on
 * another install. It also backs up a stamp card together with pin and flag bits through
 * backupStamp, and reads them back from the restore listener. backUpStampCardAndRestore runs the
 * backup and the takeover, so each test checks only what the restore returns.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.DummyItemInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Items: first grant, add, use, push and restore; the stamp card and flag bits backed up as dummy items. */
public class ItemAccessTest extends ServerTestSupport {

	@Test
	public void itemCountsGoToTheServerAndComeBack() throws Exception {
		String sid = newSession();
		Item init = new Item();
		// The first grant sets 10201 and 10202 to 5, and the listener reports isDefault; an item
		// not in the grant, such as 10203, reads 0 rather than null.
		DataAccessManager.initItems(new int[] {10201, 10202}, new int[] {5, 5}, true, init);
		assertEquals(0, await(init));
		assertTrue(init.isDefault());
		assertEquals(Integer.valueOf(5), PersistentDataManager.findItemNumById(10201));
		assertEquals(Integer.valueOf(0), PersistentDataManager.findItemNumById(10203));

		Item add = new Item();
		DataAccessManager.addItem(10203, 2, add);
		assertEquals(0, await(add));
		Item use = new Item();
		// Using one 10201 takes it from 5 to 4, as seen in the listener's item list.
		DataAccessManager.useItem(10201, use, false);
		assertEquals(0, await(use));
		assertEquals(4, use.mItemList.findItemById(10201).getNum().intValue());
		Item push = new Item();
		// Sends the local count of 10203 (2), so the restore below finds it on the server.
		DataAccessManager.pushCurrentNumsToServer(new int[] {10203}, push);
		assertEquals(0, await(push));

		restoreOnAnotherInstall(sid);
		Item restore = new Item();
		DataAccessManager.restoreItems(restore);
		assertEquals(0, await(restore));
		assertEquals(Integer.valueOf(4), PersistentDataManager.findItemNumById(10201));
		assertEquals(Integer.valueOf(5), PersistentDataManager.findItemNumById(10202));
		assertEquals(Integer.valueOf(2), PersistentDataManager.findItemNumById(10203));
		// The pro-item-distributed mark is set by the first grant and comes back after the
		// restore.
		assertEquals(Boolean.TRUE, PersistentDataManager.isProItemDistributed());
	}

	@Test
	public void stampCardAndFlagBitsAreBackedUpAndRestored() throws Exception {
		String sid = newSession();
		Item init = new Item(); // start-up grant: marks the pro items given, which the backup sends too
		DataAccessManager.initItems(new int[] {10201}, new int[] {1}, true, init);
		assertEquals(0, await(init));
		Item restore = backUpStampCardAndRestore(sid, 20260512, 20260510, 20260511);
		// Days sent in the order 12, 10, 11 come back sorted in ascending order.
		assertEquals(Arrays.asList(20260510, 20260511, 20260512), restore.stamp().getStamp());
		assertEquals(Integer.valueOf(5), restore.pinBits());
		assertEquals(Integer.valueOf(3), restore.flagBits());
	}

	@Test
	public void stampCardIsBackedUpBeforeAnyGrant() throws Exception {
		String sid = newSession();
		// The backup works without any earlier initItems.
		Item restore = backUpStampCardAndRestore(sid, 20260510, 20260511);
		assertEquals(Arrays.asList(20260510, 20260511), restore.stamp().getStamp());
		assertEquals(Integer.valueOf(5), restore.pinBits());
		assertEquals(Integer.valueOf(3), restore.flagBits());
	}

	/** Backs up a stamp card with these days (pin bits 5, flag bits 3), then restores on another install. */
	private Item backUpStampCardAndRestore(String sid, Integer... days) throws Exception {
		// The stamp days travel in a DummyItemInfo; pin bits 5 and flag bits 3 are passed
		// separately and come back in mPinIndex and mFlags.
		DummyItemInfo stamp = new DummyItemInfo();
		// Arrays.asList gives a fixed-size list; wrapping it in an ArrayList gives setStamp a list
		// that can be resized.
		stamp.setStamp(new ArrayList<>(Arrays.asList(days)));
		Item backup = new Item();
		DataAccessManager.backupStamp(stamp, 5, 3, backup);
		assertEquals(0, await(backup));

		restoreOnAnotherInstall(sid);
		Item restore = new Item();
		DataAccessManager.restoreItems(restore);
		assertEquals(0, await(restore));
		return restore;
	}
}
