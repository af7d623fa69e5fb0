/*
 * Static front door for data access: activities call register in onCreate and unregister in
 * onDestroy, and every request method forwards its arguments to one DataAccessManager_impl created
 * lazily by getInstance. The impl is created by the first request, then shut down and dropped when
 * the last registered activity class unregisters, so a later request builds a fresh one. Callers
 * subclass one of the listener types below, whose fields hold results beside the int code that
 * onAccess receives, and test that code with isSuccess. register also keeps a weak reference to
 * the application context, which package code reads through getAppContext.
 */
package com.zenvito.lagclient.access;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.DummyItemInfo;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.GachaType;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.zenvito.lagclient.event.WordAnswerType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * データアクセスマネージャ
 *
 * - 子アクティビティは onCreate で register(this) , onDestroyで unregister(this)
 * - getInstance() でインスタンス取得. 初回コール時は自動インスタンス化
 * - 各種アクセスメソッドについては DataAccessManager_impl を参照.
 * - アクセス完了を待ち受け, 結果の valid 判断は sub class の listener 経由
 * - at each completion, result is returned to callback by main thread.
 */
public final class DataAccessManager {

    /**
     * Result slots for session requests; the fields are public, so DataAccessManager_impl in this
     * package can fill them for a subclass to read in onAccess, which itself receives only the int
     * code.
     */
    public abstract static class SessionAccessListener implements AccessListener {
        public String mNewSessionId;
        public String mSessionChangeCode;
    }

    public abstract static class ServerDateTimeAccessListener implements AccessListener {
        public Calendar mServerDatetime;
    }

    public abstract static class GokigenAccessListener implements AccessListener{
        public int mGokigen;
        /**
         * Protected fields such as this one can be read by subclasses and written by code in this
         * package, but not by unrelated classes elsewhere.
         */
        protected boolean mIsDefault;
    }

    public abstract static class EventResultListener implements AccessListener {
        public MonthlyEventInfo mTargetEvent;
        public MonthlyEventInfo.List mEventList;
    }

    public abstract static class WordResultListener implements AccessListener {
        public Integer mAnswer;
        public Integer mChapter;
        public Boolean mHasAnsweredAlready;
        public WordAnswerType mAnswerType;
    }

    public abstract static class GachaResultListener implements AccessListener {
        public String[] mDraw;
        public boolean mContainsRightAnswer;
    }

    /**
     * One listener type serves the item, stamp backup and both PIN item wrappers below, so it
     * carries the item list, the restore stamp and the PIN fields together.
     */
    public abstract static class ItemResultListener implements AccessListener {
        public EventItemInfo.List mItemList;
        public DummyItemInfo mRestoreStamp;
        protected Integer mFlags;
        protected boolean mIsDefault;
        protected Integer mPinIndex;
        public List<String> mPinDistributed;
    }

    /**
     * Declares no fields, so only the result code reaches it.
     */
    public abstract static class DummyItemResultListener implements AccessListener {
    }

    public abstract static class ItemDeliveryListener implements AccessListener {
        protected Boolean mHasValidCache;
        protected Boolean mSomeItemSet;
    }

    /**
     * Used by consumePin, unlike the two PIN item methods, which answer through
     * ItemResultListener.
     */
    public abstract static class PinResultListener implements AccessListener {
        protected int mCheckType;
        protected Integer mIndexWhenPassed;
        protected int[] mItemIds;
        protected int[] mItemNums;
    }

    /**
     * SOURCE retention means the annotation only guides lint checks on onAccess arguments; at run
     * time any int can arrive.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            RESULT_OK,
            RESULT_FAILURE,
            RESULT_DATA_BROKEN,
            RESULT_BACKUP_SID_MISMATCH,
            RESULT_RECOMMENDED_TO_RESTORE,
            RESULT_REGISTERED_KEY_EXISTS,
            RESULT_NO_REGISTERED_KEY,
            RESULT_GACHA_TEN_ALREADY_DRAWN,
            RESULT_PIN_CANNOT_SERVE,
            RESULT_PIN_AUTH_FAILED,
            RESULT_PIN_COMMIT_FAILED,
    })
    public @interface AccessResult {}

    /**
     * Zero is the only success value, and isSuccess compares against it.
     */
    public static final int RESULT_OK = 0;

