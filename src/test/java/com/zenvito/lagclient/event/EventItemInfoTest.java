/*
 * Checks the item table that EventItemInfo.createList builds. Counts, whether set with setNum or
 * lowered with consume, throw IllegalStateException while the list is locked and change only
 * between unlock() and lock(). The price is not a count and may be set at any time. A second test
 * looks up fixed entries through the Ids constants and expects a DI_ flag id to have no entry.
 */
package com.zenvito.lagclient.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventItemInfoTest {

    @Test
    public void countsChangeOnlyWhileTheListIsUnlocked() {
        EventItemInfo.List list = EventItemInfo.createList(RuntimeEnvironment.getApplication());
        EventItemInfo cake = list.findItemById(Ids.ITEM_CAKE_FREE);
        try {
            // A freshly created list starts locked, so this call must throw.
            cake.setNum(5);
            fail("setNum while locked");
        } catch (IllegalStateException expected) {
        }
        try {
            cake.consume();
            fail("consume while locked");
        } catch (IllegalStateException expected) {
        }
        // The calls that were refused left the count at null.
        assertNull(cake.getNum());

        list.unlock();
        cake.setNum(1);
        // Traced: setNum(1) gives 1, the first consume gives 0, and the second consume leaves 0,
        // so the count does not go below zero.
        cake.consume();
        cake.consume();
        list.lock();
        assertEquals(Integer.valueOf(0), cake.getNum());
        // The store price is not a count: it may be set while locked.
        cake.setPrice("¥120");
        assertEquals("¥120", cake.getPrice());
    }

    @Test
    public void tableHasThePlaceholderAndNoDummyIds() {
        EventItemInfo.List list = EventItemInfo.createList(RuntimeEnvironment.getApplication());
        // The ITEM_COMING_SOON entry exists, and its TYPE is NONE.
        assertEquals(ItemType.NONE, list.findItemById(Ids.ITEM_COMING_SOON).TYPE);
        assertEquals(10, list.findItemById(Ids.ITEM_DRINK_10_PAID).VALUE);
        assertEquals("", list.findItemById(Ids.ITEM_DRINK_10_FREE).PRODUCT_ID);
        // DI_FLAGS_PIN_ITEM_DISTRIBUTED has no row in the table, so findItemById returns null.
        assertNull(list.findItemById(Ids.DI_FLAGS_PIN_ITEM_DISTRIBUTED));
    }
}
