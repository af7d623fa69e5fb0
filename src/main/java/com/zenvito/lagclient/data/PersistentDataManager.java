/*
 * Exposes one lazily created PersistentDataManager_impl through static methods, with all state
 * held in a single static field. setup must run first; until it does, every getter returns null
 * and every setter does nothing. After setup, getters, setters and write forward only while the
 * instance reports itself available. clear and recover skip only that availability check, so they
 * reach an instance that exists but is unavailable. Because unavailability shows up as null or as
 * a silent no-op, callers that need to tell these cases apart should call isAvailable first.
 */
package com.zenvito.lagclient.data;

import android.content.Context;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.MonthlyEventInfo;

import java.util.Calendar;
import java.util.List;

/**
 * 永続化されているデータを取得・更新・保持する静的ラッパです。
 * 実装が利用可能でない場合、取得系は null を返し、更新系は何もしません。
 */
public final class PersistentDataManager {

    /**
     * Null until setup runs; nothing here replaces or clears it afterwards, so later setup calls
     * reuse the same instance even when it is unavailable.
     */
    @Nullable private static PersistentDataManager_impl sInstance;

    /**
     * 実装を初回のみ生成してセットアップします。
     * @return 利用可能であれば true
     */
    public static boolean setup(Context context) throws DataBrokenException {
        if(sInstance == null){
            // The field is assigned before setup runs. If setup throws DataBrokenException, the
            // instance stays in place and later calls to this method do not set it up again.
            sInstance = new PersistentDataManager_impl();
            sInstance.setup(context);
        }
        // Repeated calls just report the current availability of the existing instance.
        return isAvailable();
    }


    /**
     * False both before setup and when the instance reports itself unavailable.
     */
    public static boolean isAvailable(){
        return (sInstance == null) ? false : sInstance.isAvailable();
    }

    public static boolean hasSessionId(){
        // A null or empty id counts as absent, so an empty string stored as the id gives false.
        boolean has = false;
        if(sInstance != null && sInstance.isAvailable()){
            String sessionId = sInstance.getSessionId();
            if(sessionId != null && !sessionId.isEmpty()){
                has = true;
            }
        }
        return has;
    }

    /**
     * Returns null both when the manager is unavailable and when no id is stored, so null alone
     * does not tell which case applies.
     */
    @Nullable
    public static String getSessionId(){
        String sessionId = null;
        if(sInstance != null && sInstance.isAvailable()){
            sessionId = sInstance.getSessionId();
        }
        return sessionId;
    }

