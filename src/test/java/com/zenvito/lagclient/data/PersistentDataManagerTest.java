/*
 * Checks the app's persistent store under Robolectric. A first setup creates default data, and
 * values saved with write() come back after a simulated restart. The older Data_1_0 form is built
 * from a Data_mock_up even with no items, and a saved value the store cannot read makes setup
 * throw. setUp and restart() clear the static sInstance through reflection, so setup(mContext)
 * must run again before any getter is used; this stands for a new process of the app.
 */
package com.zenvito.lagclient.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.WordStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentDataManagerTest {
    /**
     * Robolectric's application context; both setups inside one test get it, so they read the same
     * "pdm" SharedPreferences.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        restart();
    }

    /** Forgets the loaded store, as a new start of the app does. */
    private static void restart() throws Exception {
        // Reflection reaches the private static field by name; if sInstance is renamed, every test
        // here fails with NoSuchFieldException.
        Field f = PersistentDataManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void storeIsCreatedWrittenAndReadBackAfterRestart() throws Exception {
        // On an empty preference store the first setup returns true and yields defaults: no
        // session id, 12 events, and a locked item list whose counts are null.
        assertTrue(PersistentDataManager.setup(mContext));
        assertNull(PersistentDataManager.getSessionId());
        assertEquals(12, PersistentDataManager.getEventList().size());
        EventItemInfo.List items = PersistentDataManager.getItemList();
        assertTrue(items.isLocked());
        assertNull(items.findItemById(10201).getNum());
        // Event dates count in Japan time.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        // clear() drops the current time of day, so the compared instant is midnight of that date
        // in GMT+9 and not the moment the test runs.
        start.clear();
        start.set(2026, Calendar.DECEMBER, 1);
        assertEquals(start.getTimeInMillis(), PersistentDataManager.findEventById(6).START.getTimeInMillis());

        PersistentDataManager.setSessionId("sid01");
        PersistentDataManager.setGokigen(72);
        // Counts may only change between unlock() and lock(); setNum on a locked list throws, as
        // EventItemInfoTest shows.
        items.unlock();
        items.findItemById(10201).setNum(3);
        items.lock();
        PersistentDataManager.findEventById(2).setStatus(EventStatus.THINKING);
        // findWordById takes the event id first and then the word id within that event.
        PersistentDataManager.findWordById(2, 5).setWord("あじさい");
        PersistentDataManager.findWordById(2, 5).setWordStatus(WordStatus.HAS_IDEA_BUT_NOT_SAID_YET);
        // Only write() saves; without it the values set above would be gone after the restart
        // below.
        PersistentDataManager.write();

        // Dropping the instance and calling setup again reads the saved data back from the
        // preferences.
        restart();
        assertTrue(PersistentDataManager.setup(mContext));
        assertEquals("sid01", PersistentDataManager.getSessionId());
        assertEquals(Integer.valueOf(72), PersistentDataManager.getGokigen());
        assertEquals(Integer.valueOf(3), PersistentDataManager.findItemNumById(10201));
        // An item whose count was never set comes back as null, not as 0.
        assertNull(PersistentDataManager.findItemNumById(10202));
        assertEquals(EventStatus.THINKING, PersistentDataManager.findEventById(2).getStatus());
        // An event the test never touched keeps its default status through the save and reload.
        assertEquals(EventStatus.NOT_OPENED_YET, PersistentDataManager.findEventById(3).getStatus());
        assertEquals("あじさい", PersistentDataManager.findWordById(2, 5).getWord());
        assertEquals(WordStatus.HAS_IDEA_BUT_NOT_SAID_YET,
                PersistentDataManager.findWordById(2, 5).getWordStatus());
    }

    @Test
    public void eventsAreConvertedWithoutAnyItem() {
        Data_mock_up mockUp = new Data_mock_up(mContext);
        // With the item list emptied, the conversion below must still carry the event and word
        // changes.
        mockUp.itemList.clear();
        mockUp.eventList.findEventById(2).setStatus(EventStatus.THINKING);
        mockUp.eventList.findWordById(2, 5).setWord("あじさい");

        // Ids map to zero-based array slots: event 2 lands at eventList[1], and word 5 of event 2
        // at wordList[1][4].
        Data_1_0 data = Data_mock_up.buildData_1(mockUp);
        assertEquals(EventStatus.THINKING, data.eventList[1].status);
        assertEquals("あじさい", data.wordList[1][4].word);
    }

    @Test
    public void brokenStoreIsReportedAndLeavesNothingAvailable() throws Exception {
        // Stores, under the key "Data_1_0" in the "pdm" preferences, a string the test expects
        // setup to reject; commit() writes synchronously, so the value is in place before setup
        // reads it.
        mContext.getSharedPreferences("pdm", Context.MODE_PRIVATE).edit()
                .putString("Data_1_0", "bm90IGEgc2VyaWFsaXplZCBvYmplY3Q=").commit();
        try {
            PersistentDataManager.setup(mContext);
            fail("broken data was accepted");
        } catch (DataBrokenException expected) {
            // the app then offers to restore from the server
        }
        // After the failure the manager reports itself unavailable, and getters give null rather
        // than defaults.
        assertFalse(PersistentDataManager.isAvailable());
        assertNull(PersistentDataManager.getSessionId());
    }
}
