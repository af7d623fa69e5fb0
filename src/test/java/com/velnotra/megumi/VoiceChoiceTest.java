/*
 * Checks that a spoken yes to the start scenario's question opens the setting menu, and that the
 * tutorial counts as ended only after that menu hands back a result. The answer is queued on the
 * microphone before launch, so it is already waiting when the question is asked.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.SettingMenuActivity;

import org.junit.Test;

/** Job 5: the start scenario's choice answered by voice: "yes" opens the setting menu, then the tutorial ends. */
public class VoiceChoiceTest extends AppTestSupport {

	@Test
	public void spokenYesOpensTheSettingMenuThenEndsTheTutorial() {
		OoyStandIn.MICROPHONE.add("confirm_yes");   // what the user will say when she asks
		VelnotraMegumiMainActivity a = launch();

		Intent[] opened = new Intent[1];
		// The one-slot array lets the lambda both poll for the started intent and keep it for the
		// asserts and for receiveResult below.
		runUntil(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(SettingMenuActivity.class.getName(), opened[0].getComponent().getClassName());
		assertNull(EarlierRun.dialog(a, "script_diarog"));
		assertFalse(MyApplication.getDataManager().isTutorialEnd());

		// Handing back a cancelled result lets the main screen go on; the tutorial flag was still
		// false just above.
		shadowOf(a).receiveResult(opened[0], Activity.RESULT_CANCELED, null);
		runUntil(() -> MyApplication.getDataManager().isTutorialEnd());
	}
}
