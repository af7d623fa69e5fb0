/*
 * Converts between Data_1_0 and an in-memory form whose event and item lists are built from a
 * Context. buildMockUp_1 copies the plain fields, then writes event, word and item values into
 * entries the Context-built lists already hold. buildData_1 goes the other way and fills fresh
 * EventData_1_0, WordData_1_0 and ItemData_1_0 objects. Data_1_0 arrays are indexed from zero
 * while the lists are searched by ids starting at one, so every lookup adds one. Each Calendar is
 * cloned in both directions, so neither side shares a mutable Calendar, and buildData_1 requires
 * the item list to be locked.
 */
package com.zenvito.lagclient.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.Ids;
import com.zenvito.lagclient.event.MonthlyEventInfo;

import java.util.Calendar;
import java.util.Enumeration;

/**
 * 最新のデータセットを表現するクラスです。
 * Data_1_0 との相互変換を行います。
 */
final class Data_mock_up {
    @Nullable String sessionId;
    @Nullable String sessionChangeCode;
    @Nullable Calendar dateSessionChangeCodeIssued;
    @Nullable Calendar lastServerDateTime;
    @Nullable Calendar thenPhoneDateTime;

    @Nullable Integer gokigen;
    @Nullable Calendar lastFreeGachaDraw;

    /**
     * Set in the constructor and never reassigned, so it is non-null; conversions change its
     * entries in place and never add new ones.
     */
    @NonNull MonthlyEventInfo.List eventList;
    @Nullable Integer specifiedFocusEventId;

    @Nullable Calendar lastFreeTryAnswer;
    @NonNull EventItemInfo.List itemList;

    @Nullable Boolean betaItemDistributed;
    @Nullable Boolean proItemDistributed;

    /**
     * Both lists are created before any conversion, so only ids they already contain can receive
     * data; values for any other id are dropped without notice.
     */
    Data_mock_up(Context context){
        eventList = MonthlyEventInfo.createList(context);
        itemList = EventItemInfo.createList(context);
    }

    /**
     * Returns a clone, so changing the copy leaves the source untouched; a null input gives null.
     */
    private static Calendar copyCalendar(Calendar src){
        return src == null ? null : (Calendar)src.clone();
    }

    /**
     * Returns null when data_1_0 is null, otherwise a new instance. Strings, Integer and Boolean
     * values are assigned by reference, which is enough because these types are immutable.
     */
    @Nullable
    static Data_mock_up buildMockUp_1(Context context, @Nullable Data_1_0 data_1_0){
        Data_mock_up mockUp = null;

        if(data_1_0 != null){
            mockUp = new Data_mock_up(context);

            mockUp.sessionId = data_1_0.sessionId;
            mockUp.sessionChangeCode = data_1_0.sessionChangeCode;

            mockUp.dateSessionChangeCodeIssued = copyCalendar(data_1_0.dateSessionChangeCodeIssued);
            mockUp.lastServerDateTime = copyCalendar(data_1_0.lastServerDateTime);
            mockUp.thenPhoneDateTime = copyCalendar(data_1_0.thenPhoneDateTime);

            mockUp.gokigen = data_1_0.gokigen;
            mockUp.lastFreeGachaDraw = copyCalendar(data_1_0.lastFreeGachaDraw);

            buildEventMockUp_1(data_1_0, mockUp);

            mockUp.specifiedFocusEventId = data_1_0.specifiedFocusEventId;
            mockUp.lastFreeTryAnswer = copyCalendar(data_1_0.lastFreeTryAnswer);

            buildItemMockUp_1(data_1_0, mockUp);


            mockUp.betaItemDistributed = data_1_0.betaItemDistributed;
            mockUp.proItemDistributed = data_1_0.proItemDistributed;
        }

        return mockUp;
    }

