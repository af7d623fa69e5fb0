/*
 * Uses the cleared-device state and takes the start-anew path through the confirm dialog. It waits
 * for new speech, then compares session ids.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;

import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/** Job 2's session conflict: the user ignores the registered session and starts anew → a new session, the start scenario plays. */
public class NewSessionDialogTest extends ClearedDeviceSupport {

	@Test
	public void clearedDeviceStartsANewSession() {
		VelnotraMegumiMainActivity a = firstInstallThenClearData();
		// Counting lines first lets the wait below see only what is said after the choice, not the
		// first install's speech.
		int said = spoken().size();

		click(a, "AlreadySessionRegisteredDialog", DialogInterface.BUTTON_NEGATIVE);   // 新しく始める
		click(a, "IgnoreRegisteredKeyDialog", DialogInterface.BUTTON_POSITIVE);        // はい
		runUntil(() -> spoken().size() > said);
		assertNotNull(PersistentDataManager.getSessionId());
		assertNotEquals(firstSid, PersistentDataManager.getSessionId());
	}
}
