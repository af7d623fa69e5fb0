/*
 * Builds the state shared by the session-conflict tests. One full first run registers a session
 * and waits until the server has every request. Then the app data is wiped and a second launch
 * must show the already-registered dialog.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertNotNull;

import com.zenvito.lagclient.data.PersistentDataManager;

/** A device the server knows: a first install registered it with its session, then the app's data was cleared. */
public abstract class ClearedDeviceSupport extends AppTestSupport {

	/**
	 * The first install's session id, set by firstInstallThenClearData so subclasses can compare
	 * the id after restoring or starting anew.
	 */
	protected String firstSid;

	/** Returns the app started again after clearing, showing the "already registered" dialog. */
	protected VelnotraMegumiMainActivity firstInstallThenClearData() {
		launch();
		runUntil(() -> !spoken().isEmpty());
		firstSid = PersistentDataManager.getSessionId();
		assertNotNull(firstSid);
		run(2000);
		// serverCaughtUp queues one more request behind the first run's, so its flag turning true
		// means the registration reached the server before the data is cleared.
		boolean[] sent = EarlierRun.serverCaughtUp();
		runUntil(() -> sent[0]);
		main.get().finish();
		main.pause().stop().destroy();

		EarlierRun.clearAppData();
		VelnotraMegumiMainActivity a = launch();
		runUntil(() -> EarlierRun.dialog(a, "AlreadySessionRegisteredDialog") != null);
		return a;
	}

	protected void click(VelnotraMegumiMainActivity a, String dialog, int button) {
		runUntil(() -> EarlierRun.dialog(a, dialog) != null);
		EarlierRun.dialog(a, dialog).getButton(button).performClick();
		run(100);
	}
}
