/*
 * Java-serialized snapshot of one player's saved state: session fields, several timestamps, a mood
 * value, per-event and per-word progress arrays, an item table and two Boolean flags. Boxed fields
 * may be null when never set. The fixed serialVersionUID keeps old saves readable as long as the
 * existing fields keep their types.
 */
package com.zenvito.lagclient.data;

import com.zenvito.lagclient.event.Ids;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * 保存用データ 1.0 です。{@link Data_mock_up} との間で詰め替えます。
 * Slot i of eventList holds event id i+1; wordList[i][j] holds word j+1 of that event.
 */
final class Data_1_0 extends Data_base {
    private static final long serialVersionUID = 1L;

    String sessionId;
    String sessionChangeCode;
    Calendar dateSessionChangeCodeIssued;
    Calendar lastServerDateTime;
    Calendar thenPhoneDateTime;

    Integer gokigen;
    Calendar lastFreeGachaDraw;

    EventData_1_0[] eventList = new EventData_1_0[Ids.EVENT_NUM];
    WordData_1_0[][] wordList = new WordData_1_0[Ids.EVENT_NUM][Ids.WORD_NUM];
    Integer specifiedFocusEventId;

    Calendar lastFreeTryAnswer;
    Hashtable<Integer, ItemData_1_0> itemList = new Hashtable<>();

    Boolean betaItemDistributed;
    Boolean proItemDistributed;

    Data_1_0() {}
}
