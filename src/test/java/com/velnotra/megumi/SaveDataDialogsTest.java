/*
 * Runs a first start until the server has every request, ends the activity, and damages the pdm
 * store while no process holds it. It then launches again and restores through the setup-failed
 * dialog. The session, item 10201 and the mood are checked against the first run.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the save data is found broken at start → restore from the server with the backed-up session. */
public class SaveDataDialogsTest extends AppTestSupport {

	@Test
	public void brokenSaveDataIsRestoredFromTheServer() {
		launch();
		runUntil(() -> !spoken().isEmpty());
		// The server must have the first run's data, or the restore below would have nothing to
		// bring back.
		boolean[] saved = EarlierRun.serverCaughtUp();
		runUntil(() -> saved[0]);
		String sid = PersistentDataManager.getSessionId();
		assertNotNull(sid);
		main.get().finish();
		main.pause().stop().destroy();

		// the store is damaged while the app is not running
		EarlierRun.newProcess();
		RuntimeEnvironment.getApplication().getSharedPreferences("pdm", Context.MODE_PRIVATE).edit()
				.putString("Data_1_0", "bm90IGEgc2F2ZWQgb2JqZWN0").commit();
		VelnotraMegumiMainActivity a = launch();
		run(500);
		AlertDialog broken = EarlierRun.dialog(a, "PdmSetupFailedDialog");
		assertNotNull(broken);
		// No session id while the store is unreadable; the backed-up one returns only after
		// restoring.
		assertNull(PersistentDataManager.getSessionId());

		broken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // サーバから復旧する
		runUntil(() -> EarlierRun.dialog(a, "SUCCESS_MAIN_ACTIVITY") != null);
		assertEquals(sid, PersistentDataManager.getSessionId());
		assertEquals(Integer.valueOf(1), PersistentDataManager.findItemNumById(10201));
		assertEquals(Integer.valueOf(50), PersistentDataManager.getGokigen());

		EarlierRun.dialog(a, "SUCCESS_MAIN_ACTIVITY").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		assertTrue(a.isFinishing());
	}
}
