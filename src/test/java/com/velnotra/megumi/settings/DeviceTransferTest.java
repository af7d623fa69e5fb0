/*
 * Plays a transfer between two installs. On the first, a 16-character code is issued while the
 * screen is recreated around each dialog, then copied, and the screen switches to waiting. Then
 * the app data and device id are wiped and the app is launched again; a wrong code is refused, and
 * the issued one brings back the session id and mood value, which must survive a restart. Session
 * id and mood are read from PersistentDataManager, so the test checks what the app keeps and not
 * only what it shows. The first install's id and mood are captured before the wipe because the
 * wipe erases them.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotra.common.DataManager;
import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.app.ui.ModelChangeMenuActivity;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3: a transfer code is issued and copied on one device; on another install a wrong code is
 * refused, the right one moves the session (and with it the mood kept on the server) over.
 */
public class DeviceTransferTest extends SettingsTestSupport {

	@Test
	public void transferCodeMovesTheDataToAnotherInstall() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		launch();
		// Waits until the start scenario has said something before reading the session id.
		runUntil(() -> !spoken().isEmpty());
		String sid = PersistentDataManager.getSessionId();
		// This mood value is what the second install must get back at the end.
		PersistentDataManager.setGokigen(121);   // the mood this device has reached
		PersistentDataManager.write();

		// issue the code (the device turns while each dialog shows); it is shown, copied, and this
		// device now waits for the transfer
		ModelChangeMenuActivity first = openFromSettingMenu(R.id.btn_setting_model_change, ModelChangeMenuActivity.class);
		first.findViewById(R.id.btn_code_issuing).performClick();
		// A turn recreates the screen, so each dialog is looked up again on the returned screen
		// and older references are not reused.
		first = turn(first);
		ok(dialog(first));
		// The success dialog must still be there after one turn; it is looked up again after a
		// second turn before OK is pressed.
		dialogSaying(first, first.getString(R.string.modelchange_dialog_code_issuing_success));
		first = turn(first);
		ok(dialogSaying(first, first.getString(R.string.modelchange_dialog_code_issuing_success)));
		first = turn(first);
		String code = ((TextView) first.findViewById(R.id.text_issuing_code_view)).getText().toString();
		// An issued code is 16 characters long.
		assertEquals(16, code.length());
		AlertDialog issued = dialog(first);
		assertTrue(((TextView) issued.findViewById(R.id.message)).getText().toString().contains(code));
		issued.findViewById(R.id.button1).performClick();   // copy
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		issued.findViewById(R.id.button3).performClick();   // close
		// After the dialog closes, the issue button is gone, the migrate button is disabled and
		// the model-change mode flag is on.
		assertEquals(View.GONE, first.findViewById(R.id.btn_code_issuing).getVisibility());
		assertFalse(first.findViewById(R.id.btn_model_change).isEnabled());
		assertTrue(DataManager.getModelChangeMode(app));

		// another install starts with a session of its own
		closeApp();
		anotherDevice();
		launch();
		runUntil(() -> !spoken().isEmpty());
		// The wiped install got a session id different from the first one.
		assertNotEquals(sid, PersistentDataManager.getSessionId());

		// a wrong code is refused by the server (typed after the device turned)
		ModelChangeMenuActivity screen = openFromSettingMenu(R.id.btn_setting_model_change, ModelChangeMenuActivity.class);
		screen.findViewById(R.id.btn_model_change).performClick();
		screen = turn(screen);
		AlertDialog input = dialog(screen);
		// A well-formed 16-character code that was never issued.
		inDialog(input, EditText.class).setText("ABCDEFGHJKLMNPQR");
		ok(input);
		ok(dialogSaying(screen, screen.getString(R.string.modelchange_dialog_model_change_confirm)));
		// The confirmation is accepted and the server's refusal is shown as the error dialog.
		ok(dialogSaying(screen, screen.getString(R.string.modelchange_dialog_model_change_error)));

		// the issued code moves the session over and restores its data
		retypeCode(screen, code);
		AlertDialog done = dialogSaying(screen, screen.getString(R.string.modelchange_dialog_model_change_success));
		assertEquals(sid, PersistentDataManager.getSessionId());
		assertEquals(Integer.valueOf(121), PersistentDataManager.getGokigen());
		ok(done);
		// OK on the success dialog starts the main screen again; that intent is kept to launch the
		// restart.
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertEquals(VelnotraMegumiMainActivity.class.getName(), restart.getComponent().getClassName());

		// the restarted app runs on the moved session
		closeApp();
		// Cleared so the next wait only ends on speech from the restarted app.
		spoken().clear();
		launch(restart);
		runUntil(() -> !spoken().isEmpty());
		assertEquals(sid, PersistentDataManager.getSessionId());
		assertEquals(Integer.valueOf(121), PersistentDataManager.getGokigen());
	}
}
