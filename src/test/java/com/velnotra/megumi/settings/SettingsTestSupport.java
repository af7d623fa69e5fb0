/*
 * Navigates the app's screens the way a user does, from the main screen's menu button through the
 * top menu and the setting menu to the target screen. Every screen it opens is kept in mScreens,
 * which turn needs in order to recreate a screen and closeApp uses to close screens newest first.
 * Dialogs are found through the screen's DialogFragments, except the EULA dialog, which is found
 * among all shown dialogs by its message. The helpers run the looper after each click, so the
 * dialogs and screens they return reflect the app's reaction. Alarm helpers read the agent's alarm
 * store and the shadowed AlarmManager directly.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.velnotra.megumi.AppTestSupport;
import com.velnotra.megumi.EarlierRun;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.AlarmBootActivity;
import com.velnotra.megumi.app.ui.HelpMenuActivity;
import com.velnotra.megumi.app.controller.OoyControllerSingletonHolder;
import com.velnotra.megumi.app.ui.ModelChangeMenuActivity;
import com.velnotra.megumi.app.ui.SettingMenuActivity;
import com.velnotra.megumi.app.ui.TopMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Opens the settings screens as the user does: main screen → menu button → top menu → setting menu → screen. */
public abstract class SettingsTestSupport extends AppTestSupport {

	/** Screens opened by follow, oldest first. */
	private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();

	/** Starts the screen that the activity started last (the intent the app built) and runs it up to resumed. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the activity's next started intent, so repeated calls return intents in the order
		// they were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " was not opened", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup takes the new screen through create, start and resume with the app's own intent.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		mScreens.add(c);
		run(200);
		return c.get();
	}

	/** The device turns: the screen is made again from its saved state, with the dialogs it showed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T turn(T screen) {
		// Matches by identity; after recreate the controller holds a new instance, so callers must
		// use the returned screen.
		for (ActivityController<? extends Activity> c : mScreens) {
			if (c.get() == screen) {
				c.recreate();
				run(200);
				return (T) c.get();
			}
		}
		throw new AssertionError("not opened by follow");
	}

	/** The user closes every open screen, newest first, and the main screen last. */
	protected void closeApp() {
		// Screens are closed newest first, the reverse of the order they were opened.
		for (int i = mScreens.size() - 1; i >= 0; i--) {
			close(mScreens.get(i));
		}
		mScreens.clear();
		close(main);
		run(200);
	}

	private static void close(ActivityController<? extends Activity> c) {
		// Screens already destroyed are skipped so they are not run through the lifecycle again.
		if (!c.get().isDestroyed()) {
			c.get().finish();
			c.pause().stop().destroy();
		}
	}

	/** Another device: the app's data is gone (preferences and files) and the device id is new. */
	protected static void anotherDevice() {
		EarlierRun.clearAppData();
		// A random UUID makes the device id differ from any earlier one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				UUID.randomUUID().toString());
	}

	/** The main screen's menu button, then the top menu's setting button. */
	protected SettingMenuActivity openSettingMenu() {
		TopMenuActivity top = openTopMenu();
		top.findViewById(R.id.btn_top_setting).performClick();
		return follow(top, SettingMenuActivity.class);
	}

	/** The main screen's menu button, then the top menu's help button. */
	protected HelpMenuActivity openHelp() {
		TopMenuActivity top = openTopMenu();
		top.findViewById(R.id.btn_top_help).performClick();
		return follow(top, HelpMenuActivity.class);
	}

	private TopMenuActivity openTopMenu() {
		main.get().findViewById(R.id.btn_mainmenu).performClick();
		return follow(main.get(), TopMenuActivity.class);
	}

	/**
	 * Opens the setting menu from the main screen, clicks the given button, and returns the screen
	 * it started, checked to be of the given class.
	 */
	protected <T extends Activity> T openFromSettingMenu(int button, Class<T> screen) {
		SettingMenuActivity setting = openSettingMenu();
		setting.findViewById(button).performClick();
		return follow(setting, screen);
	}

