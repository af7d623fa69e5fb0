/*
 * Drives a delivery end to end. The test waits for a session id, queues two of item 10203 for that
 * session on the server, and then waits in real time for the app's periodic check to show the
 * notice button. It then checks that the owned count rose and that the notice dialog names the
 * item. The id must exist before queueing, because the delivery is keyed to it.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.stub.server.GameServer;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/**
 * Job 18: an item the operator delivers to the session is received by the app's delivery check
 * (made a random time, up to a minute, after start); the notice button appears and its dialog
 * tells what arrived.
 */
public class DeliveryTest extends MenuTestSupport {

	@Test
	public void deliveredItemShowsTheNoticeButtonAndItsDialog() {
		VelnotraMegumiMainActivity main = launch();
		runUntil(() -> PersistentDataManager.getSessionId() != null);
		GameServer.queueDelivery(PersistentDataManager.getSessionId(), 10203, 2);
		// Waiting for both speech and a known drink count settles the starting count before the
		// delivery lands; the 3 asserted below is that count plus the 2 delivered.
		runUntil(() -> !spoken().isEmpty() && PersistentDataManager.findItemNumById(10203) != null);
		View notice = main.findViewById(R.id.main_event_mute);

		// The check runs on a timer of real time: wait for it (bounded).
		long end = System.currentTimeMillis() + 75_000;
		// Each pass runs the scheduler for half a second while the wall clock moves on. The 75 s
		// bound gives the check's delay of up to a minute some slack, and the assert after the
		// loop reports a miss instead of hanging.
		while (notice.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			run(500);
		}
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(Integer.valueOf(3), PersistentDataManager.findItemNumById(10203));

		notice.performClick();
		String msg = String.valueOf(shadowOf((AlertDialog) dialog(main, "DeliveryItemDialog")).getMessage());
		assertTrue(msg, msg.contains("ドリンク"));
		// Opening the dialog also hides the notice button.
		assertEquals(View.GONE, notice.getVisibility());
	}
}
