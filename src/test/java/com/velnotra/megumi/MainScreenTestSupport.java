/*
 * Brings the main screen to a settled state for the tests built on it. launchSettled() answers the
 * first scenario choice, then polls tapThroughEvent() until nothing is left to tap and idle()
 * holds. The fields a and view are set only by launchSettled(), so subclasses must call it first.
 * stored() reads flags from the saved JSON, not from memory.
 */
package com.velnotra.megumi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.velnotra.common.SaveInfo;
import com.velnotra.megumi.app.ui.EventGamePlayView;
import com.velnotra.megumi.app.ui.EventManualView;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen after its first start has settled: the user has said "no" to the alarm question,
 * tapped through the monthly-event manual and the event's begin scenario ("later" to its question),
 * and no scenario plays.
 */
public abstract class MainScreenTestSupport extends AppTestSupport {

	protected VelnotraMegumiMainActivity a;
	protected VelnotraMegumiMainView view;

	protected VelnotraMegumiMainActivity launchSettled() {
		OoyStandIn.speechMillis = 3000;	// long enough for the real-time frame timer to see her speaking
		a = launch();
		view = find(a.getWindow().getDecorView(), VelnotraMegumiMainView.class);
		// Answered before the loop because tapThroughEvent only taps the event's views and
		// dialogs, never a scenario's choice list.
		answer(1);
		// Each poll taps whatever is showing; the && short-circuits, so idle() is checked only in
		// a poll that found nothing to tap.
		runUntil(() -> !tapThroughEvent(a) && idle());
		return a;
	}

	/**
	 * Taps on what the monthly event shows as a reader does: its manual, its play panel, "close" on the
	 * early-clear info and "later" on the begin question. True if there was something to tap.
	 */
	public static boolean tapThroughEvent(Activity a) {
		View decor = a.getWindow().getDecorView();
		EventManualView manual = find(decor, EventManualView.class);
		EventGamePlayView game = find(decor, EventGamePlayView.class);
		TextView page = game != null && find(game, TextView.class).isClickable() ? find(game, TextView.class) : null;
		// All four targets are looked up before any click, so something a click brings up is left
		// for the next call instead of being tapped in the same pass.
		AlertDialog info = shownDialog(a, "early_event_bonus_dialog");
		AlertDialog begin = shownDialog(a, "script_event_diarog");
		if (manual != null) manual.performClick();
		if (page != null) page.performClick();
		if (info != null) info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		if (begin != null) begin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return manual != null || page != null || info != null || begin != null;
	}

	private static AlertDialog shownDialog(Activity a, String tag) {
		Fragment f = a.getFragmentManager().findFragmentByTag(tag);
		return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
				&& ((DialogFragment) f).getDialog().isShowing() ? (AlertDialog) ((DialogFragment) f).getDialog() : null;
	}

	/** No scenario plays and the menu button takes taps. */
	protected boolean idle() {
		return view.mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_NON && a.findViewById(R.id.btn_mainmenu).isEnabled();
	}

	/** Waits for the scenario's choice dialog and taps the choice. */
	protected void answer(int choice) {
		// Waits on the latest alert dialog of any kind, so call it only while the awaited choice
		// dialog is the newest shown.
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
