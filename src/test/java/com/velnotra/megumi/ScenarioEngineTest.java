/*
 * Launches a fresh install and waits for the start scenario's choice dialog, checking its two
 * items and the last spoken line. It taps the second item. Then it checks that the tutorial-end
 * flag is set in memory and in a DataManager read from storage.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.velnotra.common.DataManager;
import com.velnotra.megumi.app.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the start scenario talks, asks a choice; the choice tapped leads on and its flag is stored. */
public class ScenarioEngineTest extends AppTestSupport {

	@Test
	public void tappedChoiceEndsTheTutorialAndItsFlagIsStored() {
		VelnotraMegumiMainActivity a = launch();
		runUntil(() -> EarlierRun.dialog(a, "script_diarog") != null);
		AlertDialog choice = EarlierRun.dialog(a, "script_diarog");
		assertTrue(spoken().get(spoken().size() - 1).contains("目覚ましを設定する？"));
		ListAdapter items = choice.getListView().getAdapter();
		assertEquals("目覚ましを設定する", items.getItem(0).toString());
		assertEquals("あとで", items.getItem(1).toString());
		assertFalse(MyApplication.getDataManager().isTutorialEnd());

		shadowOf(choice).clickOnItem(1);   // あとで
		runUntil(() -> MyApplication.getDataManager().isTutorialEnd());
		// The extra second lets the choice's follow-up run, so the asserts can show the dialog
		// closed and no other screen was started.
		run(1000);
		assertNull(EarlierRun.dialog(a, "script_diarog"));
		assertNull(shadowOf(a).getNextStartedActivity());

		DataManager stored = new DataManager();   // what the next start reads
		// A separate DataManager, so the check reads what was saved rather than the app's instance
		// in memory.
		stored.create(RuntimeEnvironment.getApplication(), false);
		assertTrue(stored.isTutorialEnd());
	}
}