    /**
     * Also the value DataAccessManagerHandler reports when no request type matches.
     */
    public static final int RESULT_FAILURE = -1;

    /**
     * Reported when a task throws DataBrokenException, after the handler has dropped all of its
     * queued work.
     */
    public static final int RESULT_DATA_BROKEN = -101;

    // 復帰時に入力されたSIDが, バックアップ内部のSIDと一致しない.
    public static final int RESULT_BACKUP_SID_MISMATCH = -102;

    // (データが無いが)復帰機能を使うことが推奨される
    public static final int RESULT_RECOMMENDED_TO_RESTORE = -103;

    // 登録済みSessionIDとの整合性による, 共通エラーコード
    public static final int RESULT_REGISTERED_KEY_EXISTS = -104;

    public static final int RESULT_NO_REGISTERED_KEY = -105;

    /**
     * Codes are grouped by range: -1 general, -101 to -105 shared, -5001 gacha, -9001 to -9003
     * PIN.
     */
    public static final int RESULT_GACHA_TEN_ALREADY_DRAWN = -5001;

    public static final int RESULT_PIN_CANNOT_SERVE = -9001;
    public static final int RESULT_PIN_AUTH_FAILED = -9002;
    public static final int RESULT_PIN_COMMIT_FAILED = -9003;


    /**
     * listener as interface
     *
     * each listener must implement onAccess method.
     */
    interface AccessListener {
        // arg : access result.
        void onAccess(@AccessResult int result);
    }

    private DataAccessManager() {
        // Do nothing, but constructor defined to prohibit other instances.
    }

    /**
     * Set only by getInstance and cleared only by deleteInstance in this class.
     */
    private static DataAccessManager_impl sInstance;

    /**
     * インスタンス生成.
     *
     * シングルトンを保証する
     *
     * @return インスタンスのシングルトン
     */
    private static DataAccessManager_impl getInstance() {
        // Returns the existing impl, or creates one when none exists, including after
        // deleteInstance has cleared it.
        if (sInstance == null) {
            sInstance = new DataAccessManager_impl();
        }

        return sInstance;
    }

    /**
     * インスタンス破棄.
     *
     */
    private static void deleteInstance() {
        // shutdown runs before the reference is dropped, and the null check makes a second call do
        // nothing.
        if (sInstance != null) {
            sInstance.shutdown();
            sInstance = null;
        }
    }

    /// これが空なら登録済みの子アクティビティが無い
    private static final ArrayList<String> sActivities = new ArrayList<>();

    /**
     * Weak so this static field does not keep the application context reachable; rewritten on
     * every register.
     */
    private static WeakReference<Context> sAppContext;
    public static void register(Activity activity) {
        // Entries are keyed by class name, so several live instances of one Activity class share
        // one entry and the first unregister of that class removes it; the contains check keeps
        // the list free of duplicates.
        final String activityClassName = activity.getComponentName().getClassName();
        if (!sActivities.contains(activityClassName)) {
            sActivities.add(activityClassName);
        }

        // Runs on every register, so the most recent activity's application context replaces the
        // stored one.
        setAppContext(activity.getApplicationContext());
    }

    public static void unregister(Activity activity) {
        final String activityClassName = activity.getComponentName().getClassName();
        // Unregistering a class that was never registered changes nothing and shuts nothing down.
        if (sActivities.contains(activityClassName)) {
            sActivities.remove(activityClassName);

            // Example: A and B registered; A unregisters and one entry remains; B unregisters, the
            // list empties and the impl is shut down.
            if (sActivities.size() < 1) {
                deleteInstance();
            }
        }
    }

    /**
     * Only RESULT_OK, zero, counts as success; every other code defined here is negative.
     */
    public static boolean isSuccess(int result) {
        return result == RESULT_OK;
    }

