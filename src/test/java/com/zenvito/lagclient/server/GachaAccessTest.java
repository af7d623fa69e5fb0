/*
 * Runs word gacha draws for event 1 against GameServer. A free draw gives one word, and a paid
 * ten-word draw uses one of item 10204. A second ten-word draw is refused without using an item.
 * After another install takes over the session, the gacha flags and the words are restored, and
 * the same eleven words still count as found; unlocked() also checks, word by word, that the gacha
 * flag and the word status agree.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.GachaType;
import com.zenvito.lagclient.event.WordGachaFlag;
import com.zenvito.lagclient.event.WordStatus;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Word gacha: the free draw and the paid ten-pack (once per event), flags restored elsewhere. */
public class GachaAccessTest extends ServerTestSupport {

	@Test
	public void freeAndPaidDrawsUnlockWordsAndTheTenPackIsRefusedTheSecondTime() throws Exception {
		String sid = newSession();
		Event init = new Event();
		DataAccessManager.initEventsAndWords(init);
		assertEquals(0, await(init));
		Item items = new Item();
		// Two of item 10204 are enough for two paid draws, so the refusal below cannot come from
		// running out of items.
		DataAccessManager.initItems(new int[] {10204}, new int[] {2}, true, items);
		assertEquals(0, await(items));

		Gacha free = new Gacha();
		// Event id 1 with no item for the free draw; the last argument is passed as null.
		DataAccessManager.requestGacha(GachaType.FREE, 1, null, free, null);
		assertEquals(0, await(free));
		assertEquals(1, free.mDraw.length);

		Gacha ten = new Gacha();
		DataAccessManager.requestGacha(GachaType.PAID_10, 1, 10204, ten, null);
		assertEquals(0, await(ten));
		Set<String> drawn = new HashSet<>(Arrays.asList(ten.mDraw));
		drawn.add(free.mDraw[0]);
		// Traced: 10 paid words plus 1 free word give 11 distinct strings only if no word repeats
		// and the free word is not drawn again.
		assertEquals(11, drawn.size()); // no word twice, the free one not again
		// One item was used for the draw: 2 - 1 = 1.
		assertEquals(Integer.valueOf(1), PersistentDataManager.findItemNumById(10204));
		assertEquals(11, unlocked(1));

		Gacha again = new Gacha();
		DataAccessManager.requestGacha(GachaType.PAID_10, 1, 10204, again, null);
		assertEquals(DataAccessManager.RESULT_GACHA_TEN_ALREADY_DRAWN, await(again));
		// The refused draw leaves the count at 1, so no item was used.
		assertEquals(Integer.valueOf(1), PersistentDataManager.findItemNumById(10204));

		restoreOnAnotherInstall(sid);
		Gacha flags = new Gacha();
		DataAccessManager.restoreGachaFlags(flags);
		assertEquals(0, await(flags));
		assertTrue(PersistentDataManager.findEventById(1).getHasDrawnTenGacha());
		// The date of the last free draw is restored along with the ten-draw flag.
		assertNotNull(PersistentDataManager.getDateLastFreeGachaDrew());
		Word words = new Word();
		DataAccessManager.restoreWordsInSingleEvent(1, words);
		assertEquals(0, await(words));
		assertEquals(11, unlocked(1));
	}

	/** Words of the event found at the gacha; each of them is also known (not yet said). */
	private static int unlocked(int eventId) {
		int n = 0;
		// Checks word ids 1 to 12: a word found at the gacha must be HAS_IDEA_BUT_NOT_SAID_YET,
		// and a word not found must not be.
		for (int wid = 1; wid <= 12; wid++) {
			boolean found = PersistentDataManager.findWordById(eventId, wid).getWordGachaFlag() == WordGachaFlag.FOUND_AT_GACHA;
			assertEquals(found, PersistentDataManager.findWordById(eventId, wid).getWordStatus() == WordStatus.HAS_IDEA_BUT_NOT_SAID_YET);
			n += found ? 1 : 0;
		}
		return n;
	}
}
