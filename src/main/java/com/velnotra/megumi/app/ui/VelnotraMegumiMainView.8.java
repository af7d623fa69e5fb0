package com.velnotra.megumi.app.ui;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvito.lagclient.DbgLog;
import com.velnotra.common.AlarmUtil;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.LAppLive2DManager;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.ui.mood.MoodMeter;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.velnotra.script.MotionTalkInfo;
import com.velnotra.script.ResultRecognizerOoy;
import com.sony.csx.ooy_service_lib.ooy_user.model.UserDto;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceConfirm;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceDailyAlarm;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceMorningInfo;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiEventType;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceConfirmStartQuestion;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceQuestionAnswer;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceReminder;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceUtterance;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoLocation;
import com.sony.csx.sagent.client.ooy_manager.weather.resource.KyodoResources;
import com.sony.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.sony.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Drives scenario playback through mScriptStatus and mSInterruptStatus. Recognizer callbacks
 * usually don't play anything directly; they store a scenario ID and move mScriptStatus to
 * SCRIPT_SET_ID. Setting the ID and the status together is what makes a scenario start.
 */
public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver, View.OnClickListener
{
    private LAppLive2DManager live2DMgr;

    public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
    eSCRIPT_INTERRUPT_STATUS mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;

    private OoyController mOoyClientController = null;
    private OoyViewModel mViewModel = null;

    private DataManager mData = MyApplication.getDataManager();
    private Common mCmn = MyApplication.getCommon();

    private boolean mbSaveFlag = false;

    private String playScenarioID = null;

    private Button mSpotBtn = null;
    private Button mOdekakeBtn = null;
    private Button mNightBtn = null;
    private ViewGroup mOdekakeScreen = null;

    private boolean mInitialize = false;

    private VelnotraMegumiMainActivity mActivity = null;

    private StatusIconPopUp  mStatusIcon = null;
    private SubtitleView mSubtitleView = null;

    private boolean mRequestUpdate = false;

    private MainViewDialog mUpdateDialog = null;
    private InheritingDialogFragment mInheritingDialog = null;

    private TextView mDebugTalkText = null;

    private enum eSCRIPT_INTERRUPT_STATUS {
        INTERRUPT_NON,
        INTERRUPT_ERROR_SET,
        INTERRUPT_NG_SET,
        INTERRUPT_ERROR_VOICE_WAIT,
        INTERRUPT_ERROR_VOICE_PLAY,
        INTERRUPT_END
    }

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
        SCRIPT_END
    }

    /**
     * Only a positive addValue counts as a mood rise. Zero and negative values both play the
     * ComeDown effect and the "mood_down" motion.
     */
    public void addMoodWithPlayEffect(int addValue){
        MoodMeter.addMoodValue(addValue);
        MotionTalkInfo motionTalkInfo;
        if( addValue > 0 ) {
            EffectMovieSurfacePlayer.playLive2DEffect(EffectMovieSurfacePlayer.Kind.Lovely);
            motionTalkInfo = mData.motionTalkList().getMotionTalkInfo("mood_up");
        }
        else
        {
            EffectMovieSurfacePlayer.playLive2DEffect(EffectMovieSurfacePlayer.Kind.ComeDown);
            motionTalkInfo = mData.motionTalkList().getMotionTalkInfo("mood_down");
        }

        // If the motion did not start, status goes to SCRIPT_NEXT so the script moves on instead
        // of waiting for a voice that will never play.
        if (playScriptMotionStart(motionTalkInfo)) {
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
        } else {
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
    }

    private void showSuggestUpdateDialog(FragmentManager manager, DialogInterface.OnDismissListener onDismiss) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();

        dialog.setMessage(R.string.event_update_info_message);

        dialog.setPositiveButton(R.string.message_ok, null);

        // ダイアログが閉じられたときの動作を設定
        dialog.setOnDismissListener(onDismiss);

        dialog.show(manager, "event_update_info_dialog");
    }

    public void showInheritingDialog() {
        FragmentManager manager = mActivity.getFragmentManager();

        // Reuses one fragment, so repeated calls do not stack dialogs. It is shown again only when
        // it has no dialog or its dialog is hidden.
        if(mInheritingDialog != null) {
            Dialog dialog = mInheritingDialog.getDialog();
            if(dialog == null || !dialog.isShowing()) {
                mInheritingDialog.show(manager, "");
            }
        } else {
            // The inherited code is read only when the fragment is first created. Later calls show
            // that same code.
            final String code = mData.getInheritedCode();
            mInheritingDialog = InheritingDialogFragment.newInstance(code).setListener(inheritingDialogListener);
            mInheritingDialog.show(manager, "");
        }
    }

    public void endEnglishTutorial() {
        // -1 turns subtitles off. onStateChanged only shows the subtitle view when the setting is
        // not -1.
        mData.settingParameterInfo().setParam("subtitle_setting", -1);
        mbSaveFlag = true;
        showEnglishTutorialEndDialog();
        allCancelScenario();
    }

    public void changeModel(int modelId) {
        DbgLog.d("id:" + modelId, new Object[]{});
        // -1 means "advance to the next model" rather than a model ID.
        if(modelId == -1) {
            modelId = mData.getChangeModelNextID();
            live2DMgr.changeModel( modelId );
        } else {
            live2DMgr.changeModel( modelId );
        }

        // モデルをセーブする
        mData.setModelID(live2DMgr.getModelID());

        // Must follow the model change, because the pajama flag is derived from the current model.
        checkSleepModel();

        mbSaveFlag = true;
    }

    /**
     * Changes the model without persisting the ID, updating the pajama flag or setting mbSaveFlag.
     */
    public void changeModelNonSave(int modelId) {
        if(modelId == -1) {
            modelId = mData.getChangeModelNextID();
            live2DMgr.changeModel( modelId );
        } else {
            live2DMgr.changeModel( modelId );
        }
    }

    public void checkSleepModel(){
        mData.settingFlagInfo().setFlag("flag_is_pajama",  mData.hasSleepModel());
    }

    public void requestApplicationUpdate(){

        // One-shot: once mRequestUpdate is set, later calls do nothing, even if an update is still
        // required.
        if(mCmn.isAppUpdateRequire() && !mRequestUpdate) {
            mRequestUpdate = true;
            // Any running scenario is cancelled first, so "require_update" replaces it instead of
            // queuing behind it.
            if (mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON) {
                allCancelScenario();
            }

            playScenarioID = "require_update";
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
        }
    }

    public void showUpdateRequireDialog() {
        FragmentManager manager = mActivity.getFragmentManager();

        // Same reuse rule as the inheriting dialog. A fragment already on screen is not shown
        // twice.
        if(mUpdateDialog != null) {
            Dialog dialog = mUpdateDialog.getDialog();
            if(dialog == null || !dialog.isShowing()) {
                mUpdateDialog.show(manager, "UPDATE_REQUIRE");
            }
        } else {
            mUpdateDialog = new MainViewDialog();
            mUpdateDialog.show(manager, "UPDATE_REQUIRE");
        }
    }

    public void showUpdateDialog() {
        showDialogFragment("UPDATE");
    }

    public void showEnglishTutorialEndDialog() {
        showDialogFragment("ENGLISH_TUTORIAL_END");
    }

    protected void showDialogFragment(String tag) {
        showDialogFragment(tag, null);
    }

    /**
     * Unlike the update-required dialog, every call creates a new fragment under the given tag.
     */
    protected void showDialogFragment(String tag, DialogInterface.OnDismissListener onDismiss) {
        FragmentManager manager = mActivity.getFragmentManager();
        MainViewDialog dialog = MainViewDialog.newInstance(this);

        // ダイアログが閉じられたときの動作を設定
        dialog.setOnDismissListener(onDismiss);

        dialog.show(manager, tag);
    }

    public void alarmDataUpdate(){
        // Alarm data is refreshed before setAlarmUI so the UI reads the new values.
        mData.setScriptAlarmData(mActivity, AlarmUtil.getNextPlayAlarmDto( 0 ),false);
        mData.setScriptTalkAlarmData(mActivity);
        setAlarmUI();
    }

    //-------------- OOYClientManager callback --------------
    @Override
    public void onApplicationStarted() {
        mInitialize = true;
    }
    @Override
    public void onStateChanged() {

        // Callbacks can arrive before a view model is attached; without this check they would do
        // nothing useful and fail.
        if(mViewModel == null)
        {
            return;
        }

        SAgentClientState state = mViewModel.getClientManagerState();

        if ( mSpotBtn != null ) {
            mSpotBtn.setText("");
        }

        //アイコンアニメーション
        if(mStatusIcon != null){
            switch (state) {
                case PROCESSING:
                    mStatusIcon.startIconAnimation( 0 , true);
                    break;
                // SPEAKING starts no icon animation; the icon keeps whatever PROCESSING or
                // RECOGNIZING started.
                case SPEAKING:
                    // Subtitle visibility is changed only when no script and no interrupt is
                    // active. While one runs, the view is left as it is.
                    if((mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_NON) && (mSInterruptStatus == eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON) ){
                        if(mData.getSubtitleSetting() != -1) {
                            mSubtitleView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case RECOGNIZING:
                    mStatusIcon.startIconAnimation( 2 , true);
                    break;
                case STOPPED:
                    mStatusIcon.endIconAnimation();
                    if((mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_NON) && (mSInterruptStatus == eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON) ) {
                        mSubtitleView.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onStartProcessing() {

    }
    @Override
    public void onFinishProcessing() {

    }
    @Override
    public void onRecognizerPreRecognition() {

    }
    @Override
    public void onRecognizerReadyForSpeech() {

    }
    @Override
    public void onTtsUtteranceCompleted() {

        // Re-runs onStateChanged so the icon and subtitle follow the new client state.
        onStateChanged();
    }
    @Override
    public void onRecognizerEndOfSpeech() {
        onStateChanged();
    }
    @Override
    public void onRecognizerError(String error_reason) {
        // Outside restaurant mode, recognizer errors are ignored here.
        if (mData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
            setPlayScenarioID("event_restaurant_no_answer");
        }
    }
    @Override
    public void onRecognizerResult(String sentenceUID, String sentence) {
        setRecSentence(sentence);
        if( mDebugTalkText != null ) {
            mDebugTalkText.setText(sentence);
        }
    }

    @Override
    public void setUserDto(UserDto userDto) {
    }

    @Override
    public void setSubtitle(final String jp_subtitle, final String en_subtitle) {
    }

    @Override
    public void requestSaveUtteranceLocale() {
    }

    @Override
    public Locale getUtteranceLocalefromPreference() {
        return null;
    }


    @Override
    public void onClick(View v) {
        // Every button is ignored while a free gacha is in progress.
        if(MonthlyEvent.isInFreeGachaProgress()) {
            // 対応しない
            return;
        }


        switch (v.getId()) {
            case R.id.main_event_mute: {
                mActivity.showDeliveryItemDialog();
                break;
            }
            case R.id.main_event_count_down_view: {
                MonthlyEvent.freeGacha((VelnotraMegumiMainActivity) getContext());
                break;
            }
            case R.id.scenario_cancel_button:
                allCancelScenario();
                break;
            case R.id.scenario_skip_button:
                // ショートカットのスキップ機能
                skipScenario();
                break;
            case R.id.btn_mainmenu: {
                mViewModel.stop();
                mStatusIcon.endIconAnimation();
                Intent intent = new Intent(this.mActivity, TopMenuActivity.class);
                mActivity.startActivityForResult(intent, 0);
                break;
            }

            case R.id.btn_odekake_hukidashi: {
                setPlayScenarioID("odekake_touch_00");
                break;
            }

            case R.id.btn_spot: {
                // The spot button does nothing in odekake mode.
                if(mData.mbIsOdekakeMode) {
                    break;
                }
                if (!mData.mbIsOnline) {
                    showDialogFragment("OFFLINE");
                } else {
                    // Net effect: while speaking, speech is stopped; while recognizing,
                    // recognition is cancelled; in any other state, listening starts. Stopping or
                    // cancelling also resets the voice session ID.
                    SAgentClientState state = mViewModel.getClientManagerState();
                    if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
                        mOoyClientController.stopSpeak();
                        mViewModel.resetVoiceSessionID();
                    } else if(!state.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))){
                        mViewModel.start();
                    } else if(!state.isOneOf(EnumSet.of(SAgentClientState.STOPPED))){
                        if(state.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))) {
                            mOoyClientController.cancel(false);
                        }
                        else if(state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
                            mOoyClientController.stopSpeak();
                        }
                        mViewModel.resetVoiceSessionID();
                    }
                }
                break;
            }
            case R.id.btn_odekake_mode: {
                // Odekake mode can only be entered when neither odekake nor night mode is set. The
                // button is then disabled, so this path cannot set the flag twice.
                if (!mData.settingFlagInfo().getFlag("flag_odekake_mode") && !mData.settingFlagInfo().getFlag("flag_night_mode")) {
                    mData.settingFlagInfo().setFlag("flag_odekake_mode",true);
                    mbSaveFlag = true;
                    mOdekakeBtn.setAlpha(1.0f);
                    mOdekakeBtn.setEnabled(false);
                }
                break;
            }
            case R.id.btn_night_mode: {
                // The night flag is cleared before the comeback scenario is queued.
                mData.settingFlagInfo().setFlag("flag_night_mode",false);

                mbSaveFlag = true;

                // ☆ 戻ってきたシナリオへ
                mNightBtn.setVisibility(GONE);
                setPlayScenarioID("night_homecoming_comeback");
                break;
            }

            case R.id.btn_staying_bag: {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                dialog.setIcon(DialogFragmentBase.Icon.Exclamation);
                dialog.setMessage("夜の確認をした後に、いいことがあるかもしれません。");
                dialog.setPositiveButton(R.string.message_ok, null );
                dialog.show(mActivity.getFragmentManager(), "");

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onResultReminder(OoykmegumiKeySentenceReminder keySentence) {

        if(keySentence != null) {

            if (OoykmegumiKeySentenceReminder.REMINDER_CHANGE == keySentence) {

                scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_B);
            } else if (OoykmegumiKeySentenceReminder.REMINDER_OK == keySentence) {

                scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_A);
            }
        }
    }

    @Override
    public void onResultConfirmToUser(OoyKeySentenceConfirm keySentence) {

        if(keySentence != null) {

            if (OoyKeySentenceConfirm.CONFIRM_YES == keySentence) {

                scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_A);
            } else if (OoyKeySentenceConfirm.CONFIRM_NO == keySentence) {

                scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_B);
            }
        }
    }

    @Override
    public void onResultDailyAlarm(OoyKeySentenceDailyAlarm keySentence) {

        if(keySentence != null) {

            if (OoyKeySentenceDailyAlarm.GOOD_MORNING == keySentence) {

                scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_A);
            }
        }
    }

    @Override
    public void onResultConfirmStartQuestion(OoykmegumiKeySentenceConfirmStartQuestion keySentence){

        if(keySentence != null){

            switch (keySentence){
                case OK:
                    scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_A);
                    break;
                case POSTPONE:
                    scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_B);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onResultQuestionAnswer(OoykmegumiKeySentenceQuestionAnswer keySentence, OoykmegumiEventType eventtype) {

        // The free edition ignores question answers entirely.
        if(!Common.isFreeEdition){
            if (keySentence != null && eventtype != null) {
                MonthlyEvent.onResultQuestionAnswer(this, keySentence, eventtype);
            } else {
                if (mData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
                    setPlayScenarioID("event_restaurant_no_answer");
                } else {
                    setPlayScenarioID("event_no_answer");
                }
            }
        }
    }

    @Override
    public void onResultMorningInfo(OoyKeySentenceMorningInfo keySentence) {
        if( keySentence != null ) {
            String resultMessage = ResultRecognizerOoy.resultMorningInfo(keySentence);
            // An empty string means there is no scenario for this result.
            if( !resultMessage.equals("") ) {
                playScenarioID = resultMessage;
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
            }
        }
    }

    @Override
    public void onResultRecognizerOoy(OoykmegumiKeySentenceUtterance keySentence) {
        if( keySentence != null ) {
            if (OoykmegumiKeySentenceUtterance.WEATHER_TODAY == keySentence
                    || OoykmegumiKeySentenceUtterance.WEATHER_TOMORROW == keySentence) {
                // The user's place name is mapped to a location, then through its point code back
                // to a location. That location's name is looked up as the Japanese display name.
                KyodoLocation selected = KyodoLocation.getKyodoLocation(mData._userPlaceName);
                String locationName = KyodoResources.get(Locale.JAPAN, "DISP", KyodoLocation.getKyodoLocation(selected.getPointCode()).name());
                // Produces "APP_SET_REGION=<display name>,USER_UTTERANCE=<last recognized
                // sentence>".
                String options = "APP_SET_REGION=" + locationName +",USER_UTTERANCE=" +  getRecSentence();
                mOoyClientController.logging(new SAgentClientLoggingLog("OOY_WEATHER", options));
            }

            String scenarioName = ResultRecognizerOoy.resultRecognizerOoy(keySentence);
            // NEGATIVE_TALK is tested before the mapped name, so it always goes to the
            // presentation error script, whatever name it maps to.
            if( OoykmegumiKeySentenceUtterance.NEGATIVE_TALK == keySentence ) {
                mStatusIcon.startIconAnimation( 1 , false);
                setPresenErrorScript();
            } else if( !scenarioName.equals("") ) {
                // "result_ANSWER_QUESTION" is a marker, not a playable scenario. It is replaced by
                // the monthly event's answer scenario, or by the not-started scenario in the free
                // edition.
                if( scenarioName.equals("result_ANSWER_QUESTION") ){
                    String answerScrName;
                    if(Common.isFreeEdition){
                        answerScrName = "event_answer_event_not_start";
                    } else {
                        answerScrName = MonthlyEvent.getAnswerStartScenarioID();
                    }
                    setPlayScenarioID(answerScrName);
                }else {
                    playScenarioID = scenarioName;
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
                }
            }
        }
    }

    @Override
    public void onResultErrorPresentation(){
        mStatusIcon.startIconAnimation( 1 , false);
        setPresenErrorScript();
    }

    @Override
    public void onResultNGWordPresentation(){
        setPresenNGWordScript();
    }

    @Override
    public void onResultServiceNotice(final List<ServiceNoticeItem> noticeItems) {
        // Notices are stored and marked for saving even when no script is waiting for them.
        mData.setServiceNotice( noticeItems );
        mbSaveFlag = true;
        // Only a script blocked on SCRIPT_OOY_REQUEST is advanced. In any other state the status
        // is left alone.
        if( mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST ) {
            mStatusIcon.endIconAnimation();
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
    }

    @Override
    public void setSpotSubtitleText(String text) {
        if( mSubtitleView != null ){
            mSubtitleView.setLanguage(mData.getSubtitleSetting());
            mSubtitleView.setText(text);
        }
    }

    @Override
    public void onSpotServerError() {
        // Both waiting states end in SCRIPT_NEXT so a server error cannot leave a script stuck.
        if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_WAIT) {
            mStatusIcon.endIconAnimation();
            mOoyClientController.cancel(false);
            // The view model is told STOPPED directly, because the cancelled request will report
            // no further state.
            mViewModel.onStateChanged(SAgentClientState.STOPPED);
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
        // Not an else-if. After the first block sets SCRIPT_NEXT, this test no longer matches, so
        // at most one block runs.
        if( mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST ) {
            mStatusIcon.endIconAnimation();
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
    }

    @Override
    public void onRequestApplicationUpdate(SAgentClientUpdateInfo.ClientCompatibility compati) {

        // Must come first: isAppUpdateRequire reads the compatibility stored here.
        mCmn.setClientCompatibility(compati);

        if(mCmn.isAppUpdateRequire()) {
            // The odekake screen is hidden whenever an update is required, even if an update
            // request is already pending.
            mOdekakeScreen.setVisibility(View.GONE);
            if(!mRequestUpdate) {
                requestApplicationUpdate();
            }
        }
    }

    @Override
    public void updateAlarm() {
        alarmDataUpdate();
    }
}
