/*
 * Follows the answer path for event 6. After starting the event, the test goes from the event menu
 * to event 6's row, then to the word list, and presses conceive. Each finished screen's result is
 * handed back to the screen that started it, so main finally receives the event_answer_accept
 * scenario ID. The event must reach CLEARED, and the drink count must rise above its value from
 * before the answer.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventStatus;

import org.junit.Test;

/**
 * Job 17: from the word list of the event being thought, "conceive" lets the character hear the
 * answer; the right word said by voice plays the right-answer scenario and clears the event, and the
 * early-clear bonus items are added.
 */
public class EventAnswerTest extends MenuTestSupport {

	@Test
	public void rightAnswerByVoiceClearsTheEvent() {
		VelnotraMegumiMainActivity main = launch();
		runUntil(() -> !spoken().isEmpty());
		startEventInPeriod(main);
		int drinks = PersistentDataManager.findItemNumById(10203);

		main.openEventMenu();
		// Peeking leaves the intent in the queue so openStarted can still take it; main's
		// receiveResult needs this same intent later.
		Intent toMenu = shadowOf(main).peekNextStartedActivity();
		EventMenuActivity menu = openStarted(main, EventMenuActivity.class).get();
		ViewGroup rows = (ViewGroup) menu.findViewById(R.id.menu_event_lay_dest);
		runUntil(() -> rows.getChildCount() > 0);
		// Rows alternate with separator lines, so index 5 * 2 = 10 is the sixth event's row, event
		// 6.
		rows.getChildAt(5 * 2).findViewById(R.id.frgm_event_item_btn).performClick();
		Intent toWords = shadowOf(menu).peekNextStartedActivity();
		EventWordMenuActivity words = openStarted(menu, EventWordMenuActivity.class).get();
		words.findViewById(R.id.btn_event_conceive).performClick();
		runUntil(words::isFinishing);
		assertEquals("event_answer_accept", shadowOf(words).getResultIntent().getStringExtra("playScenarioID"));
		// Results go back one level at a time, words to menu and then menu to main; the menu
		// finishing shows it passed the result on.
		shadowOf(menu).receiveResult(toWords, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
		runUntil(menu::isFinishing);

		// Word 3 of event 6 is its right answer (stand-in server's word table).
		OoyStandIn.MICROPHONE.add("WORD_3");
		// The answer is queued before this call, so it is waiting when the scenario listens.
		shadowOf(main).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		runUntil(() -> spoken().contains("正解！すごいね！")
				&& PersistentDataManager.findEventById(6).getStatus() == EventStatus.CLEARED);
		assertTrue(spoken().contains("答え、聞かせて。"));
		// The bonus items can arrive after the clear, so the test waits for the count to pass the
		// value read before the answer.
		runUntil(() -> PersistentDataManager.findItemNumById(10203) > drinks);
	}
}
