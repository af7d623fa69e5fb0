/*
 * Checks requestServerDateTime on an install that took over a session: the first call fetches the
 * time from the server and must be within 60 s of the device clock. The second call gets an answer
 * again that is never earlier than the first.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvito.lagclient.access.DataAccessManager;

import org.junit.Test;

/** Server time: fetched from the server (time.html's Date), then taken from the cache. */
public class ServerDateTimeAccessTest extends ServerTestSupport {

	@Test
	public void serverTimeReachesTheListenerFetchedAndCached() throws Exception {
		// An install that took over a session has no server time cached yet.
		restoreOnAnotherInstall(newSession());

		DateTime fetched = new DateTime();
		DataAccessManager.requestServerDateTime(fetched);
		assertEquals(0, await(fetched));
		assertTrue(Math.abs(fetched.mServerDatetime.getTimeInMillis() - System.currentTimeMillis()) < 60000);

		DateTime cached = new DateTime();
		DataAccessManager.requestServerDateTime(cached);
		assertEquals(0, await(cached));
		// compareTo >= 0: the second time may equal the first or be later, but never earlier.
		assertTrue(cached.mServerDatetime.compareTo(fetched.mServerDatetime) >= 0);
	}
}
