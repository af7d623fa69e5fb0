/*
 * Shared steps for the menu tests, built on the app test base. openStarted turns the intent an
 * activity just queued into a live controller and records it in lastStarted. dialog polls the
 * fragment manager until a dialog fragment with the given tag is showing, and texts walks the
 * visible views to collect their text. The higher steps build on these: startHome and waitIdle
 * bring the main screen to rest, startEventInPeriod puts event 6 in THINKING, and openConsumables
 * with tapItem reach an item's information dialog. Every call overwrites itemMenu and lastStarted,
 * so a test must read them before its next open.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.velnotra.megumi.AppTestSupport;
import com.velnotra.megumi.MainScreenTestSupport;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.app.item.ItemConsumer;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.velnotra.megumi.R;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.ItemType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the menu tests: screens the app starts, the dialogs they show, their texts. */
public abstract class MenuTestSupport extends AppTestSupport {

	/** The item menu openConsumables opened last. */
	protected ActivityController<ItemMenuActivity> itemMenu;

	/** The intent of the screen openStarted last started (to hand its result back). */
	protected Intent lastStarted;

	/** Starts the screen the activity has just asked for, with the intent the app built. */
	protected <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// opened once; call peekNextStartedActivity first when the intent is needed later for
		// receiveResult.
		Intent intent = shadowOf(from).getNextStartedActivity();
		lastStarted = intent;
		assertNotNull("no screen was started", intent);
		// Fails if the app started a different screen from the one the test expects.
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, so its views exist
		// on return.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The dialog of the dialog fragment with this tag, once it shows. */
	protected Dialog dialog(Activity a, String tag) {
		// Polls until the dialog is showing, then looks it up again because the condition does not
		// keep its result.
		runUntil(() -> shownDialog(a, tag) != null);
		return shownDialog(a, tag);
	}

	private static Dialog shownDialog(Activity a, String tag) {
		for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
			// Only a dialog that exists and is showing counts, so a dismissed fragment still held
			// by the manager is skipped; the first match in manager order wins.
			if (f instanceof DialogFragment && tag.equals(f.getTag()) && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				return ((DialogFragment) f).getDialog();
			}
		}
		return null;
	}

	/**
	 * Clicks the positive button; a Dialog that is not an AlertDialog fails with
	 * ClassCastException.
	 */
	protected static void clickPositive(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Starts the app as the launcher does; the user answers the first-start question ("set an
	 * alarm?") with "no" by voice, and the test waits until the character is done talking.
	 */
	protected VelnotraMegumiMainActivity startHome() {
		// Queued before launch, so the no is waiting when the first-start question is asked.
		OoyStandIn.MICROPHONE.add("CONFIRM_NO");
		VelnotraMegumiMainActivity home = launch();
		runUntil(() -> !spoken().isEmpty());
		// Speech only shows that the scenario has begun; waitIdle waits for it to end.
		waitIdle(home);
		return home;
	}

	/**
	 * Waits until the character has finished what she was playing (no scenario runs), tapping
	 * through any event panel or question she shows, as a user waits before opening a menu.
	 */
	protected void waitIdle(Activity main) {
		// The main view is found under the decor view so its script play status can be polled.
		VelnotraMegumiMainView view = find(main.getWindow().getDecorView(), VelnotraMegumiMainView.class);
		// tapThroughEventPanels runs first on every poll and always returns true, so it only taps;
		// the status check decides how long the wait lasts.
		runUntil(() -> tapThroughEventPanels(main)
				&& view.mScriptStatus == VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NON);
	}

	/** Taps through what the monthly event shows on the main screen, as a reader does. */
	protected static boolean tapThroughEventPanels(Activity main) {
		// Always returns true, so it can sit at the front of a runUntil condition joined with &&.
		MainScreenTestSupport.tapThroughEvent(main);
		return true;
	}

	/**
	 * Starts the event in period (6) as the user does: event menu, its chapter, "yes", back on the
	 * main screen its begin scenario (manual and panel tapped through) until the event is thought.
	 */
	protected void startEventInPeriod(VelnotraMegumiMainActivity main) {
		main.openEventMenu();
		// Peeked so that openStarted can still take it; this intent carries the menu's result back
		// below.
		Intent toMenu = shadowOf(main).peekNextStartedActivity();
		EventMenuActivity menu = openStarted(main, EventMenuActivity.class).get();
		ViewGroup rows = (ViewGroup) menu.findViewById(R.id.menu_event_lay_dest);
		runUntil(() -> rows.getChildCount() > 0);
		// 5 * 2 is event 6's row, because each event has a row and a line.
		rows.getChildAt(5 * 2).findViewById(R.id.frgm_event_item_btn).performClick();
		clickPositive(dialog(menu, "EVENT_START"));
		runUntil(menu::isFinishing);
		// Handing the result back lets the main screen play the begin scenario.
		shadowOf(main).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		runUntil(() -> tapThroughEventPanels(main)
				&& PersistentDataManager.findEventById(6).getStatus() == EventStatus.THINKING);
	}

	/**
	 * Opens the item menu as the main activity does for an item type and puts its consumable
	 * content on screen as the menu's paging does (the content's page list is a scrambled asset, so
	 * here it has no pages and the menu opens on the costume content).
	 */
	protected ConsumeItemMenuFragment openConsumables(VelnotraMegumiMainActivity main, ItemType type) {
		// The main activity builds the menu's intent for the given type, and openStarted starts
		// the menu from that intent.
		main.openEventItemMenu(type);
		itemMenu = openStarted(main, ItemMenuActivity.class);
		ItemMenuActivity menu = itemMenu.get();
		ConsumeItemMenuFragment consume = ConsumeItemMenuFragment.newInstance();
		// The consumable content is put on screen directly, because the menu would otherwise open
		// on the costume content.
		menu.changeMenu(consume);
		// 300 ms of scheduler time lets the fragment transaction and its views settle.
		run(300);
		return consume;
	}

	/**
	 * Taps an item of the consumable content: the content keeps it as the selected item (set here,
	 * since its grid has no rows) and shows the item information dialog.
	 */
	protected Dialog tapItem(ConsumeItemMenuFragment consume, int itemId) {
		// The item info comes from the stored item list, so the item data must already be loaded.
		EventItemInfo info = PersistentDataManager.getItemList().findItemById(itemId);
		try {
			// The field is set by reflection because the grid has no rows to tap; if the field is
			// renamed, this fails with an AssertionError.
			Field f = ConsumeItemMenuFragment.class.getDeclaredField("mSelectedItem");
			f.setAccessible(true);
			f.set(consume, ItemConsumer.newInstance(info, "1"));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ConsumeItemMenuFragment.ItemInformationDialogFragment d = new ConsumeItemMenuFragment.ItemInformationDialogFragment();
		// The target is the content whose selected item was just set.
		d.setTargetFragment(consume, 0);
		d.show(consume.getFragmentManager(), "ItemInformationDialog");
		return dialog(consume.getActivity(), "ItemInformationDialog");
	}

	/** The message of the plain dialog of the consumable content with this tag. */
	protected String message(Activity a, String tag) {
		// Casts to AlertDialog; its shadow returns the message set on the dialog.
		return shadowOf((AlertDialog) dialog(a, tag)).getMessage().toString();
	}

	/** The texts a view shows (itself and its shown children). */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	protected static List<String> texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	private static void collect(View v, List<String> out) {
		// Hidden or gone views are skipped along with everything below them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so a row with a title and a blank label adds only one entry.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
