/*
 * Checks the form-encoded request bodies built by WordGachaFlagSet, ReceivedItemNotify and
 * SessionIdKeyRegist, comparing them as sets of key=value pairs so that pair order does not
 * matter. Robolectric supplies the application Context the constructors take.
 */
package com.zenvito.lagclient.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zenvito.lagclient.event.GachaType;
import com.zenvito.lagclient.event.WordGachaFlag;
import com.zenvito.lagclient.event.WordStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBodyTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Splitting on '&' into a set also merges identical pairs; the two delivery_id%5B%5D pairs
     * survive only because their values differ.
     */
    private static Set<String> pairs(String body) {
        return new HashSet<>(Arrays.asList(body.split("&")));
    }

    @Test
    public void arraysKeepTheirIndexListsUseEmptyBracketsNullsAreLeftOut() {
        WordGachaFlag[] flags = new WordGachaFlag[13];
        WordStatus[] status = new WordStatus[13];
        flags[3] = WordGachaFlag.FOUND_AT_GACHA;
        status[3] = WordStatus.HAS_IDEA_BUT_NOT_SAID_YET;
        flags[4] = WordGachaFlag.NOT_FOUND_AT_GACHA;
        status[4] = WordStatus.NOT_GET;
        // Of 13 slots only 3 and 4 are set, so the null slots and the two null arguments add no
        // pairs. Each element becomes name%5Bi%5D, the URL-encoded name[i], with its code, e.g.
        // FOUND_AT_GACHA as 1.
        String body = new WordGachaFlagSet(mContext, "sid01", 6, flags, status, null, null,
                GachaType.PAID_10).buildRequestBody();
        assertEquals(new HashSet<>(Arrays.asList(
                "word_status%5B3%5D=1", "word_status%5B4%5D=0",
                "word_gacha_flag%5B3%5D=1", "word_gacha_flag%5B4%5D=0",
                "gacha_type=3", "session_id=sid01", "event_id=6")), pairs(body));

        // A list becomes repeated unindexed name%5B%5D pairs, and its null element is skipped.
        body = new ReceivedItemNotify(mContext, "sid01", Arrays.asList(5, null, 7)).buildRequestBody();
        assertEquals(new HashSet<>(Arrays.asList(
                "session_id=sid01", "delivery_id%5B%5D=5", "delivery_id%5B%5D=7")), pairs(body));
    }

    @Test
    public void deviceKeyRequestHasAStableHashedDeviceId() {
        String first = new SessionIdKeyRegist(mContext, "sid01").buildRequestBody();
        String again = new SessionIdKeyRegist(mContext, "sid01").buildRequestBody();
        assertEquals(first, again);
        assertTrue(first, pairs(first).contains("session_id=sid01"));
        assertTrue(first, first.matches(".*device_id=[0-9a-f]{40}.*"));
    }
}
