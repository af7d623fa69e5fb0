/*
 * Keeps the app's persistent state (session data, timestamps, a mood value, event and item lists,
 * distribution flags) in a private SharedPreferences file as a Base64 string of a Java-serialized
 * object, keyed by the simple name of the versioned class that wrote it. setup or recover loads
 * the first stored version found, or creates the latest one, then turns it into the editable
 * Data_mock_up, back into the latest storage class, and saves it right away. Callers then read and
 * change mOnMemoryData through the accessors and persist it with writeStorage. Any accessor that
 * finds no in-memory data clears mIsAvailable, and writeStorage then does nothing.
 */
package com.zenvito.lagclient.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.MonthlyEventInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * {@link PersistentDataManager} の実装クラスです。
 */
class PersistentDataManager_impl {
    /**
     * 利用する {@link SharedPreferences} の名前です。
     */
    private static final String SHARED_PREFERENCES_NAME = "pdm";
    /**
     * 各データのバージョンごとに作成したクラスを ID の順に定義します。
     * 最後のクラスが最新データを読み書きします。
     */
    private static final ArrayList<Class<? extends Data_base>> DATA_DEFINITION_LIST =
            new ArrayList<>();

    static {    // バージョンアップの都度追記

        // The order matters: fetchData_2 looks for keys in this order and loads the first match,
        // and getLatest takes the last entry. Each new class also needs a branch in
        // castDataToMockUp_1 and castMockUpToData_1, or those conversions will not produce it.
        DATA_DEFINITION_LIST.add(Data_1_0.class);

    }

    /**
     * 最新バージョンのデータ型を返します。
     */
    private static Class<? extends Data_base> getLatest() {
        // The static block always adds at least one class, so size() - 1 is at least 0. An empty
        // list would make get(-1) throw.
        return DATA_DEFINITION_LIST.get(DATA_DEFINITION_LIST.size() - 1);    // 読み込み対象となる最新バージョン
    }

    /**
     * Assigned only in setup, so recover, fetchData_2 and saveData_2 need setup to have run first.
     */
    private SharedPreferences mPrefs;
    /**
     * 保存方法に適合する形のデータ
     */
    @Nullable
    private Data_base mStorageData;
    /**
     * 実際に利用するデータ
     */
    @Nullable
    private Data_mock_up mOnMemoryData;
    /**
     * そのインスタンスが有効かどうか
     */
    private boolean mIsAvailable;

    /**
     * {@link SharedPreferences} を取得し、
     * {@link #fetchData_2(Context)} を呼び出します。
     */
    void setup(Context c) throws DataBrokenException {
        // The application Context is used both to open the preferences and to build the mock-up in
        // fetchData_2.
        Context ac = c.getApplicationContext();
        mPrefs = ac.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The flag is cleared before the fetch so that if fetchData_2 throws DataBrokenException,
        // the instance stays marked unavailable and is not left with an earlier true value.
        mIsAvailable = false;
        mIsAvailable = fetchData_2(ac);
    }

