/*
 * Walks the event menu twice. The first pass checks the list: 12 events, each shown as a row plus
 * a line, with event 6 uncleared and without an info button. It then starts event 6 through the
 * EVENT_START dialog and passes the menu's result to main until the event is THINKING. The second
 * pass reopens the menu, where event 6 now has an info button for the early-clear bonus dialog,
 * and its item button opens the word list, whose 12 entries all show the same masked text.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventStatus;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 15: the event menu lists the events with their states; starting the event in period plays its
 * begin scenario on the main screen; then the chapter opens the word list and the early-clear bonus
 * dialog (job 17) shows.
 */
public class EventMenuTest extends MenuTestSupport {

	@Test
	public void eventMenuListsEventsStartsOneAndOpensItsWordList() {
		VelnotraMegumiMainActivity main = launch();
		runUntil(() -> !spoken().isEmpty());

		main.openEventMenu();
		Intent toMenu = shadowOf(main).peekNextStartedActivity();
		EventMenuActivity menu = openStarted(main, EventMenuActivity.class).get();
		ViewGroup rows = (ViewGroup) menu.findViewById(R.id.menu_event_lay_dest);
		runUntil(() -> rows.getChildCount() > 0);
		// 12 events with 2 children each gives 24.
		assertEquals(12 * 2, rows.getChildCount());   // one row and one line per event
		// Index 5 * 2 = 10 skips five rows and five lines, reaching the sixth event.
		View sixth = rows.getChildAt(5 * 2);
		assertEquals("第6話", texts(sixth).get(0));
		assertTrue(texts(sixth).contains("まだクリアしていません"));
		assertEquals(View.GONE, sixth.findViewById(R.id.frgm_event_info_btn).getVisibility());

		// Event 6 is in period and not opened yet: its button asks to start it.
		sixth.findViewById(R.id.frgm_event_item_btn).performClick();
		Dialog start = dialog(menu, "EVENT_START");
		assertTrue(texts(start).contains("第6話を始めますか？"));
		clickPositive(start);
		run(500);
		runUntil(menu::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		shadowOf(main).receiveResult(toMenu, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		// tapThroughEventPanels always returns true, so this waits only on the status while
		// tapping through the begin scenario on every poll.
		runUntil(() -> tapThroughEventPanels(main)
				&& PersistentDataManager.findEventById(6).getStatus() == EventStatus.THINKING);

		// Now thinking: the menu offers the early-clear bonus and the chapter opens the word list.
		main.openEventMenu();
		// This is a new menu instance, since the first one has finished.
		EventMenuActivity again = openStarted(main, EventMenuActivity.class).get();
		ViewGroup rows2 = (ViewGroup) again.findViewById(R.id.menu_event_lay_dest);
		runUntil(() -> rows2.getChildCount() > 0);
		View thinking = rows2.getChildAt(5 * 2);
		thinking.findViewById(R.id.frgm_event_info_btn).performClick();
		assertTrue(texts(dialog(again, "early_event_bonus_dialog")).contains("早解きボーナス"));

		thinking.findViewById(R.id.frgm_event_item_btn).performClick();
		ActivityController<EventWordMenuActivity> words = openStarted(again, EventWordMenuActivity.class);
		ViewGroup list = (ViewGroup) words.get().findViewById(R.id.menu_event_word_list_holder);
		runUntil(() -> list.getChildCount() > 0);
		assertEquals(12, list.getChildCount());
		// texts reads only the visible TextViews under the holder, one per word.
		assertTrue(texts(list).stream().allMatch("？？？？？？"::equals));
		// The chapter title is searched in the whole window, not inside the list holder.
		assertTrue(texts(words.get().getWindow().getDecorView()).contains("第6章 冬のいちばん大きなお祝い"));
	}
}