	/** The dialog the screen shows on top now. */
	protected AlertDialog dialog(Activity screen) {
		run(200);
		AlertDialog d = null;
		// Scans the screen's fragments and keeps the last showing DialogFragment dialog, so a
		// dialog opened later over another one is returned.
		for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				d = (AlertDialog) ((DialogFragment) f).getDialog();
			}
		}
		// Dialogs not shown through a DialogFragment are not found here.
		assertNotNull("no dialog", d);
		return d;
	}

	/** The user accepts the EULA in its dialog on the help screen (main screen → menu → help). */
	protected void acceptEula() {
		// Goes main screen, menu, help, then the EULA button, and presses the positive button.
		press(openEula(openHelp()), DialogInterface.BUTTON_POSITIVE);
	}

	/** The help screen's EULA button: the dialog it shows. */
	protected AlertDialog openEula(HelpMenuActivity help) {
		help.findViewById(R.id.btn_eula).performClick();
		run(200);
		return eulaDialog(help);
	}

	/**
	 * AlarmBootActivity, opened by a ring, starts the main screen (or hands the alarm to the running app)
	 * and finishes; returns the intent for the main screen.
	 */
	protected Intent bootToMain(Intent boot) {
		AlarmBootActivity bootScreen = Robolectric.buildActivity(AlarmBootActivity.class, boot).setup().get();
		run(500);
		Intent toMain = shadowOf(bootScreen).getNextStartedActivity();
		// When the boot screen started nothing, the app's stored alarm intent is used instead.
		if (toMain == null) {
			toMain = MyApplication.getCommon().mAlarmIntent;   // handed over to the running app
		}
		// The boot screen must finish in both cases.
		assertTrue(bootScreen.isFinishing());
		return toMain;
	}

	/** The EULA dialog the help screen shows. */
	protected static AlertDialog eulaDialog(HelpMenuActivity help) {
		// Searches every shown dialog, not just fragments, and matches the one whose message
		// equals the EULA text.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& help.getString(R.string.eula_text).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no EULA dialog");
	}

	/** Runs the app until the screen shows a dialog with this message. */
	protected AlertDialog dialogSaying(Activity screen, String text) {
		// A one-element array lets the lambda pass the dialog out.
		AlertDialog[] found = {null};
		runUntil(() -> {
			for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
				// Only showing AlertDialogs whose message equals the text exactly count.
				if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog
						&& ((DialogFragment) f).getDialog().isShowing()
						&& text.equals(message((AlertDialog) ((DialogFragment) f).getDialog()))) {
					found[0] = (AlertDialog) ((DialogFragment) f).getDialog();
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * On the model-change screen the user issues a transfer code (confirm, then OK on "issued");
	 * returns the screen, which now shows the code and the dialog with it.
	 */
	protected ModelChangeMenuActivity issueTransferCode() {
		ModelChangeMenuActivity screen = openFromSettingMenu(R.id.btn_setting_model_change, ModelChangeMenuActivity.class);
		screen.findViewById(R.id.btn_code_issuing).performClick();
		// The first dialog is the issue confirmation; the second is the issued message.
		ok(dialog(screen));
		ok(dialogSaying(screen, screen.getString(R.string.modelchange_dialog_code_issuing_success)));
		return screen;
	}

	/** On the model-change screen the user types the code into the migrate dialog and confirms. */
	protected ModelChangeMenuActivity startMigration(String code) {
		ModelChangeMenuActivity screen = openFromSettingMenu(R.id.btn_setting_model_change, ModelChangeMenuActivity.class);
		retypeCode(screen, code);
		return screen;
	}

	protected void retypeCode(ModelChangeMenuActivity screen, String code) {
		screen.findViewById(R.id.btn_model_change).performClick();
		AlertDialog input = dialog(screen);
		inDialog(input, EditText.class).setText(code);
		ok(input);
		// After the code is entered, the app asks for confirmation, which is accepted here.
		ok(dialogSaying(screen, screen.getString(R.string.modelchange_dialog_model_change_confirm)));
	}

	protected void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Lets the app react to the click before the caller looks for the next dialog.
		run(200);
	}

	protected void ok(AlertDialog d) {
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	protected static String message(AlertDialog d) {
		// A null message becomes the string "null" instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** A view of the given type in the dialog (its own content first). */
	protected static <T extends View> T inDialog(AlertDialog d, Class<T> type) {
		// The dialog's own content view is searched first, then the whole window, so a custom
		// layout's view wins over the dialog's default parts.
		T v = shadowOf(d).getView() == null ? null : find(shadowOf(d).getView(), type);
		return v != null ? v : find(d.getWindow().getDecorView(), type);
	}

	/** Row of the list in a dialog (as the list shows it). */
	protected static View row(AlertDialog d, int position) {
		ListView list = inDialog(d, ListView.class);
		// Builds a new row view through the adapter with no view to reuse; clicks on it run the
		// adapter's listeners, although this view is not the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The agent's alarm store: alarms of one kind (0 morning, 1 night reminder, 2 going-out). */
	protected static List<AlarmDto> alarms(int type) {
		List<AlarmDto> out = new ArrayList<AlarmDto>();
		for (AlarmDto a : OoyControllerSingletonHolder.getOoyController().alarmReadAll()) {
			// Reminder is tested first, so a reminder with a going-out holder counts as 1; alarms
			// with neither count as morning.
			int t = a.isReminder() ? 1 : a.getGoOutTimeHolder() != null ? 2 : 0;
			if (t == type) {
				out.add(a);
			}
		}
		return out;
	}

	protected static ShadowAlarmManager alarmManager() {
		// The shadow of the application's AlarmManager, whose scheduled list the tests read.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}
}
