/*
 * Enters two serial codes on the model-change screen, recreating the screen while each input
 * dialog shows, and checks that both get the serial code error. One is 6 characters and the other
 * a well-formed 16 characters; in both cases the screen shows the code upper-cased. The item count
 * and the consumed pin count are compared before and after, so nothing may have been received.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.ModelChangeMenuActivity;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/**
 * Job 4: serial codes on the model-change screen. A code of the wrong length and a well-formed one
 * that is not known are both refused with the serial code error, and nothing is received.
 */
public class SerialCodeTest extends SettingsTestSupport {

	@Test
	public void wrongLengthAndUnknownSerialCodesAreRefused() {
		launch();
		run(3000);
		// The count for this item id before any code, compared again at the end.
		Integer items = PersistentDataManager.findItemNumById(10201);
		ModelChangeMenuActivity screen = openFromSettingMenu(R.id.btn_setting_model_change, ModelChangeMenuActivity.class);

		// The first code has the wrong length; the second has the right form but is not known.
		for (String code : new String[] { "abc123", "abcd1234efgh5678" }) {
			screen.findViewById(R.id.btn_use_serial_code).performClick();
			screen = turn(screen);   // the device turns while the input dialog shows
			AlertDialog input = dialog(screen);
			inDialog(input, EditText.class).setText(code);
			ok(input);
			AlertDialog error = dialog(screen);
			assertEquals(screen.getString(R.string.modelchange_dialog_serial_code_error), message(error));
			// The entered code is shown upper-cased even though it was refused.
			assertEquals(code.toUpperCase(), ((TextView) screen.findViewById(R.id.text_serial_code_view)).getText().toString());
			ok(error);
		}
		// No pin was consumed by either refused code.
		assertEquals(0, MyApplication.getDataManager().getAllPinConsumed());
		assertEquals(items, PersistentDataManager.findItemNumById(10201));
	}
}
