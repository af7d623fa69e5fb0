/*
 * Runs operator item delivery against GameServer. Two deliveries are queued for the session;
 * askItemDelivery fetches them into a cache, receiveItemDelivery applies them to the local store,
 * and setDeliveredItem sends the new counts. Another install then restores items and mood and asks
 * and receives again. The totals stay the same, so each delivery is applied only once.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnotra.stub.server.GameServer;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/** Operator item delivery: asked for, received (told to the server) and applied to the server's counts. */
public class DeliveryAccessTest extends ServerTestSupport {

	@Test
	public void deliveredItemsAndMoodAreReceivedOnceAndApplied() throws Exception {
		String sid = newSession();
		Item items = new Item();
		// Item 10201 starts at 1 and the mood at 50, the values the deliveries below add to.
		DataAccessManager.initItems(new int[] {10201}, new int[] {1}, true, items);
		assertEquals(0, await(items));
		Gokigen mood = new Gokigen();
		DataAccessManager.initGokigen(50, mood);
		assertEquals(0, await(mood));
		// Traced: item 10201 goes from 1 plus 2 to 3, and the delivery of 20301 with 10 moves the
		// mood from 50 to 60.
		GameServer.queueDelivery(sid, 10201, 2);
		GameServer.queueDelivery(sid, 20301, 10);

		Delivery ask = new Delivery();
		DataAccessManager.askItemDelivery(ask);
		assertEquals(0, await(ask));
		// The ask must leave a valid cache; the receive step works from it.
		assertTrue(ask.hasValidCache());
		Delivery receive = new Delivery();
		DataAccessManager.receiveItemDelivery(receive);
		assertEquals(0, await(receive));
		assertEquals(Integer.valueOf(3), PersistentDataManager.findItemNumById(10201));
		assertEquals(Integer.valueOf(60), PersistentDataManager.getGokigen());
		Delivery apply = new Delivery();
		DataAccessManager.setDeliveredItem(apply);
		assertEquals(0, await(apply));
		// someItemSet is true because the received delivery changed counts that had to be sent.
		assertTrue(apply.someItemSet());

		// Another install of the session finds the counts on the server and nothing left to receive.
		restoreOnAnotherInstall(sid);
		Item restore = new Item();
		DataAccessManager.restoreItems(restore);
		assertEquals(0, await(restore));
		Gokigen restoreMood = new Gokigen();
		DataAccessManager.restoreGokigen(restoreMood);
		assertEquals(0, await(restoreMood));
		Delivery askAgain = new Delivery();
		DataAccessManager.askItemDelivery(askAgain);
		assertEquals(0, await(askAgain));
		Delivery receiveAgain = new Delivery();
		DataAccessManager.receiveItemDelivery(receiveAgain);
		assertEquals(0, await(receiveAgain));
		// Still 3 and 60: the second receive added nothing, because nothing was left for this
		// session.
		assertEquals(Integer.valueOf(3), PersistentDataManager.findItemNumById(10201));
		assertEquals(Integer.valueOf(60), PersistentDataManager.getGokigen());
	}
}