    private static void buildEventMockUp_1(@NonNull Data_1_0 data_1_0, @NonNull Data_mock_up mockUp){
        // An empty list has nowhere to put the data, so the copy is skipped. Word data is skipped
        // as well, because words are copied only from inside the event loop.
        if(mockUp.eventList.size() < 1){
            return;
        }

        if(data_1_0.eventList != null){
            EventData_1_0 fromEventData;
            MonthlyEventInfo destMonthly;
            // Reads EVENT_NUM slots, so the source array must be at least that long or an
            // ArrayIndexOutOfBoundsException is thrown.
            for(int i = 0; i < Ids.EVENT_NUM; i++){
                fromEventData = data_1_0.eventList[i];
                if(fromEventData != null){
                    // data_x_x の eventList と mockUp が持つ eventList では eventId の始まりが異なります
                    destMonthly = mockUp.eventList.findEventById(i+1);
                    // If the list has no event for this id, both that event and its words are
                    // skipped.
                    if(destMonthly != null){
                        destMonthly.setStatus(fromEventData.status);
                        destMonthly.setLastAnsweredDate(
                                copyCalendar(fromEventData.lastAnswered)
                        );
                        destMonthly.setEventClearedDate(
                                copyCalendar(fromEventData.clearedDate)
                        );
                        destMonthly.setHasDrawnTenGacha(fromEventData.hasDrawnTenGacha);

                        // Words for slot i are copied only when the slot is non-null and its event
                        // was found.
                        buildWordMockUp_1(data_1_0.wordList, i, mockUp.eventList);
                    }
                }
            }
        }
    }

    private static void buildWordMockUp_1(
            @Nullable WordData_1_0[][] fromWordListArray,
            int index,
            @NonNull MonthlyEventInfo.List destMonthlyEventList
    ){
        // If the word table or this event's row is missing, the words keep the values the list was
        // created with.
        if((fromWordListArray == null) || (fromWordListArray[index] == null)){
            return;
        }
        WordData_1_0[] fromWordList = fromWordListArray[index];


        WordData_1_0 fromWord;
        EventWordInfo destWord;

        // Reads WORD_NUM entries, so each row must be at least that long.
        for(int j = 0; j < Ids.WORD_NUM; j++){
            fromWord = fromWordList[j];
            if(fromWord != null){
                // data_x_x の wordList と mockUp が持つ eventList 内の word では eventId 及び wordId の始まりが異なります
                destWord = destMonthlyEventList.findWordById(index+1, j+1);
                if(destWord != null){
                    destWord.setWord(fromWord.word);
                    destWord.setWordAnswerType(fromWord.answerType);
                    destWord.setWordStatus(fromWord.status);
                    destWord.setWordGachaFlag(fromWord.gachaFlag);
                }
            }
        }
    }

    private static void buildItemMockUp_1(@NonNull Data_1_0 data_1_0, @NonNull Data_mock_up mockUp){
        if(mockUp.itemList.size() < 1){
            return;
        }

        if(data_1_0.itemList != null){
            // The list is unlocked only while counts are written and is locked again afterwards,
            // which leaves it in the locked state that buildData_1 checks for.
            mockUp.itemList.unlock();

            ItemData_1_0 fromItem;
            EventItemInfo destItem;
            Enumeration<Integer> srcItemIds;

            // The loop walks the source keys. Items missing from the source keep the counts the
            // list was created with, and source ids unknown to the list are ignored.
            srcItemIds = data_1_0.itemList.keys();
            while(srcItemIds.hasMoreElements()){
                Integer itemId = srcItemIds.nextElement();
                fromItem = data_1_0.itemList.get(itemId);

                destItem = mockUp.itemList.findItemById(itemId);
                if(destItem != null){
                    // Only the count is carried over from the stored item.
                    destItem.setNum(fromItem.num);
                }
            }

            mockUp.itemList.lock();
        }
    }

    /**
     * Returns null for a null mock-up. The helpers return early when the target event, word or
     * item containers are null, so those containers must already exist on the new Data_1_0.
     */
    @Nullable
    static Data_1_0 buildData_1(@Nullable Data_mock_up mockUp){
        Data_1_0 data_1_0 = null;

        if(mockUp != null){
            data_1_0 = new Data_1_0();

            data_1_0.sessionId = mockUp.sessionId;
            data_1_0.sessionChangeCode = mockUp.sessionChangeCode;

            data_1_0.dateSessionChangeCodeIssued = copyCalendar(mockUp.dateSessionChangeCodeIssued);
            data_1_0.lastServerDateTime = copyCalendar(mockUp.lastServerDateTime);
            data_1_0.thenPhoneDateTime = copyCalendar(mockUp.thenPhoneDateTime);

            data_1_0.gokigen = mockUp.gokigen;
            data_1_0.lastFreeGachaDraw = copyCalendar(mockUp.lastFreeGachaDraw);

            buildEventData_1(mockUp, data_1_0);

            data_1_0.specifiedFocusEventId = mockUp.specifiedFocusEventId;
            data_1_0.lastFreeTryAnswer = copyCalendar(mockUp.lastFreeTryAnswer);

            buildItemData_1(mockUp, data_1_0);

            data_1_0.betaItemDistributed = mockUp.betaItemDistributed;
            data_1_0.proItemDistributed = mockUp.proItemDistributed;
        }

        return data_1_0;
    }