    /**
     * そのインスタンスが有効かどうか
     */
    boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * データを取得・生成します。
     */
    private boolean fetchData_2(Context ac) throws DataBrokenException {
        // Returns true only if every step succeeds: load or create, convert to the mock-up,
        // convert back to the latest class, and save. A failed conversion or save is logged and
        // gives false, while broken stored data throws.
        boolean result = false;

        boolean loadingSucceeded = false;
        for (Class<? extends Data_base> c : DATA_DEFINITION_LIST) {
            String name = c.getSimpleName();
            // The keys are class simple names, the same key saveData_2 writes under, so a hit
            // shows which version's class serialized the stored value.
            if (mPrefs.contains(name)) {    // このバージョンで保存されたデータが見つかった
                loadData_2(name);
                loadingSucceeded = true;
                break;
            }
        }

        Class<? extends Data_base> latest = getLatest();
        if (!loadingSucceeded) {
            DbgLog.i("can't find data. try to create.");
            // Runs only when no version key exists, for example on first launch. A key with a
            // broken value never gets here, because loadData_2 throws instead.
            createData_2(latest);
        }
        // Data is always passed through the mock-up and saved again in the latest class. This way,
        // data from any listed version is rewritten in the latest format before use.
        if (!castDataToMockUp_1(ac)) {
            DbgLog.e("failed to cast data to mock-up.");
        } else if (!castMockUpToData_1(latest)) {
            DbgLog.e("failed to cast mock-up to data.");
        } else if (!saveData_2()) {
            DbgLog.e("failed to save.");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * {@link #fetchData_2(Context)} から利用されます。
     * 保存されているデータを読み込みます。
     *
     * @param name デシリアライズ対象のデータを格納しているキー
     */
    private void loadData_2(String name) throws DataBrokenException {
        String data = mPrefs.getString(name, null);
        // contains() already returned true, so a null or empty string here means the entry is
        // unusable, and it is reported as broken rather than treated as absent.
        if (data == null || data.isEmpty()) {
            throw new DataBrokenException("key exists, but no value.");
        }
        byte[] ba;
        try {
            // Base64.decode throws IllegalArgumentException on bad padding or characters. That is
            // turned into DataBrokenException so callers deal with a single failure type.
            ba = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new DataBrokenException("decode failed.");
        }
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(ba));
        } catch (StreamCorruptedException e) {
            throw new DataBrokenException("incorrect header.", e);
        } catch (IOException e) {
            throw new DataBrokenException("cannot read header.", e);
        } catch (SecurityException e) {
            throw new DataBrokenException("security violation.", e);
        }
        try {
            // Any serialized object is accepted here, and the cast to Data_base is the only type
            // check. Working out which version it is happens later, in castDataToMockUp_1.
            mStorageData = (Data_base) ois.readObject();
        } catch (RuntimeException e) {    // 想定外の型を読み出した場合の ClassCastException なども含む
            throw new DataBrokenException("probably broken data.", e);
        } catch (ClassNotFoundException e) {
            throw new DataBrokenException("missing class.", e);
        } catch (InvalidClassException e) {
            throw new DataBrokenException("invalid class.", e);
        } catch (StreamCorruptedException e) {
            throw new DataBrokenException("invalid state.", e);
        } catch (OptionalDataException e) {
            throw new DataBrokenException("optional type expected.", e);
        } catch (IOException e) {
            throw new DataBrokenException("cannot read.", e);
        } finally {
            try {
                // Closing happens whether or not reading succeeded. A failed close is only printed
                // and does not replace an exception already thrown.
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * {@link #fetchData_2(Context)} から利用されます。
     * 新規にデータを生成します。
     *
     * @param clazz 対象となる最新バージョンのデータ型
     */
    private void createData_2(Class<? extends Data_base> clazz) throws DataBrokenException {
        try {
            // Class.newInstance needs an accessible no-argument constructor. The new object's
            // fields are whatever that constructor sets, and they become the initial saved state.
            mStorageData = clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new DataBrokenException("cannot access ctor.", e);
        } catch (InstantiationException e) {    // Data_baseという抽象クラスでも渡されたら発生する
            throw new DataBrokenException("cannot invoke ctor.", e);
        } catch (SecurityException e) {
            throw new DataBrokenException("security violation.", e);
        }
    }

    /**
     * 読み込み済みの {@link #mStorageData} から各利用バージョンのデータを取り出し、
     * 利用しやすい形式である {@link #mOnMemoryData} へ詰め替えます。
     *
     * @return 正常に処理されたかどうか
     */
    private boolean castDataToMockUp_1(Context ac) {
        boolean result = false;

        if (mStorageData != null) {

            // Picks the conversion from the runtime class of the stored object. If no branch
            // matches, mOnMemoryData keeps its previous value, so the result reflects that value:
            // false on the first setup, where it is still null.
            if (mStorageData instanceof Data_1_0) {
                mOnMemoryData = Data_mock_up.buildMockUp_1(ac, (Data_1_0) mStorageData);
            }

            // Reports success when buildMockUp_1 returned a non-null mock-up.
            result = (mOnMemoryData != null);

        }

        return result;
    }

    /**
     * 与えられた {@link #mOnMemoryData} から指定バージョンのデータを作成し、
     * 保存用の形式である {@link #mStorageData} へ詰め替えます。
     *
     * @param clazz 対象となるバージョンのデータ型
     * @return 正常に処理されたかどうか
     */
    private boolean castMockUpToData_1(Class<? extends Data_base> clazz) {
        boolean result = false;

        if (mOnMemoryData != null) {

            // Compared by class identity, not by instanceof, so only the exact target version is
            // built. With no matching branch, mStorageData keeps its current object and the result
            // can still be true.
            if (clazz == Data_1_0.class) {
                mStorageData = Data_mock_up.buildData_1(mOnMemoryData);
            }

            if (mStorageData != null) {
                result = true;
            }

        }

        return result;
    }

    /**
     * データを保存します。
     *
     * @return 保存処理が成功したか
     */
    @SuppressLint("CommitPrefEdits")
    private boolean saveData_2() throws DataBrokenException {
        boolean result = false;

        if (mStorageData != null) {
            // The ObjectOutputStream is closed in the finally block before toByteArray is called.
            // Closing flushes its buffered block data, so all of the object's bytes end up in the
            // array.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(baos);
            } catch (IOException e) {
                throw new DataBrokenException("cannot write header.", e);
            } catch (SecurityException e) {
                throw new DataBrokenException("security violation.", e);
            }
            try {
                oos.writeObject(mStorageData);
            } catch (InvalidClassException e) {
                // InvalidClassException and NotSerializableException come before IOException for
                // the same subclass-ordering reason as in loadData_2.
                throw new DataBrokenException("security violation.", e);
            } catch (NotSerializableException e) {
                throw new DataBrokenException("cannot serialize.", e);
            } catch (IOException e) {
                throw new DataBrokenException("cannot write.", e);
            } finally {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] ba = baos.toByteArray();
            String data = Base64.encodeToString(ba, Base64.DEFAULT);
            SharedPreferences.Editor edit = mPrefs.edit();
            // The key is the runtime class's simple name, the same key fetchData_2 searches for.
            // For example, a Data_1_0 object is stored under "Data_1_0".
            edit.putString(mStorageData.getClass().getSimpleName(), data);
            // commit writes synchronously and returns whether the write reached storage. That
            // return value is the one fetchData_2 and writeStorage check.
            result = edit.commit();
        }

        return result;
    }

    @Nullable
    String getSessionId() {
        String value = null;
        // Getters and setters share one rule: with no mock-up, they mark the instance unavailable
        // and read as null or leave the value unchanged. Later writeStorage calls then do nothing
        // until clear or recover makes the instance available again.
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            value = mOnMemoryData.sessionId;
        }
        return value;
    }

    void setSessionId(@Nullable String sid) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            mOnMemoryData.sessionId = sid;
        }
    }

    @Nullable
    String getSessionChangeCode() {
        String value = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            value = mOnMemoryData.sessionChangeCode;
        }
        return value;
    }

