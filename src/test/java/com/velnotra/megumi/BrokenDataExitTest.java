/*
 * Writes an empty string over the pdm store's Data_1_0 key, launches the app and waits for the
 * setup-failed dialog. It then taps that dialog's negative button and expects the activity to be
 * finishing.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: broken save data at start → the user chooses to exit → the app closes. */
public class BrokenDataExitTest extends AppTestSupport {

	@Test
	public void exitButtonClosesTheApp() {
		// commit() writes synchronously, so the damaged value is in place before launch() starts
		// the app.
		RuntimeEnvironment.getApplication().getSharedPreferences("pdm", Context.MODE_PRIVATE).edit()
				.putString("Data_1_0", "").commit();
		VelnotraMegumiMainActivity a = launch();
		run(500);
		assertNotNull(EarlierRun.dialog(a, "PdmSetupFailedDialog"));

		EarlierRun.dialog(a, "PdmSetupFailedDialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		assertTrue(a.isFinishing());
	}
}