    /**
     * While the manager is unavailable the value is dropped silently, and no exception reaches the
     * caller.
     */
    public static void setSessionId(@Nullable String sessionId){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setSessionId(sessionId);
        }
    }

    @Nullable
    public static String getSessionChangeCode(){
        String sessionChangeCode = null;
        if(sInstance != null && sInstance.isAvailable()){
            sessionChangeCode = sInstance.getSessionChangeCode();
        }
        return sessionChangeCode;
    }

    public static void setSessionChangeCode(@Nullable String code){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setSessionChangeCode(code);
        }
    }

    @Nullable
    public static Calendar getDateSessionChangeCodeIssued(){
        Calendar date = null;
        if(sInstance != null && sInstance.isAvailable()){
            date = sInstance.getDateSessionChangeCodeIssued();
        }
        return date;
    }

    public static void setDateSessionChangeCodeIssued(@Nullable Calendar date){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setDateSessionChangeCodeIssued(date);
        }
    }

    @Nullable
    public static Calendar getLastServerDateTime(){
        Calendar dateTime = null;
        if(sInstance != null && sInstance.isAvailable()){
            dateTime = sInstance.getLastServerDateTime();
        }
        return dateTime;
    }

    /**
     * Uses the same guard as the other getters and returns null whenever the instance is missing
     * or unavailable.
     */
    @Nullable
    public static Calendar getThenPhoneDateTime(){
        Calendar dateTime = null;
        if(sInstance != null && sInstance.isAvailable()){
            dateTime = sInstance.getThenPhoneDateTime();
        }
        return dateTime;
    }

    public static void setLastServerDateTime(@Nullable Calendar dateTime){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setLastServerDateTime(dateTime);
        }
    }

    @Nullable
    public static Integer getGokigen(){
        Integer gokigen = null;
        if(sInstance != null && sInstance.isAvailable()){
            gokigen = sInstance.getGokigen();
        }
        return gokigen;
    }

    public static void setGokigen(@Nullable Integer gokigen){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setGokigen(gokigen);
        }
    }

    @Nullable
    public static Calendar getDateLastFreeGachaDrew(){
        Calendar date = null;
        if(sInstance != null && sInstance.isAvailable()){
            date = sInstance.getDateLastFreeGachaDrew();
        }
        return date;
    }

    public static void setDateLastFreeGachaDrew(@Nullable Calendar date){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setDateLastFreeGachaDrew(date);
        }
    }

    @Nullable
    public static MonthlyEventInfo.List getEventList(){
        MonthlyEventInfo.List list = null;
        if(sInstance != null && sInstance.isAvailable()){
            list = sInstance.getEventList();
        }
        return list;
    }

    /**
     * Null may mean the manager is unavailable, or that the implementation found no event for this
     * id.
     */
    @Nullable
    public static MonthlyEventInfo findEventById(int eventId){
        MonthlyEventInfo monthly = null;
        if(sInstance != null && sInstance.isAvailable()){
            monthly = sInstance.findEventById(eventId);
        }
        return monthly;
    }

    @Nullable
    public static List<EventWordInfo> findWordListByEventId(int eventId){
        List<EventWordInfo> words = null;
        if(sInstance != null && sInstance.isAvailable()){
            words = sInstance.findWordListByEventId(eventId);
        }
        return words;
    }

    /**
     * Takes the event id and word id as the implementation expects them; nothing here adjusts
     * their base.
     */
    @Nullable
    public static EventWordInfo findWordById(int eventId, int wordId){
        EventWordInfo wordInfo = null;
        if(sInstance != null && sInstance.isAvailable()){
            wordInfo = sInstance.findWordById(eventId, wordId);
        }
        return wordInfo;
    }

    @Nullable
    public static Integer getSpecifiedFocusEventId(){
        Integer eventId = null;
        if(sInstance != null && sInstance.isAvailable()){
            eventId = sInstance.getSpecifiedFocusEventId();
        }
        return eventId;
    }

    public static void setSpecifiedFocusEventId(@Nullable Integer eventId){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setSpecifiedFocusEventId(eventId);
        }
    }

    @Nullable
    public static Calendar getDateLastFreeAnswerTried(){
        Calendar date = null;
        if(sInstance != null && sInstance.isAvailable()){
            date = sInstance.getDateLastFreeAnswerTried();
        }
        return date;
    }

    public static void setDateLastFreeAnswerTried(@Nullable Calendar date){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setDateLastFreeAnswerTried(date);
        }
    }

    @Nullable
    public static EventItemInfo.List getItemList(){
        EventItemInfo.List list = null;
        if(sInstance != null && sInstance.isAvailable()){
            list = sInstance.getItemList();
        }
        return list;
    }

    @Nullable
    public static EventItemInfo findItemById(int itemId){
        EventItemInfo itemInfo = null;
        if(sInstance != null && sInstance.isAvailable()){
            itemInfo = sInstance.findItemById(itemId);
        }
        return itemInfo;
    }

    @Nullable
    public static Integer findItemNumById(int itemId){
        Integer num = null;
        if(sInstance != null && sInstance.isAvailable()){
            num = sInstance.findItemNumById(itemId);
        }
        return num;
    }

    /**
     * Can return three outcomes, true, false or null, where null covers at least the case of a
     * missing or unavailable instance.
     */
    @Nullable
    public static Boolean isBetaItemDistributed(){
        Boolean done = null;
        if(sInstance != null && sInstance.isAvailable()){
            done = sInstance.isBetaItemDistributed();
        }
        return done;
    }

    /**
     * Only marks the flag as done; no method here sets it back.
     */
    public static void setBetaItemDistributedToDone(){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setBetaItemDistributedToDone();
        }
    }

    @Nullable
    public static Boolean isProItemDistributed(){
        Boolean done = null;
        if(sInstance != null && sInstance.isAvailable()){
            done = sInstance.isProItemDistributed();
        }
        return done;
    }

    public static void setProItemDistributedToDone(){
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.setProItemDistributedToDone();
        }
    }

    /**
     * Does nothing and throws nothing when setup has not run or the instance is unavailable, so a
     * normal return does not prove that anything was stored.
     */
    public static void write() throws DataBrokenException {
        if(sInstance != null && sInstance.isAvailable()){
            sInstance.writeStorage();
        }
    }


    /**
     * Unlike the getters and setters, this does not check isAvailable, so it reaches an instance
     * that setup left unavailable; before setup it does nothing.
     */
    public static void clear(Context appContext){
        if(sInstance != null){
            sInstance.clear(appContext);
        }
    }

    /**
     * Also skips the availability check, and does nothing when setup has never created the
     * instance.
     */
    public static void recover(Context context) throws DataBrokenException {
        if(sInstance != null){
            sInstance.recover(context);
        }
    }


    /**
     * The private constructor means the class is used only through its static methods.
     */
    private PersistentDataManager(){}
}
