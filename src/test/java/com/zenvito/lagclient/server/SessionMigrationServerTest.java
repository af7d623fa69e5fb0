/*
 * Exercises device transfer through DataAccessManager. A session first gets a Gokigen value, then
 * requestSessionChangeCode issues a 16-character code that is also kept in PersistentDataManager.
 * After newDevice() and reinstall(), migrateSession with that code returns the same session id,
 * and restoreGokigen brings the value back. Refusals come back as RESULT_FAILURE, with the
 * server's reason in ClientManager.getLastResultCode(): 3001 when a code is requested too soon
 * after migrating, 3003 for a code already used, and 3002 for a code never issued.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.net.ClientManager;

import org.junit.Test;

/** Device transfer: a change code is issued, another install migrates with it; wrong codes are refused. */
public class SessionMigrationServerTest extends ServerTestSupport {

	@Test
	public void changeCodeMovesTheSessionToAnotherInstall() throws Exception {
		String sid = newSession();
		Gokigen mood = new Gokigen();
		// The 77 set here is what getGokigen must return on the new install, which shows that
		// server-side data moved with the session.
		DataAccessManager.setGokigen(77, 160, 0, true, mood);
		assertEquals(0, await(mood));

		Session issue = new Session();
		DataAccessManager.requestSessionChangeCode(issue);
		assertEquals(0, await(issue));
		String code = issue.mSessionChangeCode;
		assertTrue(code, code.matches("[A-Z0-9]{16}"));
		assertEquals(code, PersistentDataManager.getSessionChangeCode());

		newDevice();
		reinstall();
		Session migrate = new Session();
		DataAccessManager.migrateSession(code, migrate);
		assertEquals(0, await(migrate));
		assertEquals(sid, migrate.mNewSessionId);
		Gokigen restore = new Gokigen();
		DataAccessManager.restoreGokigen(restore);
		assertEquals(0, await(restore));
		assertEquals(Integer.valueOf(77), PersistentDataManager.getGokigen());

		// Right after a model change no new code is issued.
		Session tooSoon = new Session();
		DataAccessManager.requestSessionChangeCode(tooSoon);
		assertEquals(DataAccessManager.RESULT_FAILURE, await(tooSoon));
		assertEquals(3001, ClientManager.getLastResultCode());

		newDevice();
		reinstall();
		Session usedAgain = new Session();
		DataAccessManager.migrateSession(code, usedAgain);
		assertEquals(DataAccessManager.RESULT_FAILURE, await(usedAgain));
		assertEquals(3003, ClientManager.getLastResultCode());
	}

	@Test
	public void unknownChangeCodeIsRefusedAndKeepsTheLocalSession() throws Exception {
		String sid = newSession();
		Session migrate = new Session();
		// The code has the valid form, 16 capitals, but was never issued, so the migration fails
		// and the local session id must stay as it was.
		DataAccessManager.migrateSession("ABCDEFGHJKLMNPQR", migrate);
		assertEquals(DataAccessManager.RESULT_FAILURE, await(migrate));
		assertEquals(3002, ClientManager.getLastResultCode());
		assertEquals(sid, PersistentDataManager.getSessionId());
	}
}