    void setSessionChangeCode(@Nullable String scc) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            mOnMemoryData.sessionChangeCode = scc;
        }
    }

    /**
     * セッション引継ぎコードを発行した日時
     */
    @Nullable
    Calendar getDateSessionChangeCodeIssued() {
        Calendar calendar = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (mOnMemoryData.dateSessionChangeCodeIssued != null) {
                // A clone is returned so that a caller changing the Calendar does not change the
                // stored value without a setter call.
                calendar = (Calendar) mOnMemoryData.dateSessionChangeCodeIssued.clone();
            }
        }
        return calendar;
    }

    void setDateSessionChangeCodeIssued(@Nullable Calendar c) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (c != null) {
                // The argument is cloned for the same reason, so later changes by the caller do
                // not reach the stored value.
                mOnMemoryData.dateSessionChangeCodeIssued = (Calendar) c.clone();
            } else {
                mOnMemoryData.dateSessionChangeCodeIssued = null;
            }
        }
    }

    @Nullable
    Calendar getLastServerDateTime() {
        Calendar calendar = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (mOnMemoryData.lastServerDateTime != null) {
                calendar = (Calendar) mOnMemoryData.lastServerDateTime.clone();
            }
        }
        return calendar;
    }

    /**
     * setLastServerDateTime()したときの端末の時刻
     */
    @Nullable
    Calendar getThenPhoneDateTime() {
        Calendar calendar = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (mOnMemoryData.thenPhoneDateTime != null) {
                calendar = (Calendar) mOnMemoryData.thenPhoneDateTime.clone();
            }
        }
        return calendar;
    }

    void setLastServerDateTime(@Nullable Calendar sdt) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (sdt != null) {
                Calendar c = (Calendar) sdt.clone();
                mOnMemoryData.lastServerDateTime = c;
                // Saves the device clock alongside the server time at the same moment, so
                // getThenPhoneDateTime gives the phone time when this server time was recorded. A
                // null argument clears both so they stay paired.
                mOnMemoryData.thenPhoneDateTime = Calendar.getInstance();
            } else {
                mOnMemoryData.lastServerDateTime = null;
                mOnMemoryData.thenPhoneDateTime = null;
            }
        }
    }

    @Nullable
    Integer getGokigen() {
        Integer value = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            value = mOnMemoryData.gokigen;
        }
        return value;
    }

    void setGokigen(@Nullable Integer val) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            mOnMemoryData.gokigen = val;
        }
    }

    /**
     * 前回、無料でガチャをまわした日時
     */
    @Nullable
    Calendar getDateLastFreeGachaDrew() {
        Calendar calendar = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (mOnMemoryData.lastFreeGachaDraw != null) {
                calendar = (Calendar) mOnMemoryData.lastFreeGachaDraw.clone();
            }
        }
        return calendar;
    }

    void setDateLastFreeGachaDrew(@Nullable Calendar c) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (c != null) {
                mOnMemoryData.lastFreeGachaDraw = (Calendar) c.clone();
            } else {
                mOnMemoryData.lastFreeGachaDraw = null;
            }
        }
    }

    /**
     * イベント情報のリスト
     */
    @Nullable
    MonthlyEventInfo.List getEventList() {
        MonthlyEventInfo.List list = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            // Returns the list held by the mock-up itself, not a copy. Changes to it go into
            // mOnMemoryData, which writeStorage converts and saves.
            list = mOnMemoryData.eventList;
        }
        return list;
    }

    @Nullable
    MonthlyEventInfo findEventById(int eid) {
        MonthlyEventInfo.List list = getEventList();
        // null means either that no data is loaded or that the list has no event with this id.
        // Callers cannot tell the two apart from the result.
        return (list == null) ? null : list.findEventById(eid);
    }

    @Nullable
    List<EventWordInfo> findWordListByEventId(int eid) {
        MonthlyEventInfo e = findEventById(eid);
        // Gives the event's WORD_LIST field directly, or null when findEventById finds nothing.
        return (e == null) ? null : e.WORD_LIST;
    }

    @Nullable
    EventWordInfo findWordById(int eid, int wid) {
        MonthlyEventInfo.List list = getEventList();
        return (list == null) ? null : list.findWordById(eid, wid);

    }

    /**
     * 指定されたフォーカス対象のイベントID
     */
    @Nullable
    Integer getSpecifiedFocusEventId() {
        Integer value = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            value = mOnMemoryData.specifiedFocusEventId;
        }
        return value;
    }

    void setSpecifiedFocusEventId(@Nullable Integer val) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            mOnMemoryData.specifiedFocusEventId = val;
        }
    }

    /**
     * 無料解答をしようとしたときの日時
     */
    @Nullable
    Calendar getDateLastFreeAnswerTried() {
        Calendar calendar = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (mOnMemoryData.lastFreeTryAnswer != null) {
                calendar = (Calendar) mOnMemoryData.lastFreeTryAnswer.clone();
            }
        }
        return calendar;
    }

    void setDateLastFreeAnswerTried(@Nullable Calendar c) {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            if (c != null) {
                mOnMemoryData.lastFreeTryAnswer = (Calendar) c.clone();
            } else {
                mOnMemoryData.lastFreeTryAnswer = null;
            }
        }
    }

    @Nullable
    EventItemInfo.List getItemList() {
        EventItemInfo.List list = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            list = mOnMemoryData.itemList;
        }
        return list;
    }

    @Nullable
    EventItemInfo findItemById(int id) {
        EventItemInfo.List list = getItemList();
        return (list == null) ? null : list.findItemById(id);
    }

    @Nullable
    Integer findItemNumById(int id) {
        EventItemInfo item = findItemById(id);
        // The count is boxed to Integer, so null here means no data or no such item. It does not
        // mean a count of zero.
        return (item == null) ? null : item.getNum();
    }

    /**
     * アイテム配布済み判定
     *
     * @return アイテム配布済みならtrue
     */
    @Nullable
    Boolean isBetaItemDistributed() {
        Boolean b = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            // Boxed Boolean, so null signals that no data is loaded, which is different from false
            // (not yet distributed).
            b = mOnMemoryData.betaItemDistributed;
        }
        return b;
    }

    void setBetaItemDistributedToDone() {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            mOnMemoryData.betaItemDistributed = true;
        }
    }

    @Nullable
    Boolean isProItemDistributed() {
        Boolean b = null;
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            b = mOnMemoryData.proItemDistributed;
        }
        return b;
    }

    void setProItemDistributedToDone() {
        if (mOnMemoryData == null) {
            mIsAvailable = false;
        } else {
            mOnMemoryData.proItemDistributed = true;
        }
    }

    /**
     * {@link #mOnMemoryData} をデバイスに書き出します。
     */
    void writeStorage() throws DataBrokenException {
        // Does nothing once the instance is unavailable. A failed conversion or save clears the
        // flag, so later writes are skipped until clear or recover sets it again. A
        // DataBrokenException from saveData_2 leaves the flag as it was.
        if (mIsAvailable) {
            Class<? extends Data_base> latest = getLatest();
            if (!castMockUpToData_1(latest)) {
                DbgLog.e("failed to cast mock-up to data.");
                mIsAvailable = false;
            } else if (!saveData_2()) {
                DbgLog.e("failed to save.");
                mIsAvailable = false;
            }
        }
    }

    /**
     * メモリ上のデータを初期状態に置き換えます。
     */
    void clear(Context ac) {
        // Replaces only the in-memory data and marks it available. Storage and mStorageData stay
        // as they are until writeStorage converts and saves the new state.
        mOnMemoryData = new Data_mock_up(ac);
        mOnMemoryData.itemList.lock();
        mIsAvailable = true;
    }

    void recover(Context ac) throws DataBrokenException {
        // Repeats the load-or-create path from setup with the Context it is given. It relies on
        // setup having already set mPrefs. As in setup, the flag stays false if the fetch throws.
        mIsAvailable = false;
        mIsAvailable = fetchData_2(ac);
    }
}