    // Request wrapper definitions

    // session >>
    public static void startSession(String sessionId, SessionAccessListener listener) {
        // Like every wrapper below, forwards unchanged to getInstance(), so a call made after the
        // last unregister creates a new impl.
        getInstance().startSession(sessionId, listener);
    }

    public static void completelyNewSession(SessionAccessListener listener) {
        getInstance().completelyNewSession(listener);
    }

    public static void migrateSession(String sessionChangeCode, SessionAccessListener listener) {
        getInstance().migrateSession(sessionChangeCode, listener);
    }

    public static void requestSessionChangeCode(SessionAccessListener listener) {
        getInstance().requestSessionChangeCode(listener);
    }

    public static void forceRestoreFromServer(String newSid, SessionAccessListener listener) {
        getInstance().forceRestoreFromServer(newSid, listener);
    }

    public static void registerSessionIdKey(SessionAccessListener listener) {
        getInstance().registerSessionIdKey(listener);
    }
    // << session

    // datetime >>
    public static void requestServerDateTime(ServerDateTimeAccessListener listener) {
        getInstance().requestServerDateTime(listener);
    }
    // << datetime

    // gokigen >>
    public static void initGokigen(int initialNumber, GokigenAccessListener listener) {
        getInstance().initGokigen(initialNumber, listener);
    }

    public static void requestGokigen(GokigenAccessListener listener) {
        getInstance().requestGokigen(listener);
    }

    public static void setGokigen(int updateNumber, int max, int min, boolean needsServer, GokigenAccessListener listener) {
        getInstance().setGokigen(updateNumber, max, min, needsServer, listener);
    }

    public static void addGokigen(int addedValue, int max, int min, Integer useItemId, boolean needsServer, GokigenAccessListener listener) {
        getInstance().addGokigen(addedValue, max, min, useItemId, needsServer, listener);
    }

    public static void backupGokigen(GokigenAccessListener listener) {
        getInstance().backupGokigen(listener);
    }

    public static void restoreGokigen(GokigenAccessListener listener) {
        getInstance().restoreGokigen(listener);
    }
    // << gokigen

    // event >>

    public static void initEventsAndWords(EventResultListener listener) {
        getInstance().initEventsAndWords(listener);
    }

    public static void requestAllEvents(EventResultListener listener) {
        getInstance().requestAllEvents(listener);
    }

    public static void requestSpecifiedEvent(int targetEvent, EventResultListener listener) {
        getInstance().requestSpecifiedEvent(targetEvent, listener);
    }

    public static void beginEvent(int targetEvent, EventResultListener listener) {
        getInstance().beginEvent(targetEvent, listener);
    }

    public static void setLastDateFreeAnswerTried(Calendar dateTime, EventResultListener listener) {
        getInstance().setLastDateFreeAnswerTried(dateTime, listener);
    }

    public static void finishEvent(int targetEvent, EventResultListener listener) {
        getInstance().finishEvent(targetEvent, listener);
    }

    public static void backupEventsAndWords(EventResultListener listener) {
        getInstance().backupEventsAndWords(listener);
    }

    public static void restoreEvents(EventResultListener listener) {
        getInstance().restoreEvents(listener);
    }
    // << event

    // word >>

    public static void tryAnswer(int targetEvent, int wordId, WordResultListener listener) {
        getInstance().tryAnswer(targetEvent, wordId, listener);
    }

    public static void markAsAnswered(int targetEvent, int wordId, WordResultListener listener) {
        getInstance().markAsAnswered(targetEvent,wordId, listener);
    }

    public static void restoreWordsInSingleEvent(int targetEvent, WordResultListener listener) {
        getInstance().restoreWordsInSingleEvent(targetEvent, listener);
    }
    // << word

    // gacha >>
    public static void requestGacha(GachaType gachaType, int eventId, Integer itemId, GachaResultListener listener, Calendar currentDateTime) {
        getInstance().requestGacha(gachaType, eventId, itemId, listener, currentDateTime);
    }

