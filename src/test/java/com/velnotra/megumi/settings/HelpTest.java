/*
 * Opens the help screen from the main screen and checks the version text, the two licence pages
 * and the EULA dialog. The licence buttons each start a HelpLicenseActivity that must show the
 * matching licence string. The EULA answer is read back through Eula.checkEulaMulti: a fresh
 * install starts without it, declining keeps it off and accepting turns it on.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.velnotra.eula.Eula;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.ui.HelpLicenseActivity;
import com.velnotra.megumi.app.ui.HelpMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the help screen shows the version, opens the licence pages and the EULA, whose answer is recorded. */
public class HelpTest extends SettingsTestSupport {

	@Test
	public void helpScreenShowsVersionLicencesAndTheEula() {
		launch();
		run(3000);
		HelpMenuActivity help = openHelp();
		// The version text is compared as a literal string.
		assertEquals("1.0.18", ((TextView) help.findViewById(R.id.text_version)).getText().toString());

		help.findViewById(R.id.btn_license).performClick();
		// Each button's intent starts a new licence screen, so the second check reads a second
		// instance.
		HelpLicenseActivity licence = follow(help, HelpLicenseActivity.class);
		assertTrue(visibleTexts(licence).contains(licence.getString(R.string.license_text_license)));
		help.findViewById(R.id.btn_license_json).performClick();
		licence = follow(help, HelpLicenseActivity.class);
		assertTrue(visibleTexts(licence).contains(licence.getString(R.string.license_text_json)));

		// the EULA: declining records "not accepted", accepting records "accepted"
		assertFalse(Eula.checkEulaMulti(RuntimeEnvironment.getApplication()));
		AlertDialog eula = openEula(help);
		assertEquals(help.getString(R.string.eula_text), message(eula));
		press(eula, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Eula.checkEulaMulti(RuntimeEnvironment.getApplication()));
		// A second EULA dialog is opened, since declining closed the first.
		press(openEula(help), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Eula.checkEulaMulti(RuntimeEnvironment.getApplication()));
	}
}
