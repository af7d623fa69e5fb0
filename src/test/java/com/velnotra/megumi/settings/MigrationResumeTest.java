/*
 * Interrupts a transfer partway and checks that the next start finishes it. A code is issued on
 * one install, the data is wiped and a new install starts. A ProxySelector then fails only the
 * request whose path ends with GokigenGet.php, so the session moves but the mood restore does not.
 * The user cancels the retry dialog, the install's own session id is written back, and after a new
 * process the main screen must report success. The moved session id and mood must then be in both
 * stores, and OK closes the app. The default ProxySelector is restored in a finally block so later
 * network use is not affected.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.velnotra.event.SessionMigration;
import com.velnotra.megumi.EarlierRun;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.ModelChangeMenuActivity;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Job 3, interrupted transfer: the network drops while the moved data is being restored, the user
 * cancels the "interrupted" message and closes the app; at the next start the main screen resumes the
 * migration and reports it done. The app may have stopped before it kept the moved session's id:
 * the resume keeps it then.
 */
public class MigrationResumeTest extends SettingsTestSupport {

	@Test
	public void migrationInterruptedWhileRestoringIsResumedAtTheNextStart() throws Exception {
		launch();
		runUntil(() -> !spoken().isEmpty());
		// The first install's session id and mood, which the resumed migration must bring back.
		String sid = PersistentDataManager.getSessionId();
		PersistentDataManager.setGokigen(121);
		PersistentDataManager.write();
		ModelChangeMenuActivity first = issueTransferCode();
		String code = ((TextView) first.findViewById(R.id.text_issuing_code_view)).getText().toString();
		closeApp();
		anotherDevice();
		launch();
		runUntil(() -> !spoken().isEmpty());
		// This install's own id, written back later to play an app that stopped before keeping the
		// moved id.
		String own = MyApplication.getDataManager().getSessionId();

		// the session moves over, then the network drops before the mood is restored
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only the mood request is sent to a local proxy on port 9, where nothing answers;
				// all other requests go direct.
				return Collections.singletonList(uri.getPath().endsWith("GokigenGet.php")
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))   // nothing answers
						: Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			ModelChangeMenuActivity screen = startMigration(code);
			AlertDialog retry = dialogSaying(screen, screen.getString(R.string.modelchange_dialog_model_change_retry));
			// The migration is still flagged as in progress when the retry dialog shows.
			assertTrue(SessionMigration.isInProgress());
			// the user cancels instead of retrying
			assertEquals(View.VISIBLE, retry.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			press(retry, DialogInterface.BUTTON_NEGATIVE);
			assertFalse(retry.isShowing());
		} finally {
			ProxySelector.setDefault(network);
		}

		// the app stopped right after writing its progress, while it still kept this device's own id;
		// the next start resumes the migration
		MyApplication.getDataManager().setSessionId(main.get(), own);
		closeApp();
		// A new process makes the next start read the kept progress from storage.
		EarlierRun.newProcess();
		launch();
		// The main screen, not the model-change screen, reports the resumed migration as done.
		ok(dialogSaying(main.get(), main.get().getString(R.string.modelchange_dialog_model_change_success_ma)));
		assertFalse(SessionMigration.isInProgress());
		assertEquals(sid, PersistentDataManager.getSessionId());
		// The moved id must now be in both the persistent store and the data manager.
		assertEquals(sid, MyApplication.getDataManager().getSessionId());
		assertEquals(Integer.valueOf(121), PersistentDataManager.getGokigen());
		assertTrue(main.get().isFinishing());   // OK closes the app for a fresh start
	}
}
