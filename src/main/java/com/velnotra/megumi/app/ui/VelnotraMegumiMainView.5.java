package com.velnotra.megumi.app.ui;

import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.DateInfo;
import com.velnotra.common.SettingFlagInfo;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.LAppLive2DManager;
import com.velnotra.megumi.app.LAppView;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.ui.mood.MoodMeter;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.velnotra.script.MotionTalkInfo;
import com.velnotra.script.ScriptItemManager;
import com.velnotra.script.ScriptList;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import java.util.Calendar;
import java.util.EnumSet;

/**
 * Main screen view that drives script playback and interrupt talks frame by frame, and switches
 * the home-coming, restaurant and pajama layouts.
 */
public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver, View.OnClickListener {
    private Common mCmn = MyApplication.getCommon();
    private DataManager mData = MyApplication.getDataManager();
    private ScriptItemManager mScript = MyApplication.getScriptItemManager();
    private LAppLive2DManager live2DMgr;

    private OoyController mOoyClientController = null;
    private OoyViewModel mViewModel = null;

    private Button mSpotBtn = null;

    // Live2D
    private FrameLayout mLive2DLayout = null;

    // 親 Activity
    private VelnotraMegumiMainActivity mActivity = null;

    // よく使うビューをキャッシュ
    private StatusIconPopUp mStatusIcon = null;

    // 字幕ビュー
    private SubtitleView mSubtitleView = null;

    // mSInterruptStatusを設定するためのenum
    private enum eSCRIPT_INTERRUPT_STATUS {
        INTERRUPT_NON, //なし
        INTERRUPT_ERROR_SET, // 通信エラー
        INTERRUPT_NG_SET, //NGワード値表示
        INTERRUPT_ERROR_VOICE_WAIT, //Voice再開待機
        INTERRUPT_ERROR_VOICE_PLAY, //Voice再生
        INTERRUPT_END, //再生終了
    }

    public enum eSCRIPT_PLAY_STATUS {
        SCRIPT_NON,          // スクリプト再生していない状態
        SCRIPT_SET_ID,        // シナリオIDからスクリプトを設定
        SCRIPT_SET,          // 次のスクリプトを取得
        SCRIPT_VOICE_WAIT,   // スクリプト用voice初期化待ち
        SCRIPT_PLAY,         // スクリプト再生中
        SCRIPT_SENTENCE_WAIT,         // sentence１文用wav再生
        SCRIPT_SENTENCE_PLAY,         // sentence１文用トーク再生
        SCRIPT_SELECT,       // ユーザー選択の分岐用
        SCRIPT_OOY_REQUEST,  // Ooyへリクエスト投げる
        SCRIPT_MENU_OPEN,    // メニュー呼び出し
        SCRIPT_CANGE_MODEL,          //モデル切り替え
        SCRIPT_PLAY_WAIT,         // モーションブレンド再生後のwaitタイム
        SCRIPT_EVENT_WAIT,         // ooyイベント用waitタイム
        SCRIPT_WAIT,         // スクリプトwait用
        SCRIPT_NEXT,      //次へ
        SCRIPT_END,         // 再生終了

    }

    // スクリプト再生
    public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
    public String mOoyRequestTmp;
    // スクリプト割り込み状態
    eSCRIPT_INTERRUPT_STATUS mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;

   
    /**
     * Interrupt state machine for the error and NG-word talks. It uses the same mMotion,
     * playMotionVoiceDataNum and lip-sync steps as scenarioMainLoop.
     */
    private void presenErrorMainLoop() {

        SAgentClientState state = mViewModel.getClientManagerState();

        if (live2DMgr.isModelInitialized()) {
            // スクリプト割り込みチェック
            switch (mSInterruptStatus) {
                case INTERRUPT_ERROR_SET: // エラー
                    // A pending selection dialog is removed and the main script goes back to
                    // SCRIPT_SET, so the interrupt does not leave it waiting on a dialog that no
                    // longer exists.
                    if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SELECT) { //selectwait待機　解除
                        scenarioDialog.delete();
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET;
                    }
                    MotionTalkInfo presenErrorMotionInfo = mScript.getPresenErrorMT();
                    playScriptMotionStart(presenErrorMotionInfo);
                    mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_WAIT;
                    break;
                case INTERRUPT_NG_SET: // ユーザー入力値NGワード
                    // A sentence still waiting for speech is given up and the main script moves to
                    // the next entry.
                    if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_WAIT) { //OOYリクエスト待ちだった場合　次へ遷移
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                    MotionTalkInfo presenNgwordErrorMotionInfo = mScript.getPresenNGWordMT();
                    playScriptMotionStart(presenNgwordErrorMotionInfo);
                    mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_WAIT;
                    break;
                case INTERRUPT_ERROR_VOICE_WAIT:
                    if (state == SAgentClientState.SPEAKING || mCmn.m_SPVoice.isSoundPlay()) {  // 再生が始まったとき
                        if (playMotionVoiceDataNum == 0) {
                            playMotionOnly(mMotion);
                        }
                        int session = mViewModel.getVoiceSessionID();
                        if (session != -1) {
                            live2DMgr.setLipSync(mViewModel.getVoiceSessionID());
                        } else {
                            live2DMgr.setLipSync(mCmn.m_SPVoice.getSessionID());
                        }
                        if (mData.getSubtitleSetting() != -1) {
                            mSubtitleView.setVisibility(VISIBLE);
                        }
                        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_PLAY;
                    } else if (mMotion != null) {
                        if (mMotion.playDataType(playMotionVoiceDataNum) == MotionTalkInfo.eTALK_INFO_TYPE.TITYPE_FILE) {
                            if (!mCmn.m_SPVoice.isSoundPlayEnableAsync()) {
                                mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_PLAY;
                            }
                        }
                    }
                    break;
                case INTERRUPT_ERROR_VOICE_PLAY:
                    if (state == SAgentClientState.STOPPED && mCmn.m_SPVoice.isSoundPlay() == false) {  // スピーカーが空いてるとき
                        playMotionVoiceDataNum++;
                        if (isPlayScriptMotionVoice(mMotion, playMotionVoiceDataNum)) {
                            mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_WAIT;
                            break;
                        }
                        live2DMgr.stopLipSync();
                        live2DMgr.clearRepeatMotion();
                        mSubtitleView.setVisibility(INVISIBLE);
                        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_END;
                    }
                    break;
                // INTERRUPT_END lasts one frame before returning to INTERRUPT_NON.
                case INTERRUPT_END:
                    mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;//状態をNONに戻して処理を抜ける
                    break;
                default:
                    break;
            }
        }
    }


    // スクリプト再生
    private String playScenarioID = null;

    // モーション同時再生のカウント
    private int playMotionVoiceDataNum = 0;
    private MotionTalkInfo mMotion = null;
    private ScriptDialog scenarioDialog = null;

    private boolean mbSaveFlag = false;

    /**
     * スクリプトのメインループ
     */
    private void scenarioMainLoop() {
        // This runs every frame, so the auto-finish timer stays stopped for as long as any script
        // state other than SCRIPT_NON is active.
        if (mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON) {
            // スクリプト再生中は自動終了タイマーを停止
            MyApplication.getAutoFinishManager().autoTimerStop();
        }

        final SAgentClientState state = mViewModel.getClientManagerState();

        if (live2DMgr.isModelInitialized()) {
            // 実行ステータスチェック
            switch(mScriptStatus){
                case SCRIPT_NON:
                    return;
                case SCRIPT_SET_ID:
                    // 文字列解析済みのスクリプトを設定
                    if (isInitialize()) {
                        // With no ID set, the play script already set in mScript is used as is.
                        if (playScenarioID != null) {
                            // スクリプトリスト設定
                            ScriptList list = mScript.getAllScript(playScenarioID);
                            // An unknown scenario ID ends playback at once. The keep-screen-on
                            // flag is not set on this path.
                            if (list == null) {
                                // データがない
                                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                                return;
                            }
                            mScript.setPlayScript(list);
                        }
                        // スクリプト再生中に画面消灯しないようフラグをセット
                        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET;
                    }
                    break;
                case SCRIPT_SET:
                    // スクリプト解析はswitchの後で行う
                    break;
                case SCRIPT_CANGE_MODEL:
                    if(live2DMgr.isModelReloadEnd()){
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                        // This returns whether or not the reload has finished, so nothing advances
                        // while the model is being swapped.
                        return;
                case SCRIPT_VOICE_WAIT:      // スクリプト用voice初期化待ち
                    // Voice counts as started when either the agent is speaking or the local
                    // SPVoice is playing. The motion starts only for the first voice item (index
                    // 0), and later items reuse it.
                    if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))|| mCmn.m_SPVoice.isSoundPlay()) {  // 再生が始まったとき
                        if (playMotionVoiceDataNum == 0) {
                            playMotionOnly(mMotion);
                        }
                        int session = mViewModel.getVoiceSessionID();
                        // -1 means the view model has no voice session, so lip sync follows the
                        // local SPVoice session instead.
                        if (session != -1) {
                            live2DMgr.setLipSync(mViewModel.getVoiceSessionID());
                        } else {
                            live2DMgr.setLipSync(mCmn.m_SPVoice.getSessionID());
                        }
                        if (mData.getSubtitleSetting() != -1) {
                            mSubtitleView.setVisibility(VISIBLE);
                        }
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_PLAY;

                    } else if (mMotion != null) {
                        // A file entry that cannot play asynchronously skips the wait. SCRIPT_PLAY
                        // then moves on as soon as the speaker is free.
                        if (mMotion.playDataType(playMotionVoiceDataNum) == MotionTalkInfo.eTALK_INFO_TYPE.TITYPE_FILE) {
                            if (!mCmn.m_SPVoice.isSoundPlayEnableAsync()) {
                                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_PLAY;
                            }
                        }
                    }
                    return;
                case SCRIPT_SENTENCE_WAIT:       // スクリプト用voice初期化待ち
                    // playSentenceMotionと連動
                    if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {  // 発話が始まったとき
                        playSentenceMotion(mScript.getPlayScriptData());
                        if (mViewModel.getVoiceSessionID() != -1) {
                            //フレームループでリップシンクするため
                            live2DMgr.setLipSync(mViewModel.getVoiceSessionID());
                        }
                        mStatusIcon.endIconAnimation();
                        if (mData.getSubtitleSetting() != -1) {
                            mSubtitleView.setVisibility(VISIBLE);
                        }
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_PLAY;
                    }
                    return;
                case SCRIPT_PLAY:      // スクリプト用voice再生中
                    if (state.isOneOf(EnumSet.of(SAgentClientState.STOPPED))) {  // スピーカーが空いてるとき
                        if (!mCmn.m_SPVoice.isSoundPlay()) {
                            if (mMotion != null) {
                                live2DMgr.stopLipSync();
                            }
                            // Move on to the next voice item of the same motion. If one remains,
                            // go back to waiting for it to start instead of ending the motion.
                            playMotionVoiceDataNum++;
                            if (isPlayScriptMotionVoice(mMotion, playMotionVoiceDataNum)) {
                                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
                                return;
                            }

                            live2DMgr.clearRepeatMotion();
                            // Stamps the end of the voice so SCRIPT_PLAY_WAIT can count the blend
                            // delay from it.
                            Calendar cal = Calendar.getInstance();
                            DateInfo nowDate = new DateInfo(cal.getTimeInMillis());
                            mScript.setMotionPlayDate(nowDate);
                            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_PLAY_WAIT;
                        }
                    }
                    return;
                case SCRIPT_SENTENCE_PLAY:// スクリプト用トークのみ再生中
                    if (state.isOneOf(EnumSet.of(SAgentClientState.STOPPED))) {

                        if (!mCmn.m_SPVoice.isSoundPlay()) {  // スピーカーが空いてるとき
                            live2DMgr.stopLipSync();
                            live2DMgr.clearRepeatMotion();
                            Calendar cal = Calendar.getInstance();
                            DateInfo nowDate = new DateInfo(cal.getTimeInMillis());
                            mScript.setMotionPlayDate(nowDate);
                            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_PLAY_WAIT;
                        }
                    }
                    return;
                case SCRIPT_PLAY_WAIT:      // モーションブレンドwait
                    Calendar cal = Calendar.getInstance();
                    DateInfo nowDate = mScript.getMotionPlayDate();
                    // Elapsed whole seconds since setMotionPlayDate, kept below 60 by the modulo.
                    // For example, 1500 ms gives 1, so the state moves on; anything under 1000 ms
                    // gives 0 and the wait goes on for another frame.
                    long l = (cal.getTimeInMillis() - nowDate.getTimeInMillis()) / 1000 % 3600 % 60 ;
                    if (l >= 1) {
                        mSubtitleView.setVisibility(INVISIBLE);
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                    return;
                case SCRIPT_SELECT:      // スクリプト用ユーザー選択wait
                    if (!scenarioDialog.isDialog()) {
                        ScriptDialog.eSDIALOG_STATUS status = scenarioDialog.getDialogStatus();
                        // onDialogClick から判定したステータス値を取得
                        switch (status) {
                            // A closed dialog with no choice just lets the script carry on.
                            case SDIALOG_NON:
                                // Nullの場合はスルー
                                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT; // スクリプト進行
                                break;
                            case SDIALOG_A:
                            case SDIALOG_B:
                            case SDIALOG_C:
                            case SDIALOG_IGNORE:
                                scenarioDialogSelect(status);
                                break;
                            default:
                                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT; // スクリプト進行

                        }
                    }
                    return;
                case SCRIPT_EVENT_WAIT:      // イベントwait
                    MonthlyEvent.scenarioMainLoopEvent(this, mOoyClientController);
                    return;
                case SCRIPT_WAIT:      // スクリプトwait
                    if (mScript.isWaitEnd()) {
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                    return;
                case SCRIPT_NEXT:      // スクリプト次へ進める
                    // A non-null next entry sends the loop back to SCRIPT_SET for analysis.
                    // Otherwise playback ends.
                    if (mScript.getScriptDataNext() != null) {
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET;
                    } else {
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                    }
                    return;
                case SCRIPT_END:      //終了
                    // This flag set is read once here and used for the night mode check after the
                    // resets below.
                    SettingFlagInfo settingFlag = mData.settingFlagInfo();


                    // playScenarioID is cleared before the follow-up checks below, so the later
                    // null tests only see an ID set by one of those checks.
                    playScenarioID = null;
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
                    // スクリプト再生が終わったので画面消灯抑止フラグをクリア
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // 自動終了タイマーを再スタート
                    MyApplication.getAutoFinishManager().autoTimerStart();

                    setStreamType(AudioManager.STREAM_MUSIC);

                    homeComingMode(mData.settingFlagInfo().getFlag("flag_home_coming"));
                    findViewById(R.id.phone).setVisibility(INVISIBLE);

                    mData.mCancelDisabled = false;
                    MonthlyEvent.setTryOnCostumeType(MonthlyEvent.TryOnCostumeType.NONE);

                    // アップデート強制の場合、以後のシナリオなし
                    if (mCmn.isAppUpdateRequire()) {
                        return;
                    }
                    // 通信不良中のシナリオ再生防止
                    if (!MonthlyEvent.isServiceAvailable()) {

                        // イベント不可ダイアログを表示
                        showMonthlyEventUnavailableDialog();
                        return;
                    }

                    // 夜設定の場合は以後のシナリオなし
                    if (settingFlag.getFlag("flag_night_mode")) {
                        return;
                    }

                    // パジャマモード設定もち、終了時間が来た　パジャマモード解除
                    if (mData.settingFlagInfo().getFlag("flag_pajama_mode")){
                        // The pajama flag is cleared and saved before the end scenario is queued,
                        // so the next SCRIPT_END does not start it again.
                        if (mData.isPajamaModeEndTime(mActivity) || PajamaMode.getTapCountFinished()){
                            // 終了処理
                            mData.settingFlagInfo().setFlag("flag_pajama_mode", false);
                            mData.saveBaseData(mActivity);

                            setPlayScenarioID("pajamas_mode_end");
                            return;
                        } else {
                            // 再生終了
                            return;
                        }
                    } else {
                        String scenario = MoodMeter.getHomeComingScenarioId();
                        if (! scenario.isEmpty()) {
                            // ムードメータ
                            setPlayScenarioID(scenario);
                            return;
                        }
                    }

                    if (playScenarioID == null) {
                        // イベントスタートシナリオ
                        if(checkEventScenarioStart()){
                            // Clearing mEventBeginFlag makes checkEventScenarioStart return false
                            // from now on, so the intro plays only once per begin flag.
                            mData.mEventBeginFlag = false;
                            MonthlyEvent.setSelectedEvent(null);
                            setPlayScenarioID("event_intro_daemon");
                            return;

                        }

                    }
                    if (playScenarioID == null) {
                        // 製品版ではスキップ
                        if (!Common.isFreeEdition) return;
                        // 体験版限定の起動促進シナリオ
                        if (mData.isTodayInduction() && mData.mInductionFlag) {
                            //起動促進シナリオ
                            playInductionScenario();
                        }
                    }
                    return;
                // SCRIPT_OOY_REQUEST and SCRIPT_MENU_OPEN land here and stay put until outside
                // code changes mScriptStatus, for example returnMenuActivity.
                default:
                    return;
            }
            // Only the cases that break out of the switch reach here, which are SCRIPT_SET and
            // SCRIPT_SET_ID once it has switched to SCRIPT_SET. Every other state returns early,
            // so the next script line is analysed in the same frame it is set.
            if (isInitialize()) {
                scriptAnalyze();
            }
        }
    }

    /**
     * イベントスタートシナリオを再生するか判定
     * @return 再生する場合true
     */
    public boolean checkEventScenarioStart() {
        // 体験版はスキップ
        if (Common.isFreeEdition) return false;

        SettingFlagInfo flags = mData.settingFlagInfo();

        // No event start without the begin flag, or while out (odekake), coming home, or in pajama
        // wait or pajama mode.
        if (! mData.mEventBeginFlag
                || mData.mbIsOdekakeMode
                || flags.getFlag("flag_home_coming")
                || flags.getFlag("flag_pajama_wait_mode")
                || flags.getFlag("flag_pajama_mode")) {
            return false;
        }

        return MonthlyEvent.whatKindOfEventScenarioShouldWeDo() != MonthlyEvent.EventScenarioKind.NONE;
    }

    private void showMonthlyEventUnavailableDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setIcon(DialogFragmentBase.Icon.Exclamation);
        dialog.setMessage(R.string.network_error_event_cannot_proceed);

        dialog.setPositiveButton(R.string.message_ok, null);

        dialog.show(mActivity.getFragmentManager(), "showMonthlyEventUnavailableDialog");
    }

    public void playInductionScenario() {

        // Days since first boot plus one, so the day of first boot counts as day 1. For example, 0
        // days gives 1.
        int course_days = (int)mData.getCourseDaysFromFirstBoot() + 1;
        mData.settingParameterInfo().setParam("param_course_days", course_days);
        mData.saveBaseData(mActivity);
        mData.mInductionFlag = false;
        String scenarioName = getInductionScenarioId(course_days);

        // 起動促進シナリオ
        setPlayScenarioID(scenarioName);

    }

    /**
     * This is not a pure lookup. From day 7 on, with an inherited code, it turns on model change
     * mode and sets mbSaveFlag. Days 1 to 6 give "induction_to_product" unless coming home. Zero
     * or less, or no inherited code, gives "".
     */
    public String  getInductionScenarioId(int course_days) {

        String scenarioName = "";
        if (course_days >= 7) {

            if (mData.getInheritedCode().isEmpty()) {
                // 引き継ぎコードなし
                scenarioName = "";

            } else {
                // モデル変化モードON
                mData.settingFlagInfo().setFlag("model_change_mode_flag", true);
                DataManager.setModelChangeMode(mActivity, true);
                mbSaveFlag = true;
                if (mData.settingFlagInfo().getFlag("flag_home_coming")) {
                    // 帰宅中
                    scenarioName = "induction_last_to_homecoming";
                } else {
                    // 通常時
                    scenarioName = "induction_last";
                }
            }

        } else if (course_days > 0) {
            // 帰宅中はシナリオなし
            if (mData.settingFlagInfo().getFlag("flag_home_coming")) return scenarioName;

            scenarioName = "induction_to_product";

        }

        return scenarioName;
    }

    /**
     * 帰宅中
     * @param bHome
     */
    public void homeComingMode(boolean bHome){
        // Coming home hides the model and drops touch handling. The reminder shows only when night
        // mode is off.
        if (bHome){
            mSpotBtn.setVisibility(GONE);
            live2DMgr.setModelVisible(false);
            live2DMgr.setTouchEventListener(null);
            live2DMgr.onResume();
            // 夜設定の場合、リマインダーを出さない
            if (!mData.settingFlagInfo().getFlag("flag_night_mode")) {
                findViewById(R.id.reminder).setVisibility(VISIBLE);
            }else{
                findViewById(R.id.reminder).setVisibility(INVISIBLE);
            }
        } else {
            findViewById(R.id.reminder).setVisibility(INVISIBLE);
            live2DMgr.setModelVisible(true);
            live2DMgr.setTouchEventListener(touchEventListener);
            live2DMgr.onResume();

        }
    }
    /**
     * ファミレスモード
     * @param bHome
     */
    public void FamiresMode(boolean bHome){
        // The cast assumes the first child of mLive2DLayout is an LAppView.
        LAppView live2dView= (LAppView)this.mLive2DLayout.getChildAt(0);
        // Dragging is turned off while in restaurant mode and back on otherwise.
        live2dView.setIsDrag(!bHome);
        if (bHome){
            live2dView.setSituation(LAppView.Situation.RESTAURANT);
            mData.mbIsMainBGChange = true;
            live2dView.restaurantPosition();
        } else {
            live2dView.normalPosition();
            live2dView.setSituation(LAppView.Situation.NORMAL);
        }
    }

    /**
     * パジャマモード
     * @param bHome
     */
    public void PajamaMode(boolean bHome){
        LAppView live2dView= (LAppView)this.mLive2DLayout.getChildAt(0);
        if (bHome){
            live2dView.setSituation(LAppView.Situation.SLEEP);
            mData.mbIsMainBGChange = true;
            live2dView.pajamaModePosition();
        } else {
            live2dView.normalPosition();
            live2dView.setSituation(LAppView.Situation.NORMAL);
            // Leaving pajama mode also brings back the system bars.
            setFullScreen(false);
        }
    }
    private void setFullScreen(boolean bFull){
        if (bFull){
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setSystemUiEnabled(false);
            // Whenever the system shows the bars again, the listener hides them once more, for as
            // long as full screen is on.
            setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setSystemUiEnabled(false);
                }
            });

        }else{
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setSystemUiEnabled(true);
            setOnSystemUiVisibilityChangeListener(null);
        }
    }


    protected void setSystemUiEnabled(boolean isEnabled) {
        if (isEnabled) setSystemUiVisibility(0);
        else {
            setSystemUiVisibility(
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0)
            );
        }
    }

    /**
     * メニュー呼び出し後、スクリプトを次へ進める
     */
    public void returnMenuActivity(){
        // Calls in any other state are ignored, so a menu return does not skip a script line.
        if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_MENU_OPEN){
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
    }

    /**
     * 通信エラー出力ステータスに変更
     */
    public void setPresenErrorScript(){
        // The interrupt is picked up on the next presenErrorMainLoop frame once the model is
        // initialized.
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_SET;
    }

    /**
     * NGワード出力ステータスに変更
     */
    public void setPresenNGWordScript(){
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NG_SET;
    }

    private void playInterruptMotion(String interruptMotionName) {
        MotionTalkInfo motionInfo =  mData.motionTalkList().getMotionTalkInfo(interruptMotionName);
        playScriptMotionStart(motionInfo);
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_WAIT;
    }

    /**
     * OOYリクエスト
     * @return リクエストを処理した場合true
     */
    public boolean ooyRequestStart(String sentence) {
        // Returns true only for the request names listed here. requestEventBegin returns whatever
        // MonthlyEvent reports.
        boolean res = false;
        if(sentence.equals("requestStartConfirmToUser")){
            mOoyClientController.startConfirmToUser();
            res = true;
        }else if(sentence.equals("requestStartAlarmScenario")){
            mOoyClientController.startAlarmScenario();
            res = true;
        }else if(sentence.equals("requestStartReminder")){
            mOoyClientController.startReminder();
            res = true;
        }else if(sentence.equals("requestStartMorningInfo")){
            mOoyClientController.startMorningInfo();
            res = true;
        }else if(sentence.equals("requestServiceNotice"))
        { // サービス通知
            mStatusIcon.startIconAnimation(0, true);
            // Clears the notice flag and marks mbSaveFlag, so this request is not made again while
            // the flag stays off.
            mData.settingFlagInfo().setFlag("flag_service_notice", false);
            mbSaveFlag = true;
            mOoyClientController.getServiceNotice();
            res = true;
        } else if (sentence.equals("requestVersionCheck")) {  // アップデート確認
            mStatusIcon.startIconAnimation(0, true);
            mOoyClientController.getClientUpdateInfo();
            res = true;
        }else if (sentence.equals("requestStartQuestion"))
        {
            // 質問開始
            MonthlyEvent.EventScenarioKind eventType = MonthlyEvent.whatKindOfEventScenarioShouldWeDo();
            // When an event scenario is due, no question is requested, but the call still reports
            // it as handled.
            if (eventType != MonthlyEvent.EventScenarioKind.NONE) {
                // イベント処理を優先
            }
            else {
                int esid = -1;
                // In restaurant mode the selected event is used, otherwise the event in the
                // current period. Only an ID above 0 starts a question.
                if (mData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
                    if (MonthlyEvent.isAnyEventSelected()) {
                        esid = MonthlyEvent.getSelectedEvent().EVENT_ID;
                    }
                }
                else {
                    MonthlyEventInfo eventInfo2 = MonthlyEvent.getEventInPeriod();
                    if (eventInfo2 != null) {
                        esid = eventInfo2.EVENT_ID;
                    }
                }
                if (esid > 0) {
                    mOoyClientController.startQuestion(esid);
                }

            }
            res = true;
        }
        else if (sentence.equals("requestEventBegin")) {
            res = MonthlyEvent.startOOYRequest(mOoyClientController);
        }
        // Every sentence is recorded here, including ones that matched no request.
        mOoyRequestTmp = sentence;
        return res;
    }

}
