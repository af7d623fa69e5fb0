/*
 * Walks the cleared-device dialogs in order, backing out of the start-anew confirmation before
 * choosing restore. It expects the first install's session id back once the success dialog shows.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/**
 * Job 2's session conflict: the app's data was cleared but the server knows this device → the
 * "already registered" dialog; "start anew" asks to confirm, "no" goes back, then "restore" takes
 * the device's session back from the server.
 */
public class RegisteredKeyDialogsTest extends ClearedDeviceSupport {

	@Test
	public void clearedDeviceRestoresItsRegisteredSession() {
		VelnotraMegumiMainActivity a = firstInstallThenClearData();

		click(a, "AlreadySessionRegisteredDialog", DialogInterface.BUTTON_NEGATIVE);   // 新しく始める
		// Backing out must bring the already-registered dialog back, or the next click waits for a
		// dialog that never appears.
		click(a, "IgnoreRegisteredKeyDialog", DialogInterface.BUTTON_NEGATIVE);        // いいえ: back
		click(a, "AlreadySessionRegisteredDialog", DialogInterface.BUTTON_POSITIVE);   // データを復旧する
		click(a, "RestoreByRegisteredKeyDialog", DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> EarlierRun.dialog(a, "SUCCESS_MAIN_ACTIVITY") != null);
		assertEquals(firstSid, PersistentDataManager.getSessionId());
	}
}
