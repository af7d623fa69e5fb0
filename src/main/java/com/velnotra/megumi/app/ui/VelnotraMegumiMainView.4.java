package com.velnotra.megumi.app.ui;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.DateInfo;
import com.velnotra.common.GarbageDayInfo;
import com.velnotra.common.SettingFlagInfo;
import com.velnotra.common.SettingParameterInfo;
import com.velnotra.common.UranaiDataInfo;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.app.LAppLive2DManager;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.mood.MoodMeter;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.velnotra.script.MotionTalkInfo;
import com.velnotra.script.ScriptItemFlag;
import com.velnotra.script.ScriptItemInfo;
import com.velnotra.script.ScriptItemJamp;
import com.velnotra.script.ScriptItemManager;
import com.velnotra.script.ScriptItemMotion;
import com.velnotra.script.ScriptItemParameter;
import com.velnotra.script.ScriptItemSelect;
import com.velnotra.script.ScriptItemSentence;
import com.velnotra.script.ScriptItemSystem;
import com.velnotra.script.ScriptItemTagJamp;
import com.velnotra.script.ScriptItemWait;
import java.util.Calendar;

/**
 * Drives scenario playback: each analysed item either acts on Live2D, sound, dialogs or settings,
 * or sets mScriptStatus to say what play does next.
 */