    public static void restoreGachaFlags(GachaResultListener listener) {
        getInstance().restoreGachaFlags(listener);
    }

    // << gacha

    // item >>

    public static void initItems(int[] itemId, int[] number, boolean isPro, ItemResultListener listener) {
        getInstance().initItems(itemId, number, isPro, listener);
    }

    public static void requestAllItems(ItemResultListener listener) {
        getInstance().requestAllItems(listener);
    }

    public static void purchaseItem(int itemId, ItemResultListener listener, boolean dbg) {
        getInstance().purchaseItem(itemId, listener, dbg);
    }

    public static void addItem(int itemId, int numberToAdd, ItemResultListener listener) {
        getInstance().addItem(itemId, numberToAdd, listener);
    }

    public static void useItem(int itemId, ItemResultListener listener, boolean dbg) {
        getInstance().useItem(itemId, listener, dbg);
    }


    /**
     * データ書き換え後のアイテム所持数のサーバーPush.
     *
     * @param targetItems     変更対象のアイテムIDのリスト. ローカルのデータ書き換え後のものであること.
     * @param itemAccListener アイテム情報取得を行うListener.
     */
    public static void pushCurrentNumsToServer(int[] targetItems, ItemResultListener itemAccListener) {
        getInstance().pushCurrentNumsToServer(targetItems, itemAccListener);
    }

    public static void backUpItems(ItemResultListener listener) {
        // Forwards to backupItems; the public name differs only in capitalisation.
        getInstance().backupItems(listener);
    }

    public static void restoreItems(ItemResultListener listener) {
        getInstance().restoreItems(listener);
    }

    public static void serveItemDelivery(ItemResultListener listener) {
        getInstance().serveItemDelivery(listener);
    }

    /**
     * PINコードによるアイテム付与.
     *
     * @deprecated use pinItemNewer(int, int[], int[], ItemResultListener)
     */
    @Deprecated public static void pinItem(String password, ItemResultListener listener) {
        getInstance().pinItem(password, listener);
    }

    /**
     * PINによるアイテム付与.
     *
     * @param displayIndex      PINのインデックス.
     * @param itemIds           serverへ送付する DeliveryBox. 種類.
     * @param numberUnits       serverへ送付する DeliveryBox. アイテム数. Size は上と同じであること.
     * @param itemAccListener   アイテム情報取得を行うListener.
     */
    public static void pinItemNewer(int displayIndex, int[] itemIds, int[] numberUnits, ItemResultListener itemAccListener) {
        getInstance().pinItemNewer(displayIndex, itemIds, numberUnits, itemAccListener);
    }

    /**
     * スタンプ状態のバックアップ.
     */
    public static void backupStamp(DummyItemInfo statusToBackup, Integer pinConsumed, Integer postscriptStatus, ItemResultListener itemAccListener) {
        getInstance().backupStamp(statusToBackup, pinConsumed, postscriptStatus, itemAccListener);
    }
    // << item

    // pin >>

    public static void consumePin(String pass, PinResultListener pinResultListener) {
        getInstance().consumePin(pass, pinResultListener);
    }

    // >> delivery <<

    public static void askItemDelivery(ItemDeliveryListener listener) {
        // The three delivery calls share ItemDeliveryListener, whose protected flags can be set by
        // code in this package.
        getInstance().askItemDelivery(listener);
    }

    public static void receiveItemDelivery(ItemDeliveryListener listener) {
        getInstance().receiveItemDelivery(listener);
    }

    public static void setDeliveredItem(ItemDeliveryListener listener) {
        getInstance().setDeliveredItem(listener);
    }

    // << delivery

    private static void setAppContext(Context context) {
        // A new WeakReference is made on each call, and nothing here clears it, so it lasts until
        // the context is collected.
        sAppContext = new WeakReference<>(context);
    }

    @Nullable
    static Context getAppContext() {
        // Null before the first register, or once the referenced context has been collected.
        return sAppContext == null ? null : sAppContext.get();
    }

}