    private static void buildEventData_1(@NonNull Data_mock_up mockUp, @NonNull Data_1_0 data_1_0){
        // Past this check, every slot from 0 to EVENT_NUM - 1 gets a new EventData_1_0. Slots
        // whose event is not found keep that object's defaults.
        if(data_1_0.eventList == null || mockUp.eventList.size() < 1){
            return;
        }

        EventData_1_0 destEventData;
        MonthlyEventInfo fromMonthly;
        for(int i = 0; i < Ids.EVENT_NUM; i++){
            destEventData = new EventData_1_0();
            // The slot is replaced before the lookup, so whatever it held before is discarded even
            // when no event matches.
            data_1_0.eventList[i] = destEventData;

            // data_x_x の eventList と mockUp が持つ eventList では eventId の始まりが異なります
            fromMonthly = mockUp.eventList.findEventById(i+1);
            if(fromMonthly != null){
                destEventData.status = fromMonthly.getStatus();
                destEventData.lastAnswered = copyCalendar(fromMonthly.getLastAnsweredDate());
                destEventData.clearedDate = copyCalendar(fromMonthly.getEventClearedDate());
                destEventData.hasDrawnTenGacha = fromMonthly.getHasDrawnTenGacha();

                // Words are written only for events that were found. Rows for missing events keep
                // their previous contents.
                buildWordData_1(mockUp.eventList, data_1_0.wordList, i);
            }
        }

    }

    private static void buildWordData_1(
            @NonNull MonthlyEventInfo.List fromMonthlyEventList,
            @Nullable WordData_1_0[][] wordListArray,
            int index
    ){
        if((wordListArray == null) || (wordListArray[index] == null)){
            return;
        }
        WordData_1_0[] wordList = wordListArray[index];

        WordData_1_0 destWordData_1_0;
        EventWordInfo fromWord;
        for(int j = 0; j < Ids.WORD_NUM; j++){
            destWordData_1_0 = new WordData_1_0();
            // Every slot in the row is replaced by a new object. Words the list lacks are left
            // with default values.
            wordList[j] = destWordData_1_0;

            // data_x_x の wordList と mockUp が持つ eventList 内の word では eventId 及び wordId の始まりが異なります
            fromWord = fromMonthlyEventList.findWordById(index+1, j+1);
            if(fromWord != null){
                destWordData_1_0.word = fromWord.getWord();
                destWordData_1_0.answerType = fromWord.getWordAnswerType();
                destWordData_1_0.status = fromWord.getWordStatus();
                destWordData_1_0.gachaFlag = fromWord.getWordGachaFlag();
            }
        }
    }

    private static void buildItemData_1(@NonNull Data_mock_up mockUp, @NonNull Data_1_0 data_1_0){
        if(data_1_0.itemList == null){
            return;
        }
        // Throws IllegalStateException when the list is unlocked. This check runs only when the
        // target map exists and comes before the empty-list test, so an unlocked empty list also
        // throws.
        if(!mockUp.itemList.isLocked() /* 正常な使い方が正しく行われているものとする */){
            throw new IllegalStateException();
        }
        if(mockUp.itemList.size() < 1){
            return;
        }

        ItemData_1_0 itemData_1_0;
        // Each item is written under its ITEM_ID. put replaces any entry with the same id, so a
        // prefilled map keeps only the entries whose ids are absent from the list.
        for(EventItemInfo itemInfo: mockUp.itemList){
            itemData_1_0 = new ItemData_1_0();
            itemData_1_0.num = itemInfo.getNum();

            data_1_0.itemList.put(itemInfo.ITEM_ID, itemData_1_0);
        }
    }
}
