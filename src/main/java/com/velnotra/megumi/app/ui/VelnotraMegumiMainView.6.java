package com.velnotra.megumi.app.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.velnotra.common.Analyze;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.SettingFlagInfo;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.LAppLive2DManager;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.ui.mood.MoodMeter;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.velnotra.script.MotionTalkInfo;
import com.velnotra.script.MotionTalkList;
import com.velnotra.script.ScriptItemInfo;
import com.velnotra.script.ScriptItemManager;
import com.velnotra.script.ScriptItemSelect;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import com.sony.csx.sagent.client.ooy_manager.OoyClientManagerFactory;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Main screen view that drives the scenario state machine (mScriptStatus) and the error interrupt
 * state (mSInterruptStatus), and starts alarm, notice and home-coming scenarios.
 */
public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver, View.OnClickListener {

    private static enum eSTART_STATUS {
        START_NON,
        START_RECEIVER,
        START_ALARM,
        START_SNOOZE,
        START_NOTICE,
        START_GOING_OUT,
        START_NIGHT_ALARM
    }

    private static enum eSCRIPT_INTERRUPT_STATUS {
        INTERRUPT_NON,
        INTERRUPT_ERROR_SET,
        INTERRUPT_NG_SET,
        INTERRUPT_ERROR_VOICE_WAIT,
        INTERRUPT_ERROR_VOICE_PLAY,
        INTERRUPT_END,
    }

    public static enum eSCRIPT_PLAY_STATUS {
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
    }

    /**
     * Public so other classes can read and advance it; setPlayScenarioID moves it to
     * SCRIPT_SET_ID, and skipScenario or a dialog choice moves it to SCRIPT_NEXT or SCRIPT_END.
     */
    public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
    eSCRIPT_INTERRUPT_STATUS mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;

    private LAppLive2DManager live2DMgr;
    private OoyController mOoyClientController = null;
    private OoyViewModel mViewModel = null;
    private eSTART_STATUS mAlarmStartStatus = eSTART_STATUS.START_NON;
    /**
     * -1 means no alarm record to look up, so alarmScriptSet skips the snooze flag sync.
     */
    private int mAlarmBootID = -1;
    private DataManager mData = MyApplication.getDataManager();
    private Common mCmn = MyApplication.getCommon();
    private ScriptItemManager mScript = MyApplication.getScriptItemManager();
    private String playScenarioID = null;
    private int playMotionVoiceDataNum = 0;
    private MotionTalkInfo mMotion = null;
    private ScriptDialog scenarioDialog = null;
    private VelnotraMegumiMainActivity mActivity = null;
    private StatusIconPopUp mStatusIcon = null;
    private CurtainView mCurtainView = null;
    private FadeView mFadeView = null;
    private SubtitleView mSubtitleView = null;
    private EventThemePanel eventThemePanel = null;
    private AlertDialog mDebugListDlg = null;
    private ArrayList<String> mDebugItemList = null;
    /**
     * -1 means no voice has been picked yet; playDebugMotionList refuses to play in that state.
     */
    private int mDebugPlayMotionIndex = -1;

    /**
     * Returns the scenario ID for the current start status, or null for START_NON and
     * START_RECEIVER; the UI mode is switched only when an ID is returned.
     */
    public String alarmScriptSet() {
        String scenarioID = null;

        // Keeps flag_alarm_snooze in step with the alarm's snooze time; the base data is saved
        // only when the flag actually changes.
        if (mAlarmBootID != -1) {
            AlarmDto alom = OoyClientManagerFactory.getClientManager(mActivity.getApplicationContext().getPackageName()).alarmReadForOneData(mAlarmBootID);
            if (alom != null) {
                if (alom.getSnoozeTime() != 0) {
                    if (mData.settingFlagInfo().getFlag("flag_alarm_snooze") != true) {
                        //スヌーズ設定にして、設定保存する
                        mData.settingFlagInfo().setFlag("flag_alarm_snooze", true);
                        mData.saveBaseData(mActivity);
                    }
                } else {
                    if (mData.settingFlagInfo().getFlag("flag_alarm_snooze") == true) {
                        //スヌーズ設定を解除して、設定保存する。
                        mData.settingFlagInfo().setFlag("flag_alarm_snooze", false);
                        mData.saveBaseData(mActivity);
                    }
                }
            }
        }

        // The snooze counter is reset only on a fresh alarm; START_SNOOZE leaves it alone so the
        // count carries over between snoozes.
        if (mAlarmStartStatus == eSTART_STATUS.START_ALARM) {
            mData.settingParameterInfo().setParam("param_alarm_snooze_num", 0);
        }


        // Each start status has a phone variant, used only when home-coming is on and night mode
        // is off; every other case uses the normal variant.
        if (mAlarmStartStatus == eSTART_STATUS.START_ALARM) {
            if (mData.settingFlagInfo().getFlag("flag_home_coming") == true &&
                    mData.settingFlagInfo().getFlag("flag_night_mode") == false) {
                scenarioID = "phone_alarm_receiver";
            } else {
                scenarioID = "alarm_receiver";
            }
        } else if (mAlarmStartStatus == eSTART_STATUS.START_SNOOZE) {
            if (mData.settingFlagInfo().getFlag("flag_home_coming") == true &&
                    mData.settingFlagInfo().getFlag("flag_night_mode") == false) {
                scenarioID = "phone_alarm_receiver";

            } else {
                scenarioID = "alarm_receiver";
            }
        } else if (mAlarmStartStatus == eSTART_STATUS.START_NOTICE) {
            if (mData.settingFlagInfo().getFlag("flag_home_coming") == true &&
                    mData.settingFlagInfo().getFlag("flag_night_mode") == false) {
                scenarioID = "phone_notice_00";

            } else {
                scenarioID = "notice_00";
            }
        } else if (mAlarmStartStatus == eSTART_STATUS.START_GOING_OUT) {
            if (mData.settingFlagInfo().getFlag("flag_home_coming") == true &&
                    mData.settingFlagInfo().getFlag("flag_night_mode") == false) {
                scenarioID = "phone_going_out_00";
            } else {
                scenarioID = "going_out_00";
            }
        } else if (mAlarmStartStatus == eSTART_STATUS.START_NIGHT_ALARM) {
            if (mData.settingFlagInfo().getFlag("flag_home_coming") == true &&
                    mData.settingFlagInfo().getFlag("flag_night_mode") == false) {
                scenarioID = "phone_night_reminder_00";
            } else {
                scenarioID = "night_reminder_00";
                //パジャマモード設定している場合はパジャマ待機モード中にする。
                if (PajamaMode.isStart()) {
                    mData.settingFlagInfo().setFlag("flag_is_pajama_wait", true);
                    mData.saveBaseData(mActivity);
                }
            }
        }

        // Night mode outranks home-coming: the home-coming flag is cleared here and the normal
        // layout is used.
        if (scenarioID != null) {
            if (mData.settingFlagInfo().getFlag("flag_home_coming") == true) {
                if (mData.settingFlagInfo().getFlag("flag_night_mode") == true) {
                    mData.settingFlagInfo().setFlag("flag_home_coming", false);
                    homeComingMode(false);
                } else {
                    //電話モード
                    homeComingMode(true);
                    findViewById(R.id.phone).setVisibility(View.VISIBLE);
                    findViewById(R.id.reminder).setVisibility(View.INVISIBLE);
                }
            } else {
                //通常モード
                homeComingMode(false);
                findViewById(R.id.phone).setVisibility(View.INVISIBLE);
                findViewById(R.id.reminder).setVisibility(View.INVISIBLE);
            }
        }

        return scenarioID;
    }

    /**
     * selectA and selectB must be non-null; a non-null selectC selects the three-choice dialog.
     */
    protected void showDialogFragment(ScriptItemSelect item) {
        FragmentManager fm = mActivity.getFragmentManager();
        ScriptItemSelect.InfoSelect selectA = item.select().selectA();
        ScriptItemSelect.InfoSelect selectB = item.select().selectB();
        ScriptItemSelect.InfoSelect selectC = item.select().selectC();
        String messageA;
        String messageB;
        String messageC;
        int tmp_language = 0;

        // The old reference is only dropped here; the dialog itself is not deleted.
        if (scenarioDialog != null) {
            scenarioDialog = null;
        }

        if (selectC != null) {
            //３つ選択肢ダイアログ
            tmp_language = Common.getUILocaleID(mActivity.getApplicationContext());
            messageA = mScript.getSelectMessage(selectA.selectMessage(), tmp_language);
            messageB = mScript.getSelectMessage(selectB.selectMessage(), tmp_language);
            messageC = mScript.getSelectMessage(selectC.selectMessage(), tmp_language);
            messageA = Analyze.scenarioSubtitleAnalyze(this.getContext(), mData.getSubtitleSetting(), messageA);
            messageB = Analyze.scenarioSubtitleAnalyze(this.getContext(), mData.getSubtitleSetting(), messageB);
            messageC = Analyze.scenarioSubtitleAnalyze(this.getContext(), mData.getSubtitleSetting(), messageC);
            if (item.isIgnore() == false) {
                scenarioDialog = new ScriptDialog("script_diarog", messageA, messageB, messageC, fm);
            } else {
                scenarioDialog = new ScriptDialog("script_diarog_ignore", messageA, messageB, messageC, item.ignoreTime(), fm);
            }

        } else {
            //２つの選択肢ダイアログ
            tmp_language = Common.getUILocaleID(mActivity.getApplicationContext());
            messageA = mScript.getSelectMessage(selectA.selectMessage(), tmp_language);
            messageB = mScript.getSelectMessage(selectB.selectMessage(), tmp_language);
            // The two-choice path passes 0 as the subtitle setting, while the three-choice path
            // passes the stored setting.
            messageA = Analyze.scenarioSubtitleAnalyze(this.getContext(), 0, messageA);
            messageB = Analyze.scenarioSubtitleAnalyze(this.getContext(), 0, messageB);
            if (item.isIgnore() == false) {
                scenarioDialog = new ScriptDialog("script_diarog", messageA, messageB, fm);
            } else {
                scenarioDialog = new ScriptDialog("script_diarog_ignore", messageA, messageB, item.ignoreTime(), fm);
            }
        }
    }

    /**
     * title, message, selectA and selectB must all be non-null; the icon is passed through
     * unchanged.
     */
    protected void showEventDialogFragment(ScriptItemSelect item) {
        FragmentManager fm = mActivity.getFragmentManager();
        ScriptItemSelect.InfoSelect title = item.select().title();
        ScriptItemSelect.InfoSelect message = item.select().message();
        ScriptItemSelect.InfoSelect selectA = item.select().selectA();
        ScriptItemSelect.InfoSelect selectB = item.select().selectB();
        int tmp_language = Common.getUILocaleID(mActivity.getApplicationContext());
        String Title = mScript.getSelectMessage(title.selectMessage(), tmp_language);
        String Message = mScript.getSelectMessage(message.selectMessage(), tmp_language);
        String messageA = mScript.getSelectMessage(selectA.selectMessage(), tmp_language);
        String messageB = mScript.getSelectMessage(selectB.selectMessage(), tmp_language);
        String Icon = item.icon();
        Message = Analyze.scenarioSubtitleAnalyze(this.getContext(), tmp_language, Message);
        messageA = Analyze.scenarioSubtitleAnalyze(this.getContext(), 0, messageA);
        messageB = Analyze.scenarioSubtitleAnalyze(this.getContext(), 0, messageB);

        if (item.isIgnore() == false) {
            scenarioDialog = new ScriptDialog("script_event_diarog", Icon, Title, Message, messageA, messageB, fm);
        } else {
            scenarioDialog = new ScriptDialog("script_event_diarog_ignore", Icon, Title, Message, messageA, messageB, item.ignoreTime(), fm);
        }
    }

    /**
     * Requires a live scenarioDialog and a playing script whose item has a select block. An
     * unknown status, a missing choice or an empty selectID ends the scenario instead of jumping.
     */
    public void scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS status) {
        scenarioDialog.delete();
        mOoyClientController.cancel(false);
        mStatusIcon.endIconAnimation();
        ScriptItemInfo.ScriptItem script = mScript.getPlayScriptData();
        ScriptItemSelect.InfoSelect selectScript = null;
        switch (status) {
            case SDIALOG_A:
                selectScript = script.getItemSelect().select().selectA();
                break;
            case SDIALOG_B:
                selectScript = script.getItemSelect().select().selectB();
                break;
            case SDIALOG_C:
                selectScript = script.getItemSelect().select().selectC();
                break;
            case SDIALOG_IGNORE:
                selectScript = script.getItemSelect().select().ignore();
                break;
            default:
                break;
        }

        // Clears the motion loop that played while the choice was open, so it does not continue
        // into the next step.
        live2DMgr.clearRepeatMotion();

        if (selectScript != null && TextUtils.isEmpty(selectScript.selectID()) == false) {
            //  選択されたスクリプト番号でジャンプする。
            mScript.setTagJamp(selectScript.selectID());
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        } else {
            //  次は実行しない
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
        }
    }

    /**
     * The ID list is built once and cached. Its order follows the motion list index, so a list
     * position can also serve as an index into mDebugItemList.
     */
    private void showDebugListDialog() {
        if (mDebugItemList == null) {
            mDebugItemList = new ArrayList<String>();
            MotionTalkList motionList = mData.motionTalkList();
            int dataMax = motionList.getMotionMax();
            for (int i = 0; i < dataMax; i++) {
                MotionTalkInfo motion = motionList.getMotionTalkInfoIndex(i);
                mDebugItemList.add(motion.id());
            }
        }

        ListView lv = new ListView(mActivity);
        lv.setAdapter(new ArrayAdapter(mActivity, R.layout.debug_listview_row, mDebugItemList));
        lv.setBackgroundColor(0xffffffff); // システムの設定によらず背景色を白にする。
        lv.setScrollingCacheEnabled(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dialog before playback and stores the position so later plays can
                // step through the list from there.
                mDebugListDlg.dismiss();
                mDebugListDlg = null;
                mDebugPlayMotionIndex = position;
                playDebugMotionList(mDebugPlayMotionIndex);
            }
        });
        mDebugListDlg = new AlertDialog.Builder(mActivity)
                .setTitle("再生するボイス番号を選択してください")
                .setPositiveButton("Cancel", null)
                .setView(lv)
                .create();
        mDebugListDlg.show();
    }

    /**
     * Reads mDebugPlayMotionIndex, not the index argument. Out-of-range values wrap around. With
     * 10 items, 10 becomes 0 and -2 becomes 9. -1 never wraps because it is rejected first.
     */
    private void playDebugMotionList(int index) {
        if (mDebugItemList != null && mDebugPlayMotionIndex != -1) {
            // Cancels the running scenario first so the debug voice does not overlap it.
            allCancelScenario();
            if (mDebugPlayMotionIndex < 0) {
                mDebugPlayMotionIndex = mDebugItemList.size() - 1;
            } else if (mDebugPlayMotionIndex >= mDebugItemList.size()) {
                mDebugPlayMotionIndex = 0;
            }
            playInterruptMotion(mDebugItemList.get(mDebugPlayMotionIndex));
            //  再生ボイスをセットする
            MotionTalkInfo debugData = mData.motionTalkList().getMotionTalkInfo(mDebugItemList.get(mDebugPlayMotionIndex));
            Toast.makeText(mActivity.getApplicationContext(), "PlayID:" + debugData.id(), Toast.LENGTH_SHORT).show();
            Button debugBtn = (Button) findViewById(R.id.debug_message_play);
            debugBtn.setText("Play:" + debugData.id());
        } else {
            Toast.makeText(mActivity.getApplicationContext(), "IDがセットされていません。\nボイスリストから選択してください", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null or empty IDs are ignored. The spot button stays disabled while a scenario is queued.
     */
    public void setPlayScenarioID(String p_ID) {
        if (p_ID != null && p_ID.length() != 0) {
            findViewById(R.id.btn_spot).setEnabled(false);
            playScenarioID = p_ID;
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
            setStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Returns to the idle state. setUiEnabled(false) is always applied, whatever the previous
     * state.
     */
    private void resetScenario() {
        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
        playScenarioID = null;
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;
        setStreamType(AudioManager.STREAM_MUSIC);
        setUiEnabled(false);
    }

    /**
     * Stops everything a scenario may have started and restores the home screen. It can finish by
     * queueing the home-coming scenario, so the status may already be SCRIPT_SET_ID when it
     * returns.
     */
    private void allCancelScenario() {

        // The client state is read before resetScenario so the recognition or TTS stop below acts
        // on the state as it was.
        SAgentClientState mState = mViewModel.getClientManagerState();
        SettingFlagInfo flagInfo = mData.settingFlagInfo();
        resetScenario();
        MonthlyEvent.setTryOnCostumeType(MonthlyEvent.TryOnCostumeType.NONE);
        if (eventThemePanel.getVisibility() == View.VISIBLE) {
            eventThemePanel.setVisibility(View.GONE);
        }

        if (mData.settingFlagInfo().getFlag("flag_home_coming") == true) {
            findViewById(R.id.phone).setVisibility(View.INVISIBLE);
            homeComingMode(true);
        } else {
            homeComingMode(false);
        }

        //  音声認識を終了する
        if (mState.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))) {
            mOoyClientController.cancel(false);
            mViewModel.stopRecording();
        }
        //  TTSを終了する
        else if (mState.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
            mOoyClientController.stopSpeak();
            live2DMgr.stopLipSync();
        }

        mViewModel.resetVoiceSessionID();

        if (mMotion != null) {
            mMotion.clear();
            mMotion = null;
        }
        playMotionVoiceDataNum = 0;

        mStatusIcon.endIconAnimation();
        mCurtainView.cancel();
        mFadeView.cancel();
        mSubtitleView.setVisibility(View.INVISIBLE);

        //  ボイスを再生中なら、停止する
        if (mCmn.m_SPVoice.isSoundPlay()) {
            mCmn.m_SPVoice.soundStop(false);
        }

        if (scenarioDialog != null) {
            if (scenarioDialog.isDialog()) {
                scenarioDialog.delete();
            }
        }

        // BGMが再生中なら、停止する
        if (mCmn.m_SPBgm.isSoundPlay()) {
            mCmn.m_SPBgm.soundStop(false);
        }

        // モーションの繰り返しをクリアする。
        live2DMgr.clearRepeatMotion();

        // 試着モードフラグを消す
        mData.settingFlagInfo().setFlag("flag_try_on_costume_mode", false);
        mData.saveBaseData(mActivity);
        // モデルidが変わっている場合はモデルを戻す
        if(live2DMgr.getModelID() != mData.modelID()){
            changeModel(mData.modelID());
        }

        //  画面の常時点灯を解除する
        int flag = mActivity.getWindow().getAttributes().flags;
        boolean tagNotSleep = ((flag & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        if (tagNotSleep) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (!Common.isFreeEdition) {
            MonthlyEvent.updateMainViewEventGUI(this, true);
        }

        MyApplication.getAutoFinishManager().autoTimerStart();
        // Nothing below runs while an app update is required or night mode is on, so the
        // orientation lock is kept in those cases.
        if (!mCmn.isAppUpdateRequire() &&
                flagInfo.getFlag("flag_night_mode") == false) {
            //  パジャマモードでなければ、画面の向きの固定を解除する
            if (mData.settingFlagInfo().getFlag("flag_is_pajama_wait") == true) {
                //パジャマ待機モード中
                mData.settingFlagInfo().setFlag("flag_is_pajama_wait", false);
                if (PajamaMode.isStart()) {
                    mData.setPajamaWaitModeEndTime(mActivity);
                    mData.settingFlagInfo().setFlag("flag_pajama_wait_mode", true);
                    mData.saveBaseData(mActivity);
                }
            } else {
                // In pajama mode the orientation stays locked and no home scenario is queued.
                if (!mData.settingFlagInfo().getFlag("flag_pajama_mode")) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    if (mData.settingFlagInfo().getFlag("flag_is_pajama_wait") == false) {
                        //	トップページのシナリオ再生
                        String scenarioId = MoodMeter.getHomeComingScenarioId();
                        setPlayScenarioID(scenarioId);
                    }
                }

                // The free edition may also queue the induction scenario. It needs both the day
                // check and mInductionFlag.
                if (Common.isFreeEdition) {
                    if (mData.isTodayInduction() && mData.mInductionFlag) {
                        playInductionScenario();
                    }
                }
            }

        }
    }

    /**
     * Acts only while a voice is audible; in any other state the call does nothing.
     */
    private void skipScenario() {
        SAgentClientState mState = mViewModel.getClientManagerState();
        //  [声が聞こえた]時だけ、スキップする。後は、待機
        if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_PLAY
                || mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_PLAY
                || mSInterruptStatus == eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_PLAY) {
            //  ボイスを再生中なら、停止する
            if (mCmn.m_SPVoice.isSoundPlay()) {
                mCmn.m_SPVoice.soundStop(false);
            }

            // モーションの繰り返しをクリアする。
            live2DMgr.clearRepeatMotion();

            //  ボイスを停止した為、再生待ちへ変更する
            //  但し、エラーモーションの時は終了とする
            if (mSInterruptStatus == eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_PLAY) {
                mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_END;
            } else {
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
            }

            //  音声認識を終了する
            if (mState.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))) {
                mOoyClientController.cancel(false);
                mViewModel.stopRecording();
            }
            //  TTSを終了する
            else if (mState.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
                mOoyClientController.stopSpeak();
                live2DMgr.stopLipSync();
            }

            mViewModel.resetVoiceSessionID();

            if (mMotion != null) {
                mMotion.clear();
                mMotion = null;
            }
            playMotionVoiceDataNum = 0;

            mStatusIcon.endIconAnimation();
            mSubtitleView.setVisibility(View.INVISIBLE);
        }
    }

}
