/*
 * Uses restaurant ticket 10205 on event 6, which the first-start intro has already put in
 * THINKING. Choosing the chapter and confirming ends the menu with the event_restaurant scenario
 * ID. Handing that result to main, with the answer queued on the microphone, plays the restaurant
 * scenario and sets flag_restaurant_mode. In the end event 6 is cleared and no ticket is left.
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
import com.velnotra.megumi.app.MyApplication;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.ItemType;

import org.junit.Test;

/**
 * Job 13 (and 20): the restaurant ticket, used for the event being thought, takes the character to
 * the restaurant on the main screen; the answer she hears there is paid with the ticket.
 */
public class RestaurantItemTest extends MenuTestSupport {

	@Test
	public void ticketTakesHerToTheRestaurantAndPaysForTheAnswer() {
		VelnotraMegumiMainActivity main = startHome();	// her first-start intro begins event 6, in period
		assertEquals(EventStatus.THINKING, PersistentDataManager.findEventById(6).getStatus());
		ConsumeItemMenuFragment consume = openConsumables(main, ItemType.FAMIRES);
		// Kept now, because the next openStarted would overwrite lastStarted with another intent.
		Intent toMenu = lastStarted;
		Activity menu = consume.getActivity();

		tapItem(consume, 10205).findViewById(R.id.d_btn_use).performClick();
		((ViewGroup) dialog(menu, "EventSelectDialog").findViewById(R.id.event_chapter_holder)).getChildAt(0).performClick();
		// This confirmation dialog is shown under an empty tag.
		clickPositive(dialog(menu, ""));	// "go to the restaurant?"
		runUntil(menu::isFinishing);
		assertEquals("event_restaurant", shadowOf(menu).getResultIntent().getStringExtra("playScenarioID"));

		// Word 3 of event 6 is its right answer (stand-in server's word table).
		OoyStandIn.MICROPHONE.add("WORD_3");
		shadowOf(main).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		runUntil(() -> spoken().contains("ドリンクバーに来たね。答えを聞かせて。"));
		// The flag is read right after the restaurant line, while the scenario is still running.
		assertTrue(MyApplication.getDataManager().settingFlagInfo().getFlag("flag_restaurant_mode"));
		runUntil(() -> spoken().contains("正解！すごいね！")
				&& PersistentDataManager.findEventById(6).getStatus() == EventStatus.CLEARED);
		// Checked after the clear, once the answer has been heard.
		assertEquals(Integer.valueOf(0), PersistentDataManager.findItemNumById(10205));
	}
}
