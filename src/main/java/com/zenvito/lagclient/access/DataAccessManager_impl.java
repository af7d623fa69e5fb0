/*
 * Turns each data-access call into a Task, built by the helper for its area, and posts it to a
 * handler on a background thread, so every call here returns at once without doing the work
 * itself. Results come back through responseToMainThread, which wraps the request and result code
 * in a MainThreadRunner and posts it to the main looper. The constructor must start the thread
 * before the handler is built on its looper. shutdown clears queued work on both handlers and then
 * quits the thread.
 */
package com.zenvito.lagclient.access;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zenvito.lagclient.event.DummyItemInfo;
import com.zenvito.lagclient.event.GachaType;

import java.util.Calendar;

/**
 * DataAccessManagerのAPIの実装部分
 *
 * 各APIはタスクを組み立てて専用スレッドのハンドラに投入する
 */
final class DataAccessManager_impl {
    /**
     * Thread named "dam"; its single looper runs the tasks posted through mHandler one at a time,
     * so tasks from different API calls never run concurrently.
     */
    private final HandlerThread mThread;
    private final DataAccessManagerHandler mHandler;
    /**
     * Handler bound to the main looper, used only to hand results back to the main thread.
     */
    private final Handler mMainThreadHandler;
    DataAccessManager_impl() {
        mThread = new HandlerThread("dam");
        // start() must come before getLooper(); getLooper() returns null for a thread that has not
        // been started, and then the handler below could not be built.
        mThread.start();
        // The handler runs on the background looper and receives this instance along with it.
        mHandler = new DataAccessManagerHandler(mThread.getLooper(), this);
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    void shutdown() {
        // A null token makes removeCallbacksAndMessages drop every pending callback and message on
        // the handler, not just those with a given token.
        mHandler.removeCallbacksAndMessages(null);
        // Results that were queued for the main thread but not yet run are also dropped, so their
        // listeners are never called after shutdown.
        mMainThreadHandler.removeCallbacksAndMessages(null);
        // quit() discards messages still queued on the looper; a task already running is not
        // interrupted and finishes on its own.
        mThread.quit();
    }

    /**
     * Moves the hand-off of a result from the background thread to the main thread; the request
     * and its result code travel together in one MainThreadRunner.
     */
    void responseToMainThread(RequestInfo request, int resultCode) {
        mMainThreadHandler.post(new MainThreadRunner(request, resultCode));
    }

    // 以下、APIの実装
    /////////////////////////////////////////////////////////////////////
    ///////////////////// セッション関連のAPI
    /////////////////////////////////////////////////////////////////////
    void startSession(String backupSid, final DataAccessManager.SessionAccessListener listener) {
        // The backup session ID fills the task's single string slot; completelyNewSession and
        // requestSessionChangeCode leave that slot null.
        Task task = SessionAccess.buildTask(SessionAccess.Kind.SessionStart, backupSid, listener);
        mHandler.postTask(task);
    }

    void completelyNewSession(final DataAccessManager.SessionAccessListener listener) {
        Task task = SessionAccess.buildTask(SessionAccess.Kind.CompletelyNewSession, null, listener);
        mHandler.postTask(task);
    }

    void migrateSession(String sccCode, final DataAccessManager.SessionAccessListener listener) {
        // The same string slot carries the change code here and the session ID in
        // forceRestoreFromServer, so the Kind alone decides how the string is read.
        Task task = SessionAccess.buildTask(SessionAccess.Kind.SessionMigration, sccCode, listener);
        mHandler.postTask(task);
    }

    void requestSessionChangeCode(final DataAccessManager.SessionAccessListener listener) {
        Task task = SessionAccess.buildTask(SessionAccess.Kind.SessionChangeCodeGet, null, listener);
        mHandler.postTask(task);
    }

    void forceRestoreFromServer(String sessionId, final DataAccessManager.SessionAccessListener listener) {
        Task task = SessionAccess.buildTask(SessionAccess.Kind.ForceRestore, sessionId, listener);
        mHandler.postTask(task);
    }

    void registerSessionIdKey(final DataAccessManager.SessionAccessListener listener) {
        Task task = SessionAccess.buildTask(SessionAccess.Kind.RegisterKey, null, listener);
        mHandler.postTask(task);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////   サーバ時刻関連のAPI
    //////////////////////////////////////////////////////////////////////
    // サーバ日時の取得
    void requestServerDateTime(final DataAccessManager.ServerDateTimeAccessListener listener) {
        Task task = DateTimeAccess.buildTask(listener);
        mHandler.postTask(task);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////   ごきげんCSV関連のAPI
    //////////////////////////////////////////////////////////////////////
    // ごきげんの初期化
    void initGokigen(int initialValue, DataAccessManager.GokigenAccessListener listener) {
        // GokigenAccess.buildTask takes, in order: kind, value, max, min, initial value, item ID,
        // needsServer flag, listener; Init fills only the initial-value slot and leaves the rest
        // null.
        Task task = GokigenAccess.buildTask(GokigenAccess.Kind.Init,
                null, null, null, initialValue, null, null, listener);
        mHandler.postTask(task);
    }

    void requestGokigen(DataAccessManager.GokigenAccessListener listener) {
        // Get, Backup and Restore pass null in every data slot and differ only in Kind.
        Task task = GokigenAccess.buildTask(GokigenAccess.Kind.Get,
                null, null, null, null, null, null, listener);
        mHandler.postTask(task);
    }

    void setGokigen(int val, int max, int min, boolean needsServer, DataAccessManager.GokigenAccessListener listener) {
        // The int and boolean arguments are boxed into the builder's nullable slots; the
        // initial-value and item-ID slots stay null for Set.
        Task task = GokigenAccess.buildTask(GokigenAccess.Kind.Set,
                val, max, min, null, null, needsServer, listener);
        mHandler.postTask(task);
    }

    void addGokigen(int addValue, int max, int min, Integer itemId, boolean needsServer, DataAccessManager.GokigenAccessListener listener) {
        // addValue goes in the value slot, and itemId can be null because it is already an Integer
        // here.
        Task task = GokigenAccess.buildTask(GokigenAccess.Kind.Add,
                addValue, max, min, null, itemId, needsServer, listener);
        mHandler.postTask(task);
    }

    void backupGokigen(DataAccessManager.GokigenAccessListener listener) {
        Task task = GokigenAccess.buildTask(GokigenAccess.Kind.Backup,
                null, null, null, null, null, null, listener);
        mHandler.postTask(task);
    }

    void restoreGokigen(DataAccessManager.GokigenAccessListener listener) {
        Task task = GokigenAccess.buildTask(GokigenAccess.Kind.Restore,
                null, null, null, null, null, null, listener);
        mHandler.postTask(task);
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////// イベントCSV関連のAPI
    //////////////////////////////////////////////////////////////////////

    void initEventsAndWords(DataAccessManager.EventResultListener listener) {
        // EventAccess.buildTask takes kind, event ID, date and listener; Init, GetAll, Backup and
        // Restore pass null for both the ID and the date.
        Task task = EventAccess.buildTask(EventAccess.Kind.Init, null, null, listener);
        mHandler.postTask(task);
    }

    // 全部のイベントを取得
    void requestAllEvents(DataAccessManager.EventResultListener listener) {
        Task task = EventAccess.buildTask(EventAccess.Kind.GetAll, null, null, listener);
        mHandler.postTask(task);
    }

    // 指定したイベントを取得
    void requestSpecifiedEvent(int eid, DataAccessManager.EventResultListener listener) {
        // The int eid is boxed into the event-ID slot; Begin and Finish use the same slot.
        Task task = EventAccess.buildTask(EventAccess.Kind.GetOne, eid, null, listener);
        mHandler.postTask(task);
    }

    void beginEvent(int eid, DataAccessManager.EventResultListener listener) {
        Task task = EventAccess.buildTask(EventAccess.Kind.Begin, eid, null, listener);
        mHandler.postTask(task);
    }

    // 無料解答を試みた最終日時の記録
    void setLastDateFreeAnswerTried(Calendar date, DataAccessManager.EventResultListener listener) {
        // Only the date slot is filled; no event ID is given for this kind.
        Task task = EventAccess.buildTask(EventAccess.Kind.TryAnswerFree, null, date, listener);
        mHandler.postTask(task);
    }

    // 指定したイベントを終了する
    void finishEvent(int eid, DataAccessManager.EventResultListener listener) {
        Task task = EventAccess.buildTask(EventAccess.Kind.Finish, eid, null, listener);
        mHandler.postTask(task);
    }

    void backupEventsAndWords(DataAccessManager.EventResultListener listener) {
        Task task = EventAccess.buildTask(EventAccess.Kind.Backup, null, null, listener);
        mHandler.postTask(task);
    }

    void restoreEvents(DataAccessManager.EventResultListener listener) {
        Task task = EventAccess.buildTask(EventAccess.Kind.Restore, null, null, listener);
        mHandler.postTask(task);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////// 単語関連のAPI
    //////////////////////////////////////////////////////////////////////

    void tryAnswer(int eid, int wid, DataAccessManager.WordResultListener listener) {
        // WordAccess.buildTask takes kind, event ID, word ID and listener; here both IDs are
        // given.
        Task task = WordAccess.buildTask(WordAccess.Kind.TryAnswer, eid, wid, listener);
        mHandler.postTask(task);
    }

    // 回答済みにするマーク
    void markAsAnswered(int eventId, int wordId, DataAccessManager.WordResultListener listener) {
        Task task = WordAccess.buildTask(WordAccess.Kind.MarkAsAnswered, eventId, wordId, listener);
        mHandler.postTask(task);
    }

    void restoreWordsInSingleEvent(int eid, DataAccessManager.WordResultListener listener) {
        // Restore works on a whole event, so the word-ID slot is null.
        Task task = WordAccess.buildTask(WordAccess.Kind.Restore, eid, null, listener);
        mHandler.postTask(task);
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////// ガチャ関連のAPI
    //////////////////////////////////////////////////////////////////////
    void requestGacha(GachaType type, int eventId, Integer itemId, DataAccessManager.GachaResultListener listener,
                      Calendar dbgCurrentDateTime) {
        // The debug date-time is passed through unchanged and may be null.
        Task task = GachaAccess.buildTask(type, eventId, itemId, listener, dbgCurrentDateTime);
        mHandler.postTask(task);
    }

    void restoreGachaFlags(DataAccessManager.GachaResultListener listener) {
        // Restoring flags uses the same builder as a gacha request, but with type, event ID, item
        // ID and date all null.
        Task task = GachaAccess.buildTask(null, null, null, listener, null);
        mHandler.postTask(task);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////// アイテム関連のAPI
    //////////////////////////////////////////////////////////////////////
    void initItems(int[] items,int[] nums, boolean isPro, DataAccessManager.ItemResultListener listener) {
        // ItemAccess.buildTask takes, in order: kind, first int, second int, first array, second
        // array, isPro flag, DummyItemInfo, listener, debug flag; Init fills the two arrays and
        // isPro.
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Init, null, null, items, nums, isPro, null, listener, false);
        mHandler.postTask(task);
    }

    void requestAllItems(DataAccessManager.ItemResultListener listener) {
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Get, null, null, null, null, null, null, listener, false);
        mHandler.postTask(task);
    }

    void purchaseItem(final int itemId, final DataAccessManager.ItemResultListener listener, boolean dbg) {
        // The item ID goes in the first int slot, and dbg is the one caller-supplied debug flag;
        // every other item API except useItem passes false.
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Purchase, itemId, null, null, null, null, null, listener, dbg);
        mHandler.postTask(task);
    }

    void addItem(final int itemId, final int num, final DataAccessManager.ItemResultListener listener) {
        // Add uses both int slots, item ID first and count second.
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Add, itemId, num, null, null, null, null, listener, false);
        mHandler.postTask(task);
    }

    void useItem(final int itemId, final DataAccessManager.ItemResultListener listener, boolean dbg) {
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Use, itemId, null, null, null, null, null, listener, dbg);
        mHandler.postTask(task);
    }

    // 現在のアイテム個数をサーバに送信する
    void pushCurrentNumsToServer(int[] itemIds, DataAccessManager.ItemResultListener listener) {
        // The item IDs go in the first array slot with no counts in the second.
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Push, null, null, itemIds, null, null, null, listener, false);
        mHandler.postTask(task);
    }

    void backupItems(DataAccessManager.ItemResultListener listener) {
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Backup, null, null, null, null, null, null, listener, false);
        mHandler.postTask(task);
    }