public class VelnotraMegumiMainView extends LinearLayout implements
        OoyViewModel.ViewDriver, View.OnClickListener {

    //Live2D管理クラス
    private LAppLive2DManager live2DMgr;

    //シナリオ進行状態
    public enum eSCRIPT_PLAY_STATUS {
        SCRIPT_NON,
        SCRIPT_SET_ID,
        SCRIPT_SET,
        SCRIPT_VOICE_WAIT,
        SCRIPT_PLAY,
        SCRIPT_SENTENCE_WAIT,
        SCRIPT_SENTENCE_PLAY,
        SCRIPT_SELECT,
        SCRIPT_OOY_REQUEST,
        SCRIPT_MENU_OPEN,
        SCRIPT_CANGE_MODEL,
        SCRIPT_PLAY_WAIT,
        SCRIPT_EVENT_WAIT,
        SCRIPT_WAIT,
        SCRIPT_NEXT,
        SCRIPT_END,
    };
    public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;        //再生ステータス

    private DataManager mData = MyApplication.getDataManager();                       //データ管理クラス
    private Common mCmn = MyApplication.getCommon();                                  //共通クラス
    private ScriptItemManager mScript = MyApplication.getScriptItemManager();         //スクリプト管理クラス


    /**
     * Set by flag, parameter and event-mute items, which need the settings written out.
     */
    private boolean mbSaveFlag = false;         //フラグ保存要求
    /**
     * Set only by SITYPE_JAMP together with SCRIPT_SET_ID.
     */
    private String playScenarioID = null;       //再生開始スクリプトID

    private VelnotraMegumiMainActivity mActivity = null;          //メインアクティビティ

    //滞在アイコンクラス
    private StatusIconPopUp mStatusIcon = null;

    /**
     * 現在のスクリプトアイテムを解析して実行
     */
    private void scriptAnalyze() {
        //スクリプトと再生コントロールクラスから現在まで進んでいるスクリプトを取得
        ScriptItemInfo.ScriptItem data =  mScript.getPlayScriptData();
        // With no current item the whole scenario is cancelled. This method sets no status on that
        // path.
        if (data == null) {                             //データが無い場合
            allCancelScenario();
            return;
        }

        //スクリプトアイテムのタイプ別処理
        switch(data.getItemType()) {
        	case SITYPE_MOTION:
                // While BGM is playing this item does nothing and the status is left unchanged.
                if (!mCmn.m_SPBgm.isSoundPlay()) {
                    //モーションスクリプトアイテム取得
                    ScriptItemMotion script = data.getItemMotion();
                    //会話データの取得
                    MotionTalkInfo motion = mData.motionTalkList().getMotionTalkInfo(script.listID());
                    // A missing talk entry or a failed start skips to the next item instead of
                    // waiting for voice.
                    if (motion == null) {
                        //会話データが無い場合
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    } else if (playScriptMotionStart(motion)) {
                        //会話再生
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
                    } else {
                        //会話追加エラーの場合
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                }
        		break;
            case SITYPE_MOTION_R:
                if (!mCmn.m_SPBgm.isSoundPlay()) {
                    //モーションスクリプトアイテム取得
                    ScriptItemMotion script = data.getItemMotion();
                    //会話データの取得
                    String[] buf = script.listID().split(",", -1);
                    //取得した配列からランダムに取得
                    int idx = Common.getRandom(0, (buf.length - 1));
                    //モーションデータ取得
                    MotionTalkInfo motion = mData.motionTalkList().getMotionTalkInfo(buf[idx]);
                    //会話再生（ランダム）
                    if (playScriptMotionStart(motion)) {
                        //会話再生
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
                    } else {
                        //会話追加エラーの場合
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                }
                break;
            case SITYPE_MOTION_BD:
                if (!mCmn.m_SPBgm.isSoundPlay()) {
                    //モーションデータ取得
                    MotionTalkInfo motion = mScript.getBootDayMT(mActivity.getApplicationContext());
                    if (playScriptMotionStart(motion)) {
                        //会話再生
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
                    } else {
                        //会話追加エラーの場合
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                }
                break;
        	case SITYPE_SENTENCE:
                //立ち絵スクリプトアイテムを取得
                ScriptItemSentence script = data.getItemSentence();
        		//セリフの読み込み
                if (mData.getOOYLocaleSetting() == 0) {
                    playScriptSentence(script.sentence_jp());
                } else {
                    playScriptSentence(script.sentence_en());
                }
        			mStatusIcon.startIconAnimation(0, true);
                    // The script waits here until the sentence has finished showing.
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_WAIT;
        		break;
            case SITYPE_SELECT:
            case SITYPE_SELECTTIME:
                //選択肢スクリプトアイテムを取得
                ScriptItemSelect script_sel = data.getItemSelect();
                //オーイ君リクエスト開始
                if (!script_sel.sentence().equals("")
                        && ooyRequestStart(script_sel.sentence())) {
                    // オーイ君にリクエストチュートリアル
                    mStatusIcon.startIconAnimation(2, true);
                }

                // 選択肢ダイアログ表示
                showDialogFragment(script_sel);
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SELECT;
                break;
            case SITYPE_DIALOG:
            case SITYPE_DIALOGTIME:
                //イベント用選択肢スクリプトアイテムを取得
                ScriptItemSelect script_event = data.getItemSelect();

                //オーイ君リクエスト開始
                if (!script_event.sentence().equals("")
                        && ooyRequestStart(script_event.sentence())) {

                    // オーイ君にリクエストチュートリアル
                    mStatusIcon.startIconAnimation(2, true);
                }
                // The same request handling as SITYPE_SELECT, but it opens the event dialog
                // instead of the choice dialog.
                showEventDialogFragment(script_event);
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SELECT;
                break;
            case SITYPE_SYSTEM:
                //システムスクリプトアイテムを取得
                ScriptItemSystem script_system = data.getItemSystem();
                //システムの取り込みと実行
                callSystem(script_system.system());

                break;
            case SITYPE_FLAG:
                //フラグスクリプトアイテムを取得
                ScriptItemFlag script_flag = data.getItemFlag();
                // Declared in switch scope, so later cases reuse this variable. Each case assigns
                // it before reading it.
                String jampTag;
                //フラグ読み込み
                SettingFlagInfo settingFlag = mData.settingFlagInfo();
                if (settingFlag.getFlag(script_flag.flagName())) {
                    jampTag = script_flag.trueID();
                } else {
                    jampTag = script_flag.falseID();
                }
                // A null or empty branch ID means no jump, and play simply moves on to the next
                // item.
                if (jampTag != null && !jampTag.isEmpty()) {
                    mScript.setTagJamp(jampTag);
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_FLAG_SET:
                //フラグスクリプトアイテムを取得
                ScriptItemFlag script_flagset = data.getItemFlag();
                //フラグ読み込み
                SettingFlagInfo settingFlagInfo = mData.settingFlagInfo();
                settingFlagInfo.setFlag(script_flagset.flagName(), script_flagset.changeFlag());
                //フラグ書き込みフラグセット
                mbSaveFlag = true;
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            // A tag is only a jump target and does nothing when reached.
            case SITYPE_TAG:
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_JAMP:
                //ジャンプスクリプトアイテムを取得
                ScriptItemJamp script_jamp = data.getItemJamp();
                // Unlike tag jumps, this switches to a whole new scenario by ID. It goes through
                // SCRIPT_SET_ID, which reads playScenarioID.
                playScenarioID = script_jamp.scenarioID();
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
                break;
            case SITYPE_TAG_JAMP:
                //タグジャンプスクリプトアイテムを取得
                ScriptItemTagJamp script_tag = data.getItemTagJamp();
                //タグ設定
                mScript.setTagJamp(script_tag.tagID());
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_TAG_JAMP_R:
                //タグジャンプスクリプトアイテムを取得
                ScriptItemTagJamp script_tagR = data.getItemTagJamp();
                //タグ設定
                String[] buf = script_tagR.tagID().split(",", -1);
                //取得した配列からランダムに取得
                int idx = Common.getRandom(0, (buf.length - 1));
                mScript.setTagJamp(buf[idx]);
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_PARAM_CHANGE:
                //パラメータ変更スクリプトアイテムを取得
                ScriptItemParameter script_param_change = data.getItemParameter();
                SettingParameterInfo settingParam = mData.settingParameterInfo();
                // "PARAM_SUB" overwrites the value and "PARAM_ADD" adds to it. Any other type
                // changes nothing, yet a save is still requested.
                if ("PARAM_SUB".equals(script_param_change.type())) {
                    settingParam.setParam(script_param_change.paramName(), script_param_change.value());
                } else if ("PARAM_ADD".equals(script_param_change.type())) {
                    settingParam.addParam(script_param_change.paramName(), script_param_change.value());
                }
                mbSaveFlag = true;
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_PARAMFIX_JAMP:
                //パラメータ条件スクリプトアイテムを取得
                ScriptItemParameter script_param_fixjamp = data.getItemParameter();
                SettingParameterInfo fixParam = mData.settingParameterInfo();
                int fixValue = fixParam.getParam(script_param_fixjamp.paramName());
                if (script_param_fixjamp.paramCompare(fixValue)) {
                    jampTag = script_param_fixjamp.trueID();
                } else {
                    jampTag = script_param_fixjamp.falseID();
                }
                if (jampTag != null && !jampTag.isEmpty()) {
                    mScript.setTagJamp(jampTag);
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_PARAM_JAMP:
                //パラメータ条件スクリプトアイテムを取得
                ScriptItemParameter script_param_jamp = data.getItemParameter();
                SettingParameterInfo settingParam2 = mData.settingParameterInfo();
                int value1 = settingParam2.getParam(script_param_jamp.paramName());
                int value2 = settingParam2.getParam(script_param_jamp.compareName());
                if (script_param_jamp.paramCompare(value1, value2)) {
                    jampTag = script_param_jamp.trueID();
                } else {
                    jampTag = script_param_jamp.falseID();
                }
                if (jampTag != null && !jampTag.isEmpty()) {
                    mScript.setTagJamp(jampTag);
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_MONTHLY_EVENT_DAEMON:
                // The free edition ends the script rather than running event items.
                if (Common.isFreeEdition) {
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                    break;
                }
                // The status is not set here; MonthlyEvent receives this view and the item and
                // decides the next state.
                MonthlyEvent.scriptAnalyzeEventDaemon(this, data);
                break;
            case SITYPE_MONTHLY_EVENT:
                if (Common.isFreeEdition) {
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                    break;
                }
                MonthlyEvent.scriptAnalyzeEvent(this, data);
                break;
            case SITYPE_EVENT_MUTE:
                // フラグスクリプトアイテムを取得
                ScriptItemFlag script_event_flagset = data.getItemFlag();
                //フラグ読み込み
                SettingFlagInfo settingEventFlagInfo = mData.settingFlagInfo();
                //フラグ書き込みフラグセット
                mbSaveFlag = true;
                // The stored begin flag is the inverse of the item's changeFlag.
                mData.mEventBeginFlag = !script_event_flagset.changeFlag();
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_EVENT_MONTH_PARAM_JUMP:
                //タグジャンプスクリプトアイテムを取得
                ScriptItemTagJamp script_event_month = data.getItemTagJamp();
                //タグ設定
                buf = script_event_month.tagID().split(",", -1);
                //配列の選択
                MonthlyEventInfo event;
                if (MonthlyEvent.isAnyEventSelected()) {
                    event = MonthlyEvent.getSelectedEvent();
                }
                else {
                    event = MonthlyEvent.getEventInPeriod();
                }

                // EVENT_ID counts from 1, so EVENT_ID 3 selects buf[2]. The tag list needs at
                // least as many entries as the highest EVENT_ID, or indexing throws.
                idx = (event != null) ?
                        event.EVENT_ID - 1 : -1;
                // With no event, or an EVENT_ID below 1, the error is logged and the first tag is
                // used instead.
                if (idx < 0) {
                    DbgLog.e("SITYPE_EVENT_MONTH_PARAM_JUMP", "イベント取得エラー");
                    idx = 0;
                }
                mScript.setTagJamp(buf[idx]);
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_EVENT_IF_PARAM_JUMP:
                //フラグスクリプトアイテムを取得
                ScriptItemFlag script_event_if = data.getItemFlag();
                boolean flag;
                String flagName =  script_event_if.flagName();
                // In the free edition every event condition is false, so only the false branch is
                // ever taken.
                if (Common.isFreeEdition) {
                    flag = false;
                } else {
                    DbgLog.d("flagName: " + flagName);
                    if ("past_event_not_clear".equals(flagName)) {
                        // 未クリアの過去イベントがあるか
                        flag = !MonthlyEvent.getThinkingEvent().isEmpty();
                    } else if ("is_event_progress".equals(flagName)) {
                        // イベント進行中か
                        MonthlyEventInfo e = MonthlyEvent.getEventInPeriod();
                        // An event counts as in progress only while it is in the THINKING status.
                        flag = e != null && e.getStatus() == EventStatus.THINKING;
                    } else if ("check_failed_answers".equals(flagName)) {
                        // １問でも間違えたイベントはあるか
                        flag = MonthlyEvent.getFailedAnswer().countWithCheck();
                    } else if ("from_event_clear".equals(flagName)) {
                        // イベントクリア後に着せ替えきたか
                        flag = MonthlyEvent.getTryOnCostumeType().equals(MonthlyEvent.TryOnCostumeType.EVENT_CLEAR);
                    } else {
                        // An unknown flag name is treated as false.
                        flag = false;
                    }
                }
                if (flag) {
                    jampTag = script_event_if.trueID();
                } else {
                    jampTag = script_event_if.falseID();
                }
                if (jampTag != null && !jampTag.isEmpty()) {
                    mScript.setTagJamp(jampTag);
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_MOOD_PARAM_JUMP:
                //タグジャンプスクリプトアイテムを取得
                ScriptItemTagJamp script_mood = data.getItemTagJamp();
                //タグ設定
                buf = script_mood.tagID().split(",", -1);
                MoodMeter.MoodType moodType = MoodMeter.getMoodType();
                // The tag list is ordered HIGH, MID_HIGH, MEDIUM, MID_LOW, LOW and needs five
                // entries. Any other mood makes no jump.
                switch (moodType) {
                    case HIGH:
                        mScript.setTagJamp(buf[0]);
                        break;
                    case MID_HIGH:
                        mScript.setTagJamp(buf[1]);
                        break;
                    case MEDIUM:
                        mScript.setTagJamp(buf[2]);
                        break;
                    case MID_LOW:
                        mScript.setTagJamp(buf[3]);
                        break;
                    case LOW:
                        mScript.setTagJamp(buf[4]);
                        break;
                    default:
                        break;
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_SINCE_FIRST_BOOT:
                //タグジャンプスクリプトアイテムを取得
                ScriptItemTagJamp script_since_first_boot = data.getItemTagJamp();
                //タグ設定
                buf = script_since_first_boot.tagID().split(",", -1);
                // The tag list is "pass,trueTag,falseTag". Integer division sends the jump to
                // buf[1] once the elapsed days reach 30 * pass. For example, 95 days with pass 3
                // gives 95/30=3 and 3/3=1, so buf[1]; 80 days gives 2/3=0, so buf[2]. A pass of 0
                // throws ArithmeticException, and a non-numeric first entry throws
                // NumberFormatException.
                int pass = Integer.parseInt(buf[0]);
                int result = mData.bootInfo().lapsedDayCount / 30 / pass;
                if (result > 0) {
                    mScript.setTagJamp(buf[1]);
                } else {
                    mScript.setTagJamp(buf[2]);
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_URANAI_RESULT_JUMP:
                //タグジャンプスクリプトアイテムを取得
                ScriptItemTagJamp script_uranai = data.getItemTagJamp();
                //タグ設定
                buf = script_uranai.tagID().split(",", -1);
                UranaiDataInfo uranaiData = mData.uranaiDataInfo();
                DateInfo birth = mData.birthdayInfo();
                //星座の判定
                UranaiDataInfo.eZODIAC_TYPE sZodiac =  uranaiData.checkZodiac(birth.getMonth() + 1, birth.getDay());
                //占い結果の取得
                UranaiDataInfo.UranaiItem item = uranaiData.getZodiacUranaiData(sZodiac);
                // 占い結果を分岐
                int rating = item.getRating();
                DbgLog.d("rating:" + rating);
                // A rating of 3 or less takes buf[0], 4 to 9 takes buf[1], and 10 or more takes
                // buf[2].
                if (rating <= 3) {
                    mScript.setTagJamp(buf[0]);
                } else if (rating <= 9) {
                    mScript.setTagJamp(buf[1]);
                } else {
                    mScript.setTagJamp(buf[2]);
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_GARBEGE_PARAM_JUMP:
                //タグジャンプスクリプトアイテムを取得
                ScriptItemTagJamp sctipt_garbege = data.getItemTagJamp();
                //タグ設定
                buf = sctipt_garbege.tagID().split(",", -1);
                // 現在の曜日を取得
                Calendar mCal = Calendar.getInstance();
                int garbageDay = mData.garbageDayInfo().getGarbageDayData(mCal.get(Calendar.DAY_OF_WEEK));
                GarbageDayInfo.eGOMI_TYPE type = GarbageDayInfo.eGOMI_TYPE.valueOf(garbageDay);
                DbgLog.d("type: " + type);
                // The tag list is ordered burnable, non-burnable, resource, plastic. Any other
                // garbage type makes no jump.
                switch (type) {
                    case GOMI_KANEN:
                        // 可燃
                        mScript.setTagJamp(buf[0]);
                        break;
                    case GOMI_HUNEN:
                        // 不燃
                        mScript.setTagJamp(buf[1]);
                        break;
                    case GOMI_SHIGEN:
                        // 資源
                        mScript.setTagJamp(buf[2]);
                        break;
                    case GOMI_PLASTIC:
                        // プラスチック
                        mScript.setTagJamp(buf[3]);
                        break;
                    default:
                        break;
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_WAIT:
                //ウェイトスクリプトアイテムを取得
                ScriptItemWait script_wait = data.getItemWait();
                //リピートモーションをクリア
                live2DMgr.clearRepeatMotion();
                //ウェイトセット
                mScript.setWaitEndTime(script_wait.waitTime());
                 mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_WAIT;
                break;
            case SITYPE_END:
                //リップシンク停止
                live2DMgr.stopLipSync();
                //リピートモーションをクリア
                live2DMgr.clearRepeatMotion();
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                break;
        	// An untyped item is skipped.
        	case SITYPE_NON:
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        		break;
        }
    }
}
