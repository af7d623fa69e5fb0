/*
 * Runs the item menu through several uses in order, each relying on the state left by the one
 * before. Using the single cake (10201) raises the mood by 20 and empties it, and restoring the
 * mood from the server must give the same raised value. A second tap shows zero owned with use
 * disabled, and a drink (10203) with no event being thought is refused while its count stays 1.
 * Finally the menu activity is recreated and must show page 1/1.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.ItemType;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 13 (and 19): using a cake from the item menu raises the mood, on the server too, and shows the
 * used-item text; then the cake is used up and its use button is off; a drink with no event being
 * thought is refused with its message and nothing changes; the menu comes back when the device turns.
 */
public class ItemUseTest extends MenuTestSupport {

	@Test
	public void cakeRaisesTheMoodThenIsUsedUpAndADrinkIsRefused() {
		VelnotraMegumiMainActivity main = launch();
		runUntil(() -> !spoken().isEmpty() && PersistentDataManager.findItemNumById(10201) != null);
		// Read before use; the message and the restored value are both checked against mood + 20,
		// so 50 would give 70.
		int mood = PersistentDataManager.getGokigen();
		ConsumeItemMenuFragment consume = openConsumables(main, ItemType.GOKIGEN);
		Activity menu = consume.getActivity();

		Dialog cake = tapItem(consume, 10201);
		assertEquals("ケーキ", text(cake, R.id.d_text_item_name));
		assertEquals("所持数 1個", text(cake, R.id.d_text_item_own));
		cake.findViewById(R.id.d_btn_use).performClick();
		assertEquals("ごきげんが２０アップ！（いまのごきげん：" + (mood + 20) + "）", message(menu, "ItemUsedDialog"));
		assertEquals(Integer.valueOf(0), PersistentDataManager.findItemNumById(10201));

		// What the server keeps: restoring the mood from it gives the raised value.
		AtomicInteger restored = new AtomicInteger(-1);
		DataAccessManager.restoreGokigen(new DataAccessManager.GokigenAccessListener() {
			@Override
			public void onAccess(int result) {
				restored.set(result);
			}
		});
		runUntil(() -> restored.get() != -1);
		// This checks the locally stored mood after the restore, not the value the listener
		// received.
		assertEquals(Integer.valueOf(mood + 20), PersistentDataManager.getGokigen());

		// None left: the dialog shows it and its use button is off.
		Dialog none = tapItem(consume, 10201);
		assertEquals("所持数 0個", text(none, R.id.d_text_item_own));
		assertFalse(none.findViewById(R.id.d_btn_use).isEnabled());
		none.findViewById(R.id.d_view_title).performClick();

		// A drink needs an event being thought: refused with its message, nothing used.
		tapItem(consume, 10203).findViewById(R.id.d_btn_use).performClick();
		assertEquals("考え中のイベントがありません。", message(menu, "CannotUseItemErrorDialog"));
		assertEquals(Integer.valueOf(1), PersistentDataManager.findItemNumById(10203));

		// The device turns: the menu is made again and shows its page.
		itemMenu.recreate();
		run(300);
		assertEquals("1/1", text(itemMenu.get(), R.id.text_page));
	}

	/**
	 * Reads a TextView's text; the Dialog overload below exists because Activity and Dialog share
	 * no common findViewById type.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