    void restoreItems(DataAccessManager.ItemResultListener listener) {
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Restore, null, null, null, null, null, null, listener, false);
        mHandler.postTask(task);
    }

    void serveItemDelivery(DataAccessManager.ItemResultListener listener) {
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Delivery, null, null, null, null, null, null, listener, false);
        mHandler.postTask(task);
    }

    // pinCodeはタスクに渡されない
    @Deprecated
    void pinItem(String pinCode, DataAccessManager.ItemResultListener listener) {
        // Same Kind.Pin as pinItemNewer, but with index and arrays all null.
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Pin, null, null, null, null, null, null, listener, false);
        mHandler.postTask(task);
    }

    void pinItemNewer(int pinIndex, int[] pinItems, int[] pinNums, DataAccessManager.ItemResultListener listener) {
        // The pin index fills the first int slot, and the item and count arrays fill the two array
        // slots.
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Pin, pinIndex, null, pinItems, pinNums, null, null, listener, false);
        mHandler.postTask(task);
    }

    void backupStamp(DummyItemInfo info, Integer consumedPinFlag, Integer settingFlag, DataAccessManager.ItemResultListener listener) {
        // Kind.Dummy reuses the two int slots for the consumed-pin flag and the setting flag, and
        // is the only call here that fills the DummyItemInfo slot.
        Task task = ItemAccess.buildTask(ItemAccess.Kind.Dummy, consumedPinFlag, settingFlag, null, null, null, info, listener, false);
        mHandler.postTask(task);
    }

    void consumePin(String pin, final DataAccessManager.PinResultListener listener) {
        // PinAccess takes only the pin string and the listener.
        Task task = PinAccess.buildTask(pin, listener);
        mHandler.postTask(task);
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////// アイテム配信関連のAPI
    //////////////////////////////////////////////////////////////////////
    void askItemDelivery(final DataAccessManager.ItemDeliveryListener listener) {
        // DeliveryAccess.buildTask takes only a Kind and the listener; the three delivery calls
        // differ only in Kind.
        Task task = DeliveryAccess.buildTask(DeliveryAccess.Kind.Ask, listener);
        mHandler.postTask(task);
    }

    void receiveItemDelivery(final DataAccessManager.ItemDeliveryListener listener) {
        Task task = DeliveryAccess.buildTask(DeliveryAccess.Kind.Receive, listener);
        mHandler.postTask(task);
    }

    void setDeliveredItem(DataAccessManager.ItemDeliveryListener listener) {
        Task task = DeliveryAccess.buildTask(DeliveryAccess.Kind.SetItemToServer, listener);
        mHandler.postTask(task);
    }
}
