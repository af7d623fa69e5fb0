/*
 * A single test: after a new session, consumePin with a typed 16-character code ends with
 * RESULT_PIN_CANNOT_SERVE. ServiceInfo.getInstance(ctx) is called first, in the same order the
 * serial code screen uses.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.event.ServiceInfo;

import org.junit.Test;

/** Serial code entry: a code the user types is refused. */
public class PinAccessTest extends ServerTestSupport {

	@Test
	public void typedSerialCodeIsRefused() throws Exception {
		newSession();
		ServiceInfo.getInstance(ctx); // as the serial code screen does before consuming
		Pin pin = new Pin();
		DataAccessManager.consumePin("ABCDEFGH12345678", pin);
		assertEquals(DataAccessManager.RESULT_PIN_CANNOT_SERVE, await(pin));
	}
}
