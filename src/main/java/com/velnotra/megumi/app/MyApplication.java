/*
 * An Application subclass that keeps a static reference to itself and lazily creates process-wide
 * managers, which the rest of the app reaches through static getters. instance is set in the
 * constructor as well as in onCreate, so getInstance and getContext work as soon as the framework
 * constructs the object. It also hands out a Google Analytics Tracker built from the
 * global_tracker configuration.
 */
package com.velnotra.megumi.app;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velnotra.common.AutoFinishManager;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.SaveDataManager;
import com.velnotra.megumi.R;
import com.velnotra.script.ScriptItemManager;

import jp.live2d.utils.android.VoiceManager;

public class MyApplication extends Application{

    private GoogleAnalytics mAnalytics;
    private Tracker mTracker;

    private static MyApplication instance;
    private static Common common = null;
    private static DataManager dataMgr = null;
    private static SaveDataManager saveDataMgr = null;
    public static ScriptItemManager scriptItemMgr = null;
    public static VoiceManager voiceMgr = null;
    private static AutoFinishManager mAutoFinishMgr = null;

    public MyApplication(){
        instance=this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext(){
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
    }
    /**
     * Each of these getters creates its manager on the first call and returns that same object
     * afterwards.
     */
    public static Common getCommon() {
        if(common==null) {
            common = new Common();
        }
        return common;
    }

    public static DataManager getDataManager() {
        if(dataMgr==null) {
            dataMgr = new DataManager();
        }
        return dataMgr;
    }

    public static SaveDataManager getSaveDataManager() {
        if(saveDataMgr==null) {
            saveDataMgr = new SaveDataManager();
        }
        return saveDataMgr;
    }

    public static ScriptItemManager getScriptItemManager(){
        if(scriptItemMgr == null){
            scriptItemMgr = new ScriptItemManager();
        }
        return scriptItemMgr;
    }
    /**
     * Calls delete on the existing manager but keeps the reference, so the next
     * getScriptItemManager returns the same object, not a new one.
     */
    public static void resetScriptItemManager(){
        scriptItemMgr.delete();
    }

    /**
     * init runs only once, when the VoiceManager is first created.
     */
    public static VoiceManager getVoiceManager(){
        if(voiceMgr == null){
            voiceMgr = new VoiceManager();
            voiceMgr.init();
        }
        return voiceMgr;
    }

    public static AutoFinishManager getAutoFinishManager() {
        if(mAutoFinishMgr==null) {
            mAutoFinishMgr = new AutoFinishManager();
        }
        return mAutoFinishMgr;
    }

    /**
     * Synchronized, so the analytics object and the tracker are each created once; the sample rate
     * is set to 100 on every call.
     */
    synchronized public Tracker getTracker() {
        if (mAnalytics == null) {
            mAnalytics = GoogleAnalytics.getInstance(this);
        }
        if (mTracker == null) {
            mTracker = mAnalytics.newTracker(R.xml.global_tracker);
        }
        // Sample rate 100%
        mTracker.setSampleRate(100);
        return mTracker;
    }


    /**
     * Returns null until the application object has been constructed.
     */
    @Nullable
    public static Tracker getDefaultTracker() {
        return instance == null ? null : instance.getTracker();
    }
}
