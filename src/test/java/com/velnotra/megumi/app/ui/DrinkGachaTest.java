/*
 * Uses a drink from the consumable item menu while event 6 is being thought. The event select
 * dialog lists one chapter; picking it opens the result dialog with three drawn words, and each
 * word must now be marked as got in event 6's word list. Afterwards the drink count is zero and
 * the menu finishes with an extra asking the main screen to open the event menu.
 * startEventInPeriod must run first, because a drink used with no event being thought is refused.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.ItemType;
import com.zenvito.lagclient.event.WordStatus;

import org.junit.Test;

/**
 * Job 13: a drink (word gacha item) is used for the event being thought: the chapter is picked, its
 * words are drawn and listed, the drink is used up, and "make the game" goes to the event menu.
 */
public class DrinkGachaTest extends MenuTestSupport {

	@Test
	public void drinkDrawsWordsForTheThinkingEvent() {
		VelnotraMegumiMainActivity main = launch();
		runUntil(() -> !spoken().isEmpty());
		startEventInPeriod(main);
		ConsumeItemMenuFragment consume = openConsumables(main, ItemType.GACHA);
		Activity menu = consume.getActivity();

		// tapItem sets the selected item and shows the information dialog; its use button starts
		// the draw.
		tapItem(consume, 10203).findViewById(R.id.d_btn_use).performClick();
		Dialog select = dialog(menu, "EventSelectDialog");
		ViewGroup chapters = (ViewGroup) select.findViewById(R.id.event_chapter_holder);
		assertEquals(1, chapters.getChildCount());
		// The single child's visible texts are the chapter number followed by its theme.
		assertEquals("[第6話, 冬のいちばん大きなお祝い]", texts(chapters).toString());
		chapters.getChildAt(0).performClick();

		Dialog result = dialog(menu, "GachaResultDialog");
		assertEquals("第6章 冬のいちばん大きなお祝い",
				((TextView) result.findViewById(R.id.d_text_event_chapter_theme)).getText().toString());
		String[] drawn = ((TextView) result.findViewById(R.id.d_text_event_word_list)).getText().toString().split("\n");
		assertEquals(3, drawn.length);
		for (String word : drawn) {
			assertTrue(word, PersistentDataManager.findEventById(6).WORD_LIST.stream()
					.anyMatch(w -> word.equals(w.getWord()) && w.getWordStatus() != WordStatus.NOT_GET));
		}
		assertEquals(Integer.valueOf(0), PersistentDataManager.findItemNumById(10203));
		// With no drink left, the one-more button is hidden.
		assertEquals(View.GONE, result.findViewById(R.id.d_btn_one_more).getVisibility());

		result.findViewById(R.id.d_btn_go_game_create).performClick();
		// The menu finishes by itself; its result extra is read from its shadow here and is not
		// delivered to main.
		runUntil(menu::isFinishing);
		assertEquals("event", shadowOf(menu).getResultIntent().getStringExtra("open_menu"));
	}
}
