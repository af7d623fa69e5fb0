/*
 * Runs the monthly event jobs of DataAccessManager against GameServer and checks
 * PersistentDataManager afterwards. Calls are chained in a fixed order: a new session, then init
 * or begin and finish, then backup, then restoreOnAnotherInstall and a restore that reads the
 * server's copy into a fresh store. One test shows backup failing when the server's record differs
 * from the local store. Another shows the cleared date keeping its instant on a device in another
 * time zone.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.zenvito.lagclient.event.WordAnswerType;
import com.zenvito.lagclient.event.WordStatus;

import org.junit.Test;

import java.util.TimeZone;

/** Monthly events: words fetched from the server, begin and finish, a word marked answered. */
public class EventAccessTest extends ServerTestSupport {

	@Test
	public void eventsAndWordsAreSetUpFromTheServer() throws Exception {
		newSession();
		Event init = new Event();
		// Fills the words of the events from the server; the checks below read them from the
		// store.
		DataAccessManager.initEventsAndWords(init);
		assertEquals(0, await(init));

		Event all = new Event();
		DataAccessManager.requestAllEvents(all);
		assertEquals(0, await(all));
		// The listener receives all 12 events.
		assertEquals(12, all.mEventList.size());
		// Only events 1 to 6 are checked: every word has text, a valid answer type and status
		// NOT_GET, and each event has exactly one RIGHT_ANSWER.
		for (int eid = 1; eid <= 6; eid++) {
			int right = 0;
			for (EventWordInfo w : PersistentDataManager.findWordListByEventId(eid)) {
				assertNotNull(w.getWord());
				assertTrue(w.getWordAnswerType() != WordAnswerType.INVALID);
				assertEquals(WordStatus.NOT_GET, w.getWordStatus());
				right += w.getWordAnswerType() == WordAnswerType.RIGHT_ANSWER ? 1 : 0;
			}
			assertEquals(1, right);
		}
	}

	@Test
	public void beganAndFinishedEventIsBackedUpAndRestored() throws Exception {
		String sid = newSession();
		Event begin = new Event();
		DataAccessManager.beginEvent(2, begin);
		assertEquals(0, await(begin));
		Event finish = new Event();
		// Finishing event 1 should give CLEARED with a cleared date; beginning event 2 gives
		// THINKING, as checked after the restore.
		DataAccessManager.finishEvent(1, finish);
		assertEquals(0, await(finish));
		Event backup = new Event();
		// The backup sends the local event states, which the restore on the other install then
		// reads back.
		DataAccessManager.backupEventsAndWords(backup);
		assertEquals(0, await(backup));

		restoreOnAnotherInstall(sid);
		Event restore = new Event();
		DataAccessManager.restoreEvents(restore);
		assertEquals(0, await(restore));
		MonthlyEventInfo first = PersistentDataManager.findEventById(1);
		assertEquals(EventStatus.CLEARED, first.getStatus());
		assertNotNull(first.getEventClearedDate());
		assertEquals(EventStatus.THINKING, PersistentDataManager.findEventById(2).getStatus());
		// Event 3 was never begun, so it stays NOT_OPENED_YET on the restored install.
		assertEquals(EventStatus.NOT_OPENED_YET, PersistentDataManager.findEventById(3).getStatus());
	}

	@Test
	public void backupIsComparedWithTheServer() throws Exception {
		// Another install took over the session but did not restore the event begun on the first.
		String sid = newSession();
		Event begin = new Event();
		// The server records that event 8 has begun, but the next install never restores it, so
		// its store differs from the server.
		DataAccessManager.beginEvent(8, begin);
		assertEquals(0, await(begin));
		restoreOnAnotherInstall(sid);

		Event backup = new Event();
		DataAccessManager.backupEventsAndWords(backup);
		// The comparison with the server fails, and backup reports RESULT_FAILURE.
		assertEquals(DataAccessManager.RESULT_FAILURE, await(backup));
	}

	@Test
	public void clearedDateIsReadInJapanTimeOnADeviceElsewhere() throws Exception {
		TimeZone original = TimeZone.getDefault();
		// Moving the default zone to New York means a date read in device time would be off by
		// hours; finally puts the zone back so later tests are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			String sid = newSession();
			Event finish = new Event();
			DataAccessManager.finishEvent(1, finish);
			assertEquals(0, await(finish));

			restoreOnAnotherInstall(sid);
			Event restore = new Event();
			DataAccessManager.restoreEvents(restore);
			assertEquals(0, await(restore));
			long cleared = PersistentDataManager.findEventById(1).getEventClearedDate().getTimeInMillis();
			// Within 60 s of now: reading Japan time (UTC+9) as New York time (UTC-5 or -4) would
			// be off by 13 or 14 hours and fail this check.
			assertTrue(Math.abs(cleared - System.currentTimeMillis()) < 60000);
		} finally {
			TimeZone.setDefault(original);
		}
	}

	@Test
	public void answeredWordIsMarkedHereAndOnTheServer() throws Exception {
		String sid = newSession();
		Event init = new Event();
		DataAccessManager.initEventsAndWords(init);
		assertEquals(0, await(init));

		Word tryIt = new Word();
		// tryAnswer on word 4 of event 3 reports whether it was answered before; in a new session
		// it was not.
		DataAccessManager.tryAnswer(3, 4, tryIt);
		assertEquals(0, await(tryIt));
		assertFalse(tryIt.mHasAnsweredAlready);
		Word mark = new Word();
		// markAsAnswered records the answer; its answer type must match the one tryAnswer
		// reported.
		DataAccessManager.markAsAnswered(3, 4, mark);
		assertEquals(0, await(mark));
		assertEquals(tryIt.mAnswerType, mark.mAnswerType);

		restoreOnAnotherInstall(sid);
		Word restore = new Word();
		DataAccessManager.restoreWordsInSingleEvent(3, restore);
		assertEquals(0, await(restore));
		// After restore, only word 4 is TRIED_TO_ANSWER, while word 5 of the same event stays
		// NOT_GET.
		assertEquals(WordStatus.TRIED_TO_ANSWER, PersistentDataManager.findWordById(3, 4).getWordStatus());
		assertEquals(WordStatus.NOT_GET, PersistentDataManager.findWordById(3, 5).getWordStatus());
	}
}
