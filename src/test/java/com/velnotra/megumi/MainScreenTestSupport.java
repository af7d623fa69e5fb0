package com.velnotra.megumi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.velnotra.common.SaveInfo;
import com.velnotra.megumi.app.ui.EventManualView;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen after its first start has settled: the user has said "no" to the alarm question and
 * tapped through the monthly-event manual, and no scenario plays.
 */
public abstract class MainScreenTestSupport extends AppTestSupport {

	protected VelnotraMegumiMainActivity a;
	protected VelnotraMegumiMainView view;

	protected VelnotraMegumiMainActivity launchSettled() {
		OoyStandIn.speechMillis = 3000;	// long enough for the real-time frame timer to see her speaking
		a = launch();
		view = find(a.getWindow().getDecorView(), VelnotraMegumiMainView.class);
		answer(1);
		runUntil(() -> {
			EventManualView manual = find(a.getWindow().getDecorView(), EventManualView.class);
			if (manual != null) manual.performClick();
			return manual == null && idle();
		});
		return a;
	}

	/** No scenario plays and the menu button takes taps. */
	protected boolean idle() {
		return view.mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_NON && a.findViewById(R.id.btn_mainmenu).isEnabled();
	}

	/** Waits for the scenario's choice dialog and taps the choice. */
	protected void answer(int choice) {
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(choice);
	}

	/** A flag as the save data holds it. */
	protected static boolean stored(String flag) {
		String json = RuntimeEnvironment.getApplication().getSharedPreferences("save_data", Context.MODE_PRIVATE)
				.getString("base_data", null);
		return new Gson().fromJson(json, SaveInfo.class).settingFlagInfo().getFlag(flag);
	}
}
