/*
 * Checks how DataAccessManager.startSession answers for each install state, giving every call a
 * fresh Session callback whose result code await() returns and whose mNewSessionId carries the
 * session id. The first test depends on newSession() having stored its id in PersistentDataManager
 * before the repeat start. The second depends on registerSessionIdKey succeeding before
 * reinstall(), so that startSession(null) can find the session again and forceRestoreFromServer
 * can make it local.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/** Starting a session: new install, the same install again, a reinstall, a brand-new session. */
public class SessionAccessTest extends ServerTestSupport {

	@Test
	public void newInstallHasNoKeyThenTheSameInstallKeepsItsSession() throws Exception {
		Session start = new Session();
		DataAccessManager.startSession(null, start);
		assertEquals(DataAccessManager.RESULT_NO_REGISTERED_KEY, await(start));
		assertNull(start.mNewSessionId);

		String sid = newSession();
		assertEquals(sid, PersistentDataManager.getSessionId());

		Session again = new Session();
		DataAccessManager.startSession(sid, again);
		assertEquals(0, await(again));
		assertEquals(sid, again.mNewSessionId);

		Session otherBackup = new Session();
		// A saved id other than the current session is refused as a mismatch rather than adopted.
		DataAccessManager.startSession("SOMEOTHERSESSION", otherBackup);
		assertEquals(DataAccessManager.RESULT_BACKUP_SID_MISMATCH, await(otherBackup));
	}

	@Test
	public void reinstalledDeviceFindsItsRegisteredSession() throws Exception {
		String sid = newSession();
		Session register = new Session();
		DataAccessManager.registerSessionIdKey(register);
		assertEquals(0, await(register));
		assertTrue(register.mNewSessionId.endsWith("(ANDROID_ID)"));

		reinstall();
		Session start = new Session();
		DataAccessManager.startSession(null, start);
		assertEquals(DataAccessManager.RESULT_REGISTERED_KEY_EXISTS, await(start));
		// The id found through the registered key is the one newSession() made before the
		// reinstall.
		assertEquals(sid, start.mNewSessionId);

		Session restore = new Session();
		DataAccessManager.forceRestoreFromServer(start.mNewSessionId, restore);
		assertEquals(0, await(restore));
		assertEquals(sid, PersistentDataManager.getSessionId());
	}
}
