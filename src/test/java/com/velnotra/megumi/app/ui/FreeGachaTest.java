/*
 * Checks the free daily gacha. Once event 6 is being thought, the count-down view appears; the
 * first tap draws words, each of which must be marked as got in event 6. A second tap the same day
 * shows the already-drawn dialog. That dialog's button opens the item menu with GACHA in
 * open_dialog, and the menu lands on the costume content: page 1/1, caution text shown, no
 * next-page button and no rows.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.WordStatus;

import org.junit.Test;

/**
 * Job 16: once the event in period is started, the count-down button draws the free daily gacha and the drawn words dialog lists the
 * words; a second draw the same day shows the gacha-already dialog, which leads to the item menu
 * (job 13), where the costume content (job 14) has no rows (its tables are scrambled assets) and
 * the consumable content no pages.
 */
public class FreeGachaTest extends MenuTestSupport {

	@Test
	public void freeGachaDrawsWordsOnceADayThenLeadsToTheItemMenu() {
		VelnotraMegumiMainActivity main = launch();
		runUntil(() -> !spoken().isEmpty());
		startEventInPeriod(main);
		View countDown = main.findViewById(R.id.main_event_count_down_view);
		// The view is waited for before tapping, since it turns visible some time after the event
		// starts.
		runUntil(() -> countDown.getVisibility() == View.VISIBLE);

		countDown.performClick();
		// The drawn-words dialog is looked up by an empty tag; dialog compares tags with equals,
		// so it must be shown under exactly that tag.
		Dialog drawn = dialog(main, "");
		String words = ((TextView) drawn.findViewById(R.id.d_text_event_word_list)).getText().toString();
		assertEquals("冬のいちばん大きなお祝い",
				((TextView) drawn.findViewById(R.id.d_text_event_chapter_theme)).getText().toString());
		// Each drawn word is now one the event's word list has got.
		for (String word : words.split("\n")) {
			assertTrue(word, PersistentDataManager.findEventById(6).WORD_LIST.stream()
					.anyMatch(w -> word.equals(w.getWord()) && w.getWordStatus() != WordStatus.NOT_GET));
		}
		drawn.findViewById(R.id.d_btn_ok).performClick();
		// Lets the OK click close the dialog before the second tap.
		run(500);

		countDown.performClick();
		Dialog already = dialog(main, "GachaAlreadyDialog");
		already.findViewById(R.id.d_btn_go_item_menu).performClick();
		ItemMenuActivity menu = openStarted(main, ItemMenuActivity.class).get();
		// openStarted stored the intent built by the already-drawn dialog's button in lastStarted.
		assertEquals("GACHA", lastStarted.getStringExtra("open_dialog"));
		run(500);
		assertEquals("1/1", ((TextView) menu.findViewById(R.id.text_page)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.text_costume_caution).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btn_page_next).getVisibility());
		assertEquals(0, ((android.view.ViewGroup) menu.findViewById(R.id.costume_list_holder)).getChildCount());
	}
}
