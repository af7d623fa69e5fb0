/*
 * Implements the app's main screen as a LinearLayout that inflates the main layout, embeds the
 * character view made by live2DMgr, and runs a frame-driven scenario player. Each frameMove call
 * first checks whether the startup animation can begin. Once the view model reports it is
 * initialized, frameMove advances either the interrupt machine (presenErrorMainLoop) or the
 * scenario machine (scenarioMainLoop, which calls scriptAnalyze to turn the current script item
 * into a new mScriptStatus), then handles lip sync, pajama wait expiry, pending alarms and
 * deferred saves. Buttons, touches and the voice client callbacks of OoyViewModel.ViewDriver steer
 * playback mostly by setting playScenarioID and mScriptStatus, which the next frame picks up.
 * Decisions read and write named flags and parameters in the shared DataManager, and setViewModel
 * and setup must run before frames because frameMove dereferences mViewModel and live2DMgr.
 */
package com.velnotra.megumi.app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velnotra.common.Common;
import com.velnotra.common.ConnectivityActionReceiver;
import com.velnotra.common.DataManager;
import com.velnotra.common.SettingFlagInfo;
import com.velnotra.common.TouchTypeDefine;
import com.velnotra.event.EffectMovieFragment;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.LAppLive2DManager;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.velnotra.script.MotionTalkInfo;
import com.velnotra.script.ScriptItemManager;
import com.velnotra.script.ScriptItemMonthlyEvent;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.ooy_service_lib.ooy_user.model.UserDto;
import com.sony.csx.sagent.client.ooy_manager.OoyClientManagerFactory;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceConfirm;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceDailyAlarm;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceMorningInfo;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiEventType;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceConfirmStartQuestion;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceQuestionAnswer;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceReminder;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceUtterance;
import com.sony.csx.sagent.client.ooy_manager.tts.TTSStreamType;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoLocation;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoParam;
import com.sony.csx.sagent.client.ooy_manager.weather.resource.KyodoResources;
import com.sony.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.sony.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;
import com.velnotra.common.AlarmUtil;
import com.velnotra.common.AnalyticsUtil;
import com.velnotra.common.Analyze;
import com.velnotra.common.DateInfo;
import com.velnotra.common.EventActionInfo;
import com.velnotra.common.GarbageDayInfo;
import com.velnotra.common.SettingParameterInfo;
import com.velnotra.common.UranaiDataInfo;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.app.LAppView;
import com.velnotra.megumi.app.controller.OoyControllerSingletonHolder;
import com.velnotra.megumi.app.ui.mood.MoodMeter;
import com.velnotra.script.MotionTalkList;
import com.velnotra.script.ResultRecognizerOoy;
import com.velnotra.script.ScriptItemFlag;
import com.velnotra.script.ScriptItemInfo;
import com.velnotra.script.ScriptItemJamp;
import com.velnotra.script.ScriptItemMotion;
import com.velnotra.script.ScriptItemParameter;
import com.velnotra.script.ScriptItemSelect;
import com.velnotra.script.ScriptItemSentence;
import com.velnotra.script.ScriptItemSystem;
import com.velnotra.script.ScriptItemTagJamp;
import com.velnotra.script.ScriptItemWait;
import com.velnotra.script.ScriptList;
import com.velnotra.script.SubtitleTextInfo;
import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.ItemType;
import com.zenvito.lagclient.event.MonthlyEventInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the view driver that receives OoyViewModel callbacks and as the single click
 * listener for its own buttons, dispatching on view id.
 */
public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver, View.OnClickListener {
    //タグ
    private static final String TAG = VelnotraMegumiMainView.class.getSimpleName();

    /**
     * Fragment tags for showDialogFragment; MainViewDialog.onCreateDialog reads its own tag to
     * decide which dialog to build, so the string used when showing must match one of these.
     */
    public static final String ENGLISH_TUTORIAL_END = "ENGLISH_TUTORIAL_END";
    public static final String OFFLINE = "OFFLINE";
    public static final String UPDATE = "UPDATE";
    public static final String UPDATE_REQUIRE = "UPDATE_REQUIRE";

    /**
     * Listener for the last stage of the startup sequence; secondListener attaches it to the
     * startup screen's own animation when the second stage ends.
     */
    private class StartupAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The startup screen is hidden and made non-clickable so it stops covering and
            // swallowing taps meant for the main buttons underneath.
            View startupScreen = findViewById(R.id.startup_screen);
            if (startupScreen != null) {
                startupScreen.setVisibility(View.GONE);
                startupScreen.setClickable(false);
            }
            // おでかけ画面表示中以外はスクリプト開始
            if ( mData.settingFlagInfo().getFlag("flag_night_mode") ||
                    !mData.settingFlagInfo().getFlag("flag_odekake_mode") ||
                    !mData.isTutorialEnd() ||
                    mOdekakeScreen.getVisibility() != View.VISIBLE) {
                // The boot scenario is skipped only when night mode is off, outing mode is on, the
                // tutorial is over and the outing screen is visible; if any one of these fails,
                // callStartScript runs.
                callStartScript();
            }

        }
    }

	/**
	 * シナリオ再生ステータス
	 */
	public enum eSCRIPT_PLAY_STATUS {
		/** シナリオが再生されていない */
		SCRIPT_NON,
		/** シナリオID設定 */
		SCRIPT_SET_ID,
		/** シナリオ設定 */
		SCRIPT_SET,
		/** シナリオ音声再生待ち */
		SCRIPT_VOICE_WAIT,
		/** シナリオ再生中 */
		SCRIPT_PLAY,
		/** シナリオセンテンス再生待ち */
		SCRIPT_SENTENCE_WAIT,
		/** シナリオセンテンス再生中 */
		SCRIPT_SENTENCE_PLAY,
		/** シナリオ選択肢待ち */
		SCRIPT_SELECT,
		/** OOYへのリクエスト */
		SCRIPT_OOY_REQUEST,
		/** メニュー表示 */
		SCRIPT_MENU_OPEN,
		/** シナリオ中の現在のモデルから異なるモデルへ変更 */
		SCRIPT_CANGE_MODEL,
		/** 再生待機 */
		SCRIPT_PLAY_WAIT,
		/** イベント待機 */
		SCRIPT_EVENT_WAIT,
		/** シナリオ起動待ち（割り込みなど） */
		SCRIPT_WAIT,
		/** 次のシナリオ */
		SCRIPT_NEXT,
		/** シナリオ終了 */
		SCRIPT_END
	}

	/**
	 * シナリオ再生の割り込みステータス
	 */
	private enum eSCRIPT_INTERRUPT_STATUS {
		/** シナリオが割り込みステータスでない */
		INTERRUPT_NON,
		/** シナリオエラー再生待ち */
		INTERRUPT_ERROR_SET,
		/** シナリオNG再生待ち */
		INTERRUPT_NG_SET,
		/** シナリオエラー音声再生待ち */
		INTERRUPT_ERROR_VOICE_WAIT,
		/** シナリオエラー音声再生中 */
		INTERRUPT_ERROR_VOICE_PLAY,
		/** 割り込み再生後の終了 */
		INTERRUPT_END
	}
    // 起動フラグ
    private enum eSTART_STATUS	{
        START_NON,              // なにもなし
        START_RECEIVER,         // レシーバ起動
        START_ALARM,            // アラーム起動
        START_SNOOZE,           // スヌーズ起動
        START_NOTICE,           // 話しかけ起動
        START_GOING_OUT,        // おでかけ起動
        START_NIGHT_ALARM,      // おやすみ起動
    };

    /**
     * Current step of the scenario machine, read every frame; SCRIPT_NON means idle, and touches,
     * free-talk subtitles and lip sync behave differently only while it is SCRIPT_NON.
     */
    public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
    // スクリプト割り込み状態
    eSCRIPT_INTERRUPT_STATUS mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;

    private final Logger LOGGER = LoggerFactory.getLogger(TAG);

    /** OOYクライアント */
    private OoyController mOoyClientController = null;
    /**
     * Set by setViewModel; frameMove, the click handlers and allCancelScenario dereference it
     * without a null check, onStateChanged being the one method that guards against null.
     */
    private OoyViewModel mViewModel = null;

    //Live2D管理クラス
    private LAppLive2DManager live2DMgr;
    /**
     * Kind of alarm boot pending; setAlarmBootStatus fills it from the intent, alarmScriptSet maps
     * it to a scenario id, and callStartScript resets it to START_NON after use.
     */
    private eSTART_STATUS mAlarmStartStatus = eSTART_STATUS.START_NON;
    /**
     * Alarm id from the boot intent, -1 when the launch was not an alarm; setupGUI shows the
     * outing screen only while it is -1, and the alarm_stop command uses it to find the alarm to
     * stop.
     */
    private int mAlarmBootID = -1;
	/**
	 * Session id remembered by showAlreadySessionRegisteredDialog so the restore confirmation can
	 * store it later; a null argument keeps the earlier value.
	 */
	private String mRegisteredSid;

    /**
     * Shared managers taken from MyApplication at construction; onDestroy sets them to null, so no
     * frame, click or callback may reach this view after that.
     */
    private DataManager mData = MyApplication.getDataManager();                       //データ管理クラス
    private Common mCmn = MyApplication.getCommon();                                  //共通クラス
    private ScriptItemManager mScript = MyApplication.getScriptItemManager();         //スクリプト管理クラス
    /**
     * Deferred save request: script items and handlers raise it, and frameMove performs one
     * saveBaseData at the end of the frame and lowers it, so several changes in one frame cost one
     * write.
     */
    private boolean mbSaveFlag = false;         //フラグ保存要求
    /**
     * Scenario to load when the machine reaches SCRIPT_SET_ID; a null value there keeps the list
     * already set in mScript, and SCRIPT_END resets it to null.
     */
    private String playScenarioID = null;       //再生開始スクリプトID
    // モーション同時再生のカウント
    private int playMotionVoiceDataNum = 0;
    /**
     * Working copy of the talk being played, with message lines already expanded;
     * playMotionVoiceDataNum indexes its lines, and it is cleared on cancel, skip or when a new
     * talk starts.
     */
    private MotionTalkInfo mMotion = null;

    // ダイアログ
    private ScriptDialog scenarioDialog = null;

    //ボタンView
    private Button              mSpotBtn       = null;  // 「近くのお店へ」
    // Live2D
    private FrameLayout mLive2DLayout = null;
    private Button              mMenuBtn       = null;  // 「メニュー」
    private Button              mChatBtn       = null;  // 「おしゃべり」
    private Button              mCancelBtn    = null;  // 「キャンセル」
    private Button              mSkipBtn       = null;  // 「スキップ」
    private Button              mOdekakeBtn    = null;  // 「お出かけから帰ってきた」
    private Button              mHukidashiBtn  = null;  // 「ふきだし」
    private Button              mNightBtn      = null;  // 「睡眠モード」
    /**
     * Staying bag button; setUiEnabled enables it only while no scenario UI is active, by passing
     * the inverse of its argument.
     */
    private StayingBagButton    mStayingBagBtn = null;
    private ViewGroup           mOdekakeScreen = null;  // お出かけ画面
    public EventGamePlayView mGameView;     //イベントゲーム画面
    public EventManualView mManualView;
    public ScriptItemMonthlyEvent mMonthlyEvent;

    /**
     * Last recognized utterance, stored by onRecognizerResult and added to the weather log options
     * in onResultRecognizerOoy.
     */
    private String    mRecSentence = "";
    /**
     * Becomes true in onApplicationStarted; until then SCRIPT_SET_ID waits, scriptAnalyze is not
     * called and updateView does not start the startup animation.
     */
    private boolean mInitialize = false;
    /**
     * Last sentence passed to ooyRequestStart, kept so onRestart can reissue a request that
     * onPause cancelled.
     */
    public String mOoyRequestTmp;
    /** このviewを保持するアクティビティ. */
    private VelnotraMegumiMainActivity mActivity = null;
    /** ステータスアイコンを表示するview */
    private StatusIconPopUp mStatusIcon = null;
    /** カーテンの開閉を表示するview */
    private CurtainView mCurtainView = null;
    /** 画面全体をフェードイン/アウトさせるview */
    private FadeView mFadeView = null;
    // 字幕ビュー
    private SubtitleView mSubtitleView = null;
    /**
     * Makes requestApplicationUpdate act once: after the first require_update scenario is queued,
     * later compatibility callbacks do not queue it again.
     */
    private boolean mRequestUpdate = false;

    /**
     * Reused forced-update dialog; showUpdateRequireDialog shows it again only when it is not on
     * screen, so repeated resumes do not stack copies.
     */
    private MainViewDialog mUpdateDialog = null;
    /**
     * Reused inheriting dialog, shown by showInheritingDialog with the same no-duplicate check as
     * the update dialog.
     */
    private InheritingDialogFragment mInheritingDialog = null;

    /**
     * Countdown view whose enabled state setUiEnabled changes only while the view is visible.
     */
    private EventCountDown eventCountDown = null;
    /** イベント期間中のテーマを表示します。 */
    private EventThemePanel eventThemePanel = null;

    //Debug用
    private AlertDialog mDebugListDlg = null;
    /**
     * Lazily built list of every motion talk id for the debug picker; mDebugPlayMotionIndex, -1
     * until a row is picked, indexes into it.
     */
    private ArrayList<String> mDebugItemList = null;
    private int mDebugPlayMotionIndex = -1;
    /**
     * Optional debug label; onRecognizerResult writes the recognized sentence to it only when it
     * is non-null.
     */
    private TextView mDebugTalkText = null;

    public boolean startUpPauseFlag = false;

	/** スタートアップアニメーションをスキップするか */
	private boolean mCancelStartUpAnim = false;
	/**
	 * Starts true, so updateView holds the startup animation until resumeStartUpAnim clears it;
	 * cancelStartUpAnim sets mCancelStartUpAnim instead, which blocks it permanently.
	 */
	private boolean mPauseStartUpAnim = true;

    public ConnectivityActionReceiver.OnConnectivityChangedListener mConnListener
            = new ConnectivityActionReceiver.OnConnectivityChangedListener() {

        @Override
        public void onConnectivityChanged(final boolean isOnline) {

            // UIスレッドで実行させる
            mActivity.runOnUiThread(new Runnable() {
                // The callback may arrive off the UI thread, so the view work is posted with
                // runOnUiThread; the online state is re-read from Common.isNetworkConnected rather
                // than taken from the callback argument, and the spot button is dimmed to 0.4
                // alpha while offline.
                public void run() {

                    // ネットワークの接続状況の確認
                    mData.mbIsOnline = Common.isNetworkConnected(mActivity);

                    // 近くのお店ボタンのアルファ値変更
                    if (mData.mbIsOnline == true) {
                        mSpotBtn.setAlpha(1.0f);

                    } else {
                        mSpotBtn.setAlpha(0.4f);

                    }
                }
            });

        }
    };

    //PDMセットアップ失敗ダイアログ
    private final DialogInterface.OnClickListener mPdmSetupFailedDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Negative finishes the activity; positive asks the activity to restore the save data
            // from the server, passing a reason string.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    mActivity.finish();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mActivity.forceRestoreFromServer("CuzPdmSetupFailed");
                    break;
                default:
                    break;
            }
        }
    };

    //登録済みセッションダイアログ
    private final DialogInterface.OnClickListener mAlreadySessionRegisteredDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Positive leads to the restore confirmation and negative to a second warning before
            // starting fresh; nothing changes until that next dialog is confirmed.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    showIgnoreRegisteredKeyDialog();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    showRestoreByRegisteredKeyDialog();
                    break;
                default:
                    break;
            }
        }
    };

    //登録済みキー無視確認ダイアログ
    private final DialogInterface.OnClickListener mIgnoreRegisteredKeyDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Negative reopens the previous choice with null so the remembered mRegisteredSid is
            // kept; positive starts a completely new session instead of restoring.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    showAlreadySessionRegisteredDialog(null);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mActivity.startCompletelyNewSession("IgnoreRegisteredKey");
                    break;
                default:
                    break;
            }
        }
    };

    //起動アニメーション1段目の終了時に2段目を開始
    Animation.AnimationListener firstListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // Stage two is a property Animator loaded from resources and targeted at second_view;
            // its listener, secondListener, chains to the final startup-screen animation.
            View view = findViewById(R.id.second_view);
            Animator anim = AnimatorInflater.loadAnimator(mActivity, R.animator.startup_attention);
            anim.setTarget(view);
            anim.addListener(secondListener);
            anim.start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    //起動アニメーション2段目の終了時に起動画面のアニメーションを開始
    Animator.AnimatorListener secondListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {}

        @Override
        public void onAnimationEnd(Animator animator) {
            // Final stage: the whole startup screen animates, and StartupAnimationListener then
            // hides it and may start the boot scenario.
            View view = findViewById(R.id.startup_screen);
            Animation startupAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.startup);
            startupAnimation.setAnimationListener(new StartupAnimationListener());
            view.startAnimation(startupAnimation);
        }

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
    };

    /**
     * Inflates the main layout into this view and stores the activity; the character view, buttons
     * and helper views are wired later by setup.
     */
    public VelnotraMegumiMainView(VelnotraMegumiMainActivity context, AttributeSet attrs) {

        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.activity_live2d_main, this);

        // Boot and scenario state start idle with no pending alarm, so a new view never inherits a
        // half-finished scenario.
        playScenarioID = null;
        mAlarmBootID   = -1;
        mInitialize    = false;
        mActivity      = context;
        mAlarmStartStatus = eSTART_STATUS.START_NON;
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;
    }

    public boolean isInitialize() {
        return mInitialize;
    }

    public String getRecSentence() {
        return mRecSentence;
    }

    public void setRecSentence(String recSentence) {
        this.mRecSentence = recSentence;
    }

    /**
     * Must run after construction and before frames: it creates the script manager if needed,
     * creates live2DMgr before setupGUI because setupGUI asks it for the character view, then
     * resets the scenario, which in turn needs the buttons setupGUI has found.
     */
    public void setup(Context context) {

        if(!mScript.isCreated()) {
            mScript.create(context);
        }

        live2DMgr = new LAppLive2DManager();
        //ボタン、GUIのセットアップ
        setupGUI();

        //スクリプトシナリオの初期化
        resetScenario();
    }

    //デストラクタ
    @Override
    public void onDestroy() {
        // Releases the shared script manager and drops this view's references to helpers, buttons
        // and managers; every later use of them would dereference null.
        if (mScript.isCreated()) {
            mScript.delete();
            mScript = null;
        }

        mStatusIcon.deleteStatusIconPopUp();
        mStatusIcon = null;

        mCurtainView.deleteCurtainView();
        mCurtainView = null;

        mFadeView.deleteFadeView();
        mFadeView = null;

        mSubtitleView.deleteSubtitleView();
        mSubtitleView = null;

        mMenuBtn = null;
        mCancelBtn = null;
        mSkipBtn = null;
        mOdekakeBtn = null;
        mHukidashiBtn = null;
        mNightBtn = null;
        mSpotBtn = null;
        mOdekakeScreen = null;
        mSubtitleView = null;

        if(mLive2DLayout != null){
            Common.cleanupView(mLive2DLayout);
        }
        mLive2DLayout = null;

        if(mDebugItemList != null) {
            mDebugItemList.clear();
            mDebugItemList = null;
        }

        mActivity = null;
        mViewModel = null;
        mData = null;
        mCmn = null;
        mOoyClientController = null;
    }

    //状態レジューム(バックグランドから復帰)
    @Override
    public void onResume() {
        //Live2Dの表示を再開
        live2DMgr.onResume();

        // Online state and mEventBeginFlag are refreshed on each resume, so
        // checkEventScenarioStart may offer the event intro again after the user returns.
        mData.mbIsOnline = Common.isNetworkConnected(mActivity);
        mData.mEventBeginFlag= true;

        // ライトバージョンはバナー用フラグを立てる
        if (Common.isFreeEdition == true) {
            // フラグを立てる
            mData.mInductionFlag = true;

            // 起動日数をプラス
            mData.settingParameterInfo().setParam("param_course_days",
                    (int)(mData.getCourseDaysFromFirstBoot() + 1));

        }

        // 設定の取得
        SettingFlagInfo flags = mData.settingFlagInfo();

        //お留守番から帰宅した
        if (flags.getFlag("flag_home_coming")) {
            homeComingMode(true);
        } else {
            homeComingMode(false);
        }
        // A required update shows the blocking dialog on every resume; showUpdateRequireDialog
        // avoids showing a second copy.
        if (mCmn.isAppUpdateRequire() == true){
            showUpdateRequireDialog();
        }
        //今日のパジャマ確認
        flags.setFlag("flag_today_pajama_showed",
                mData.getTodayPajamaShowed());

        //パジャマ待機モード
        if (flags.getFlag("flag_pajama_wait_mode")){
            // While waiting to enter pajama mode, setPajamaWaitModeEndTime is called again on each
            // resume; frameMove ends the wait once isPajamaWaitModeEndTime reports true.
            mData.setPajamaWaitModeEndTime(mActivity);
        }

        //パジャマモードチェック
        if (flags.getFlag("flag_pajama_mode")){

            //パジャマモードの終了時間ではなく かつ パジャマモデルを持っているかを確認
            if ((!mData.isPajamaModeEndTime(mActivity)) && (mData.hasSleepModel())){

                //パジャマ画面へ
                PajamaMode(true);
                // Pajama mode is shown full screen and locked to landscape; the else branch
                // unlocks the orientation, clears pajama mode and also ends night mode.
                setFullScreen(true);
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {

                //通常画面へ
                PajamaMode(false);
                mActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                flags.setFlag("flag_pajama_mode", false);

                //パジャマモードの解除時に、通常のモデルになっていなかったら直す
                if (live2DMgr.getModelID() != mData.modelID()) {
                    // If the displayed model differs from the saved one it is restored;
                    // changeModel also saves the id and updates the sleep model flag.
                    changeModel(mData.modelID());
                }

                //睡眠モードの終わりの時間を入れる
                mData.setNightModeEndTime(mActivity);
                //睡眠モードフラグをオフ
                flags.setFlag("flag_night_mode",false);
            }
        }

        //睡眠モードの終了時間を過ぎたので解除
        if (flags.getFlag("flag_night_mode")&& mData.isNightModeEndTime(mActivity)){

            //睡眠モードを消す
            flags.setFlag("flag_night_mode",false);
            //お留守番はもどす
            flags.setFlag("flag_home_coming",false);
            //睡眠モードボタンを消す
            mNightBtn.setVisibility(GONE);

            //お留守番から帰宅した状態を解除
            homeComingMode(false);
        }

        //アラーム更新をする
        alarmDataUpdate();

        //スクリプト中は画面点灯を維持する
        if (mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON &&
                mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_END) {
            // Keep-screen-on is reapplied only for an unfinished scenario, because onPause clears
            // it.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //ボタン全て無効状態
        setUiEnabled(false);

        //前のデータを保存
        mData.saveBaseData(mActivity);
    }

    //状態ポーズ(バックグランドへ)
    @Override
    public void onPause() {

        // 音声再生停止
        if (mCmn.m_SPVoice != null) {
            // Only the voice player is stopped on pause; the BGM player is not touched here.
            if (mCmn.m_SPVoice.isSoundPlay()) {
                mCmn.m_SPVoice.soundStop(false);
            }
        }

        //Live2Dの表示を停止
        live2DMgr.onPause();

        //live2D用のコールバック解除
        live2DMgr.setTouchEventListener(null);

        //ステータスアイコンを動かさなくする
        mStatusIcon.setIconInvisible();

        //画面点灯を消す
        boolean currentSleepingAvailable = (mActivity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        // The keep-screen-on flag is read back from the window attributes and cleared only when it
        // is set.
        if (currentSleepingAvailable) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //リクエスト中なら中断
        switch( mScriptStatus ) {
            // A pending request is cancelled but mScriptStatus stays SCRIPT_OOY_REQUEST, which is
            // what lets onRestart reissue it from mOoyRequestTmp; every other status needs no
            // action here.
            case SCRIPT_OOY_REQUEST:
                mOoyClientController.cancel(false);
                break;

            case SCRIPT_NON:
            case SCRIPT_SET_ID:
            case SCRIPT_SET:
            case SCRIPT_VOICE_WAIT:
            case SCRIPT_PLAY:
            case SCRIPT_SENTENCE_WAIT:
            case SCRIPT_SENTENCE_PLAY:
            case SCRIPT_SELECT:
            case SCRIPT_MENU_OPEN:
            case SCRIPT_CANGE_MODEL:
            case SCRIPT_PLAY_WAIT:
            case SCRIPT_EVENT_WAIT:
            case SCRIPT_WAIT:
            case SCRIPT_NEXT:
            case SCRIPT_END:
            default:
                break;
        }
    }
    //状態リスタート
    public void onRestart() {

        //中断したリクエストを再開
        switch( mScriptStatus ) {
            // Replays the sentence saved by ooyRequestStart; other states need nothing because the
            // frame loop continues from the status it left.
            case SCRIPT_OOY_REQUEST:
                ooyRequestStart(mOoyRequestTmp);
                break;

            case SCRIPT_NON:
            case SCRIPT_SET_ID:
            case SCRIPT_SET:
            case SCRIPT_VOICE_WAIT:
            case SCRIPT_PLAY:
            case SCRIPT_SENTENCE_WAIT:
            case SCRIPT_SENTENCE_PLAY:
            case SCRIPT_SELECT:
            case SCRIPT_MENU_OPEN:
            case SCRIPT_CANGE_MODEL:
            case SCRIPT_PLAY_WAIT:
            case SCRIPT_EVENT_WAIT:
            case SCRIPT_WAIT:
            case SCRIPT_NEXT:
            case SCRIPT_END:
            default:
                break;
        }
    }

    //サーチキーで近くのお店ボタンを押す
    public void  onPressedSearchKey() { mSpotBtn.performClick(); }

    //Debug ボタンイベント
    View.OnClickListener debugBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Handlers for the debug panels that setupGUI hides; next and back shift
            // mDebugPlayMotionIndex and playDebugMotionList brings it back into range, e.g. next
            // from index 9 of a 10-entry list gives 10, which becomes 0.
            switch( v.getId() ) {

                //Debug デバッグメッセージ選択ボタン
                case R.id.debug_message_select_btn:
                    showDebugListDialog();
                    break;

                //Debug デバッグメッセージバックボタン
                case R.id.debug_message_back:
                    mDebugPlayMotionIndex--;
                    playDebugMotionList(mDebugPlayMotionIndex);
                    break;

                //Debug デバッグメッセージプレイボタン
                case R.id.debug_message_play:
                    playDebugMotionList(mDebugPlayMotionIndex);
                    break;

                //Debug デバッグメッセージネクストボタン
                case R.id.debug_message_next:
                    mDebugPlayMotionIndex++;
                    playDebugMotionList(mDebugPlayMotionIndex);
                    break;

                //Debug Pirotメニュー呼び出し
                case R.id.debug_pirot_btn: {

                            // Before opening the debug menu whatever the voice client is doing is
                            // stopped: recognition is cancelled and recording ended, or speech is
                            // stopped along with lip sync, then the voice session id is reset.
                            SAgentClientState state = mViewModel.getClientManagerState();
                            if (state.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))) {
                                mOoyClientController.cancel(false);
                                mViewModel.stopRecording();
                            } else if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
                                mOoyClientController.stopSpeak();
                                live2DMgr.stopLipSync();
                            }

                            mViewModel.resetVoiceSessionID();

                            if (mCmn.m_SPVoice.isSoundPlay()) {
                                mCmn.m_SPVoice.soundStop(false);
                            }

                            mStatusIcon.endIconAnimation();

                            Intent intent = new Intent(mActivity.getApplication(), PirotMenuActivity.class);
                            mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_DEBUG_MENU);

                    break;
                }

                // Effect test buttons: the first two play effects on the character layer, the
                // third shows an effect fragment in the foreground container.
                case R.id.main_effect_test_up:
                    EffectMovieSurfacePlayer.playLive2DEffect(EffectMovieSurfacePlayer.Kind.Lovely);
                    break;

                case R.id.main_effect_test_down:
                    EffectMovieSurfacePlayer.playLive2DEffect(EffectMovieSurfacePlayer.Kind.ComeDown);
                    break;

                case R.id.main_effect_test_fore:
                    EffectMovieFragment.showAndStart(
                            mActivity,
                            R.id.main_layout_effect_fore,
                            EffectMovieSurfacePlayer.Kind.Lovely,
                            null,
                            Color.BLACK
                            , 1.0f
                    );
                    break;

                //お届けアイテムチェック-お知らせを即時実行
                case R.id.debug_item_delivery_button_immediate:

                    mActivity.checkDeliveryItem(true);

                    break;

                //お届けアイテムチェック-お知らせを時限実行
                case R.id.debug_item_delivery_button_timer:

                    mActivity.checkDeliveryItem(false);

                    break;

                default: break;
            }
        }
    };

    /**
     * Callbacks of the inheriting dialog that updateView shows while model change mode is set.
     */
    InheritingDialogFragment.onClickListener inheritingDialogListener =
            new InheritingDialogFragment.onClickListener() {

                @Override
                public void onProductDownload() {

                    //製品版をダウンロードする
                    Uri uri = Uri.parse(Common.getProductAppUri(mActivity.getApplicationContext()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivityForResult(intent, 2);
                }

                @Override
                public void onCopy() {
                    //引継ぎコードをcopyする
                    String codeStr = mData.getInheritedCode();
                    if (codeStr.isEmpty() == false) {
                        Common.copyToClipboard(mActivity, Common.ClipBoardLabel.INHERITED_CODE, codeStr);
                    }
                }

                @Override
                public void onClose() {

                    //アプリケーションの終了
                    VelnotraMegumiMainActivity.exit();
                }

                @Override
                public void onDebugClear() {
                    //モデル変更モードを解除して保存
                    DataManager data = MyApplication.getDataManager();
                    Context context = mActivity.getApplicationContext();

                    // Clearing and saving this flag stops updateView from showing the inheriting
                    // dialog and lets callStartScript and setUiEnabled behave normally again.
                    data.settingFlagInfo().setFlag("model_change_mode_flag", false);
                    data.saveBaseData(context);

                }
            };

    //live2Dのタッチ時コールバック処理
    LAppLive2DManager.TouchEventListener touchEventListener = new LAppLive2DManager.TouchEventListener(){

        @Override
        public void execute(TouchTypeDefine.TouchType touchType) {

            //スクリプト中は反応無し
            if ((mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_NON) &&
                    (mSInterruptStatus == eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON)) {

                // Touches start a scenario only when neither machine is running, the voice client
                // is STOPPED, outing mode is off and the pajama wait is not active.
                SAgentClientState state = mViewModel.getClientManagerState();


                //Pirot等がなにもしていない状態
                if ((state.isOneOf(EnumSet.of(SAgentClientState.STOPPED))) &&
                        (!mData.mbIsOdekakeMode)) {

                    SettingFlagInfo flags = mData.settingFlagInfo();

                    //パジャマ待機モードでないなら実行
                    if (!flags.getFlag("flag_pajama_wait_mode")) {

                        //パジャマモードなら シナリオは別口で取得
                        if (flags.getFlag("flag_pajama_mode")) {

                            //パジャマモードを加算
                            PajamaMode.TapEventCount();

                            // Pajama mode counts the tap, which SCRIPT_END later checks through
                            // getTapCountFinished, and plays the pajama touch scenario.
                            playScenarioID = PajamaMode.getTouchScript();

                        //レストランモードなら シナリオは別口で取得
                        } else if (flags.getFlag("flag_restaurant_mode")) {

                            // 応答なししゃべりを取得
                            playScenarioID = "event_restaurant_no_answer";

                        } else if (mData.mbIsOnline == true) {
                            // In the normal online case the scenario depends on which part of the
                            // character was touched.
                            playScenarioID = mScript.getTouchScript(touchType);
                        }

                        // スクリプトの開始
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
                    }
                }
            }
        }
    };

    /**
     * Runs when a BGM clip started by a sound_play command finishes; an open choice is closed with
     * the ignore result, so SCRIPT_SELECT then follows the ignore branch.
     */
    MediaPlayer.OnCompletionListener alarmBgmListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            //選択肢表示中ならダイアログを閉じる
           if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SELECT) {

               //ダイアログの選択肢無視を行う
               scenarioDialog.setDialogStatusIgnore();
               scenarioDialog.delete();
           }

            //リリース処理のみ行う
            mCmn.m_SPBgm.soundRelease();
        }
    };

    // 数字キーに応じた位置へのタッチを発生させる
    public void onPressedNumberKey(int keyCode) {
        // Maps keys 1 to 9 to points on the character layout and injects one synthetic touch, e.g.
        // on a 1080 x 1920 layout key 3 touches (1075, 5); most keys send ACTION_DOWN, keys 5 and
        // 8 send ACTION_UP at the centre, and any other key sends ACTION_DOWN at (0, 0).
        int width = mLive2DLayout.getWidth();
        int height = mLive2DLayout.getHeight();

        boolean isTouchModel = false;
        int event = MotionEvent.ACTION_DOWN, pos_x = 0, pos_y = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                pos_x = 500;
                pos_y = 300;
                break;
            case KeyEvent.KEYCODE_2:
                pos_x = width / 2;
                pos_y = 5;
                break;
            case KeyEvent.KEYCODE_3:
                pos_x = width - 5;
                pos_y = 5;
                break;
            case KeyEvent.KEYCODE_4:
                pos_x = 500;
                pos_y = height / 2;
                break;
            case KeyEvent.KEYCODE_5:
                pos_x = width / 2;
                pos_y = height / 2;
                event = MotionEvent.ACTION_UP;
                break;
            case KeyEvent.KEYCODE_6:
                pos_x = width - 5;
                pos_y = height / 2;
                break;
            case KeyEvent.KEYCODE_7:
                pos_x = 500;
                pos_y = height - 300;
                break;
            case KeyEvent.KEYCODE_8:
                pos_x = width / 2;
                pos_y = height / 2;
                event = MotionEvent.ACTION_UP;
                isTouchModel = true;
                break;
            case KeyEvent.KEYCODE_9:
                pos_x = width - 5;
                pos_y = height - 5;
                break;
            default:
                break;
        }
        // Event time is set 100 ms after the down time; key 8 additionally calls
        // procTouchCharacterEvent after the event is dispatched.
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, event, pos_x, pos_y, 0);
        mLive2DLayout.dispatchTouchEvent(ev);

        if (isTouchModel)
            live2DMgr.procTouchCharacterEvent();
    }

    /**
     * Links both directions: the view model gets this view as its driver so its callbacks arrive
     * here; must be called before the first frame.
     */
    public void setViewModel(OoyViewModel viewModel, OoyController controller) {
        mViewModel = viewModel;
        mViewModel.setView(this);
        mOoyClientController = controller;
    }

    void setupGUI() {
        // Inserted at index 0 so the character view lies beneath the layout's other children;
        // FamiresMode and PajamaMode later fetch it with getChildAt(0).
        LAppView view = live2DMgr.createView(mActivity);
        mLive2DLayout = (FrameLayout) findViewById(R.id.live2DLayout);
        mLive2DLayout.addView(view, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Every main button routes to this view's onClick, which dispatches on the view id.
        mMenuBtn = (Button) findViewById(R.id.btn_mainmenu);
        mMenuBtn.setOnClickListener(this);
        mCancelBtn = (Button) findViewById(R.id.scenario_cancel_button);
        mCancelBtn.setOnClickListener(this);
        mSkipBtn = (Button) findViewById(R.id.scenario_skip_button);
        mSkipBtn.setOnClickListener(this);
        mOdekakeBtn = (Button) findViewById(R.id.btn_odekake_mode);
        mOdekakeBtn.setOnClickListener(this);
        mHukidashiBtn = (Button) findViewById(R.id.btn_odekake_hukidashi);
        mHukidashiBtn.setOnClickListener(this);
        mNightBtn = (Button) findViewById(R.id.btn_night_mode);
        mNightBtn.setOnClickListener(this);
        mStayingBagBtn = (StayingBagButton) findViewById(R.id.btn_staying_bag);
        mStayingBagBtn.setOnClickListener(this);

        eventCountDown = (EventCountDown) findViewById(R.id.main_event_count_down_view);
        eventThemePanel = (EventThemePanel) findViewById(R.id.main_event_theme_panel);
        eventThemePanel.setVisibility(View.GONE);

        mSpotBtn = (Button) findViewById(R.id.btn_spot);
        mSpotBtn.setOnClickListener(this);
        mOdekakeScreen = (ViewGroup) findViewById(R.id.odekake_mode_screen);

        // resetUISize runs before the status icon, curtain, fade and subtitle helpers exist, so
        // its null checks skip them on this first call.
        resetUISize();
        mStatusIcon = new StatusIconPopUp(
                (ViewGroup) findViewById(R.id.view_popicon));
        mCurtainView = new CurtainView(
                (LinearLayout) findViewById(R.id.curtain_layout));
        mFadeView = new FadeView(
                (FrameLayout) findViewById(R.id.fade_parent));
        mSubtitleView = new SubtitleView((ScrollView) findViewById(R.id.scroll_view));
        mSubtitleView.setVisibility(View.INVISIBLE);
        // Tapping a link span in a subtitle opens the settings screen.
        mSubtitleView.setSubtitleListener(new SubtitleView.SubtitleListenerInterface() {
            @Override
            public void onSpanClick(String text) {
                // サブタイトル表示設定に変更する
                Intent intent = new Intent(mActivity.getApplication(), SettingMenuActivity.class);
                mActivity.startActivity(intent);
            }
        });
        LinearLayout debugList = (LinearLayout) findViewById(R.id.debug_menu_list);
        LinearLayout debugBtnList = (LinearLayout) findViewById(R.id.debug_btn_list);
        debugList.setVisibility(View.GONE);
        debugBtnList.setVisibility(View.GONE);
        // アラーム起動でなくおでかけモード中ならおでかけ画面を表示する
        SettingFlagInfo flags = mData.settingFlagInfo();
        // The outing screen is shown only for a non-alarm launch with night mode off, outing mode
        // on and the tutorial over, and not after home coming; mbIsOdekakeMode is set even when
        // home coming keeps the screen hidden, and it blocks touches and the spot button.
        if (!flags.getFlag("flag_night_mode") && flags.getFlag("flag_odekake_mode") && mData.isTutorialEnd() && mAlarmBootID == -1) {
            if (mData.settingFlagInfo().getFlag("flag_tutorial_end") &&
                    !mData.settingFlagInfo().getFlag("flag_home_coming")) {
                mOdekakeScreen.setVisibility(View.VISIBLE);
            }
            mData.mbIsOdekakeMode = true;
        }
        //マンスリーイベント中ならアイコン更新
        MonthlyEvent.updateMainViewEventGUI(this, false);

        //起動画面のアニメーションを解除する
        View startupScreen = findViewById(R.id.startup_screen);
        if (startupScreen != null) {
            // A leftover animation is cleared because updateView starts the startup sequence only
            // when the screen and both stage views carry no animation.
            startupScreen.setAnimation(null);
        }
    }

    /**
     * 画面要素のサイズを画面のサイズにあうように修正する
     */
    public void resetUISize() {
        // Base pixel sizes are multiplied by the screen scale; some elements clamp the scale at
        // 1.0 so they never grow past their base size, e.g. at scale 1.5 the menu button stays 650
        // x 128 while the phone view becomes 661 x 966.
        float MAX_RATIO = 1.0f;
        float ratioH = Math.min(mCmn.g_fRotationScreenScaleH, MAX_RATIO);
        float ratioW = Math.min(mCmn.g_fRotationScreenScaleW, MAX_RATIO);

        if (mStatusIcon != null) mStatusIcon.resetSize();
        if (mCurtainView != null) mCurtainView.resetSize();
        if (mSubtitleView != null) mSubtitleView.resetSize();

        ViewGroup.LayoutParams params = findViewById(R.id.phone).getLayoutParams();
        params.height = (int) (644 * mCmn.g_fRotationScreenScaleH);
        params.width = (int) (441 * mCmn.g_fRotationScreenScaleW);
        findViewById(R.id.phone).setLayoutParams(params);
        params = findViewById(R.id.reminder).getLayoutParams();
        params.height = (int) (608 * mCmn.g_fRotationScreenScaleH);
        params.width = (int) (383 * mCmn.g_fRotationScreenScaleW);
        findViewById(R.id.reminder).setLayoutParams(params);

        params = mMenuBtn.getLayoutParams();
        params.height = (int) (128 * ratioH);
        params.width = (int) (650 * ratioW);
        mMenuBtn.setLayoutParams(params);

        Button spotBtn = (Button) findViewById(R.id.btn_spot);

        params = spotBtn.getLayoutParams();
        params.height = (int) (165 * ratioH);
        params.width = (int) (650 * ratioW);
        spotBtn.setLayoutParams(params);

        params = mOdekakeBtn.getLayoutParams();
        params.height = (int) (70 * mCmn.g_fRotationScreenScaleH);
        params.width = (int) (232 * mCmn.g_fRotationScreenScaleW);
        mOdekakeBtn.setLayoutParams(params);

        params = mNightBtn.getLayoutParams();
        params.height = (int) (200 * ratioH);
        params.width = (int) (200 * ratioW);
        mNightBtn.setLayoutParams(params);

        params = mStayingBagBtn.getLayoutParams();
        params.height = (int) (200 * ratioH);
        params.width = (int) (200 * ratioW);
        mStayingBagBtn.setLayoutParams(params);

        //マンスリーイベントのミュートボタン　ステイングバッグボタンと同じサイズ
        params = findViewById(R.id.main_event_mute).getLayoutParams();
        params.height = (int) (200 * ratioH);
        params.width = (int) (200 * ratioW);
        findViewById(R.id.main_event_mute).setLayoutParams(params);

        ImageView imageAlarm = (ImageView) findViewById(R.id.img_alarm_time);

        params = imageAlarm.getLayoutParams();
        params.height = (int) (70 * mCmn.g_fRotationScreenScaleH);
        params.width = (int) (232 * mCmn.g_fRotationScreenScaleW);
        imageAlarm.setLayoutParams(params);

        TextView textAlarm = (TextView) findViewById(R.id.text_alarm_time);
        TextView textAm = (TextView) findViewById(R.id.text_alarm_am);
        TextView textPm = (TextView) findViewById(R.id.text_alarm_pm);
        // Text sizes are raw pixels scaled by the width factor only, without the 1.0 clamp.
        textAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * mCmn.g_fRotationScreenScaleW);
        textAm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mCmn.g_fRotationScreenScaleW);
        textPm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mCmn.g_fRotationScreenScaleW);
        // The negative top padding lifts the time text by 2 scaled pixels, and the right padding
        // is 25 scaled pixels.
        textAlarm.setPadding(0, (int) (-2 * mCmn.g_fRotationScreenScaleW), (int) (25 * mCmn.g_fRotationScreenScaleW), 0);
    }

    /**
     * Applies the clamped scaling of resetUISize to given base sizes; the passed params object is
     * changed in place and returned, e.g. 200 x 200 at scale 0.75 becomes 150 x 150.
     */
    public ViewGroup.LayoutParams resizeMainViewUiParams(ViewGroup.LayoutParams params, int width, int height) {
        float MAX_RATIO = 1.0f;
        float ratioH = Math.min(mCmn.g_fRotationScreenScaleH, MAX_RATIO);
        float ratioW = Math.min(mCmn.g_fRotationScreenScaleW, MAX_RATIO);

        params.width = (int) (width * ratioW);
        params.height = (int) (height * ratioH);
        return params;
    }

    /**
     * true means a scenario or interrupt is active: menu, spot and outing buttons are disabled and
     * dimmed while cancel and skip appear; false restores the idle layout. Later blocks apply
     * overrides in order (pajama, restaurant, cancel lock, forced update or model change), each
     * able to hide or disable what earlier code showed, so the last matching rule wins. frameMove
     * calls this every frame a machine runs.
     */
    private void setUiEnabled(boolean enable) {
        findViewById(R.id.debug_menu_list).setVisibility(View.GONE);
        mOdekakeBtn.setFocusable(false);
        // The body runs only once setupGUI has found mSpotBtn.
        if (mSpotBtn != null) {
            mMenuBtn.setVisibility(View.VISIBLE);
            mSpotBtn.setVisibility(View.VISIBLE);
            // With outing mode on, the outing button is opaque but disabled because tapping it can
            // only turn the mode on; otherwise it is dimmed but clickable.
            if (mData.settingFlagInfo().getFlag("flag_odekake_mode")) {
                mOdekakeBtn.setVisibility(View.VISIBLE);
                mOdekakeBtn.setAlpha(1.0f);
                mOdekakeBtn.setEnabled(false);
            } else {
                mOdekakeBtn.setVisibility(View.VISIBLE);
                mOdekakeBtn.setAlpha(0.4f);
                mOdekakeBtn.setEnabled(true);
                mOdekakeScreen.setVisibility(View.GONE);
            }
            // 帰宅済みならスポットボタンとおでかけ画面を隠す
            if (mData.settingFlagInfo().getFlag("flag_home_coming")) {
                mSpotBtn.setVisibility(View.INVISIBLE);
                mOdekakeScreen.setVisibility((View.GONE));
            }
            if (mData.settingFlagInfo().getFlag("flag_night_mode")) {
                mNightBtn.setVisibility(View.VISIBLE);
                mNightBtn.setAlpha(1.0f);
                mNightBtn.setEnabled(true);
            } else {
                mNightBtn.setVisibility(View.GONE);
                mNightBtn.setEnabled(false);
            }
            if (enable) {
                mMenuBtn.setEnabled(false);
                mSpotBtn.setEnabled(false);
                mOdekakeBtn.setEnabled(false);
                mMenuBtn.setAlpha(0.4f);
                mSpotBtn.setAlpha(0.4f);

                mCancelBtn.setVisibility(View.VISIBLE);
                mSkipBtn.setVisibility(View.VISIBLE);

                // The countdown is changed only while visible, so a hidden countdown keeps its
                // last enabled state.
                if (eventCountDown.getVisibility() == VISIBLE) eventCountDown.setEnabled(false);

                // During the tutorial cancel and skip are shown but disabled, so the tutorial
                // scenario cannot be left early.
                if (!mData.isTutorialEnd()) {
                    mCancelBtn.setAlpha(0.4f);
                    mSkipBtn.setAlpha(0.4f);
                    mCancelBtn.setEnabled(false);
                    mSkipBtn.setEnabled(false);
                } else {
                    mCancelBtn.setAlpha(1.0f);
                    mSkipBtn.setAlpha(1.0f);
                    mCancelBtn.setEnabled(true);
                    mSkipBtn.setEnabled(true);

                    // Focus moves to cancel only when neither button already has it, so key
                    // navigation between the two is not reset by the per-frame calls.
                    if (!mCancelBtn.isFocused() && !mSkipBtn.isFocused()) {
                        mCancelBtn.requestFocus();
                    }
                }

            } else {
                mCancelBtn.setEnabled(true);
                mSkipBtn.setEnabled(true);
                mMenuBtn.setEnabled(true);
                mSpotBtn.setEnabled(true);
                mMenuBtn.setAlpha(1.0f);
                // The spot button is brightened only when online; offline it keeps the 0.4 alpha
                // from mConnListener or the running-scenario state.
                if (mData.mbIsOnline) {
                    mSpotBtn.setAlpha(1.0f);
                }

                mCancelBtn.setVisibility(View.GONE);
                mSkipBtn.setVisibility(View.GONE);

                mSpotBtn.requestFocus();

                if (eventCountDown.getVisibility() == VISIBLE) eventCountDown.setEnabled(true);
            }

            mStayingBagBtn.setEnabled(!enable);

            // Pajama mode hides the menu, spot, outing and staying bag buttons, leaves cancel and
            // skip gone, and hides both parts of the monthly event UI.
            if (mData.settingFlagInfo().getFlag("flag_pajama_mode")) {
                mMenuBtn.setVisibility(View.INVISIBLE);
                mSpotBtn.setVisibility(View.INVISIBLE);
                mOdekakeBtn.setEnabled(false);
                mCancelBtn.setVisibility(View.VISIBLE);
                mSkipBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.GONE);
                mSkipBtn.setVisibility(View.GONE);
                mOdekakeBtn.setVisibility(View.GONE);
                mStayingBagBtn.setVisibility(View.GONE);
                //パジャマモード時はマンスリーイベント用のUIを非表示にする
                MonthlyEvent.changeEventGUIState(this, 1, false);
                MonthlyEvent.changeEventGUIState(this, 2, false);
            } else {
                //マンスリーイベント用のUI表示を更新
                MonthlyEvent.updateMainViewEventGUI(this, !enable);

                mOdekakeBtn.setVisibility(View.VISIBLE);
                mStayingBagBtn.setVisibility(View.VISIBLE);
            }

            if (mData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
                mMenuBtn.setVisibility(View.INVISIBLE);
                mSpotBtn.setVisibility(View.INVISIBLE);
                mOdekakeBtn.setEnabled(false);
                mCancelBtn.setVisibility(View.GONE);
                mSkipBtn.setVisibility(View.GONE);

            }
            // A scenario can lock cancel with the cancel_disabled command; SCRIPT_END clears
            // mCancelDisabled again.
            if (mData.mCancelDisabled) {
                mCancelBtn.setAlpha(0.4f);
                mCancelBtn.setEnabled(false);
            }
            // A required update or model change mode disables and dims every main control and
            // hides the outing screen, night and staying bag buttons, overriding all earlier
            // settings.
            if (mCmn.isAppUpdateRequire()
                    || mData.settingFlagInfo().getFlag("model_change_mode_flag")) {
                mSkipBtn.setAlpha(0.4f);
                mCancelBtn.setAlpha(0.4f);
                mMenuBtn.setAlpha(0.4f);
                mSpotBtn.setAlpha(0.4f);
                mOdekakeBtn.setAlpha(0.4f);
                mSkipBtn.setEnabled(false);
                mCancelBtn.setEnabled(false);
                mMenuBtn.setEnabled(false);
                mSpotBtn.setEnabled(false);
                mOdekakeBtn.setEnabled(false);
                mOdekakeScreen.setVisibility(View.GONE);
                mNightBtn.setVisibility(View.GONE);
                mNightBtn.setEnabled(false);
                mStayingBagBtn.setVisibility(View.GONE);
                mStayingBagBtn.setEnabled(false);
            }
        }
    }

    /**
     * 起動時に再生するシナリオの設定
     */
    private void callStartScript() {
        // Chooses the boot scenario in priority order: nothing under a forced update or model
        // change mode; pre_boot_fast before the tutorial ends, else pre_boot_00 for a plain
        // launch; cleared by pajama, pajama wait or home coming; replaced by the alarm scenario
        // from alarmScriptSet when one applies; then the MoodMeter home-coming scenario as
        // fallback; and in the free edition, from course day 7 with nothing else chosen, the
        // induction scenario.
        String setNo = "";
        if (mCmn.isAppUpdateRequire()
                || mData.settingFlagInfo().getFlag("model_change_mode_flag"))
            return;
        if (!mData.isTutorialEnd()) {
            if (mData.isTutorialEnd()) {
                showSaveDataSetupErrorDialog();
                AnalyticsUtil.sendScreenToAnalytics("SetupErrorDialog");
                return;
            } else {
                setNo = "pre_boot_fast";
            }
        } else if (mAlarmStartStatus == eSTART_STATUS.START_NON) {
            setNo = "pre_boot_00";
        }
        if (mData.settingFlagInfo().getFlag("flag_pajama_wait_mode")
                || mData.settingFlagInfo().getFlag("flag_pajama_mode") || mData.settingFlagInfo().getFlag("flag_home_coming")) {
            setNo = "";
        }
        // alarmScriptSet also switches between phone and normal display, so it runs even when
        // setNo is already chosen.
        String voiceNo = alarmScriptSet();
        if (voiceNo != null) {
            setNo = voiceNo;
            mAlarmStartStatus = eSTART_STATUS.START_NON;
        }
        if (setNo.isEmpty()) {
            setNo = MoodMeter.getHomeComingScenarioId();
        }
        int courseDay = mData.settingParameterInfo().getParam("param_course_days");
        // Example: free edition, course day 8, no other scenario and today's induction pending
        // gives getInductionScenarioId(8), which may also switch on model change mode; an empty
        // result plays nothing.
        if (Common.isFreeEdition && setNo.isEmpty() && courseDay >= 7 && mData.isTodayInduction()) {
            mData.mInductionFlag = false;
            setNo = getInductionScenarioId(courseDay);
        }
        if (!setNo.isEmpty())
            setPlayScenarioID(setNo);
        // Reset unconditionally so the next call starts from a plain launch.
        mAlarmStartStatus = eSTART_STATUS.START_NON;
    }

    /**
     * インテントからアラーム起動の種類を設定する
     *
     * @param intent
     */
    public void setAlarmBootStatus(Intent intent) {
        // Only an intent carrying the boot_alarm extra counts as an alarm boot: the alarm id and
        // boot kind are recorded and the normal scene is forced by clearing the outing screen,
        // restaurant, pajama and pajama wait states and unlocking the orientation. Any other
        // non-null intent marks the launch as non-alarm with id -1; a null intent changes nothing.
        if (intent != null) {
            if (intent.hasExtra(mActivity.getString(R.string.boot_alarm))) {
                // Clearing mbAlarmFlag stops frameMove from handling the same alarm again through
                // appRunningBootAlarm.
                mCmn.mbAlarmFlag = false;
                mAlarmBootID = intent.getIntExtra(mActivity.getString(R.string.alarm_dto), -1);
                String bootStatus = intent
                        .getStringExtra(mActivity.getString(R.string.start_boot_type));
                // The boot type is compared with string resources; a value matching none of them
                // leaves mAlarmStartStatus unchanged.
                if (bootStatus.equals(mActivity.getString(R.string.start_alarm_boot))) {
                    mAlarmStartStatus = eSTART_STATUS.START_ALARM;
                } else if (bootStatus.equals(mActivity.getString(R.string.start_snooze_boot))) {
                    mAlarmStartStatus = eSTART_STATUS.START_SNOOZE;
                } else if (bootStatus.equals(mActivity.getString(R.string.start_notice_boot))) {
                    mAlarmStartStatus = eSTART_STATUS.START_NOTICE;
                } else if (bootStatus.equals(mActivity.getString(R.string.start_going_out_boot))) {
                    mAlarmStartStatus = eSTART_STATUS.START_GOING_OUT;
                } else if (bootStatus.equals(mActivity.getString(R.string.start_night_alarm_boot))) {
                    mAlarmStartStatus = eSTART_STATUS.START_NIGHT_ALARM;
                }
                mOdekakeScreen.setVisibility(View.GONE);
                mData.settingFlagInfo().setFlag("flag_restaurant_mode", false);
                mData.settingFlagInfo().setFlag("flag_pajama_mode", false);
                mData.settingFlagInfo().setFlag("flag_pajama_wait_mode", false);
                FamiresMode(false);
                PajamaMode(false);
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // 表示中のモデルが設定と異なれば設定のモデルに戻す
                if (live2DMgr.getModelID() != mData.modelID()) {
                    // changeModelNonSave swaps the shown model without storing it, since the saved
                    // id is already the target.
                    changeModelNonSave(mData.modelID());
                }
            } else {
                mAlarmBootID = -1;
            }
        }
    }

    /**
     * 通知からの起動状態
     * <p/>
     * アプリ起動している場合
     */
    private void appRunningBootAlarm() {
        // Handles an alarm arriving while the app is open. It is dropped, with the flag cleared,
        // while a locking state holds. A running scenario is cancelled first and the flag left
        // set, so a later frame retries; otherwise the stored intent is applied once and then
        // discarded.
        SettingFlagInfo flag = mData.settingFlagInfo();
        if (mCmn.isAppUpdateRequire() || !mData.isTutorialEnd()
                || flag.getFlag("model_change_mode_flag")
                || flag.getFlag("flag_restaurant_mode") ||
                mData.mCancelDisabled) {
            MyApplication.getCommon().mbAlarmFlag = false;
            return;
        }
        if (mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON) {
            allCancelScenario();
        } else {
            mCmn.mbAlarmFlag = false;
            Intent intent = MyApplication.getCommon().mAlarmIntent;
            if (intent != null) {
                if (intent.hasExtra(mActivity.getString(R.string.boot_alarm))) {
                    // ロック画面上での表示・画面点灯・キーガード解除・画面常時点灯
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    setAlarmBootStatus(intent);
                    String bootScenarioID = alarmScriptSet();
                    if (bootScenarioID != null) {
                        setPlayScenarioID(bootScenarioID);
                    }
                }
            }
            // The stored intent is consumed whether or not it carried the alarm extra.
            mCmn.mAlarmIntent = null;
        }
    }

	/**
	 * Routes the shared player and the activity's volume keys to the given stream, and tells the
	 * voice controller to play synthesized audio as media for STREAM_MUSIC and as alarm for any
	 * other stream.
	 */
	private void setStreamType(int streamType) {
		this.mCmn.setStreamType(streamType);
		this.mActivity.setVolumeControlStream(streamType);
		if(mOoyClientController != null) {
			if(streamType == AudioManager.STREAM_MUSIC) {
				mOoyClientController.setStreamTypeforPlayWav(TTSStreamType.MEDIA);
			} else {
				mOoyClientController.setStreamTypeforPlayWav(TTSStreamType.ALARM);
			}
		}
	}

	/**
	 * Plays a sound asset through the shared voice player at 0.5 volume; the result is false only
	 * for a null name and does not say whether playback began.
	 */
	private boolean playVoice(String voiceName) {
		if (voiceName == null) return false;
		this.mCmn.m_SPVoice.soundPlay(mActivity.getApplicationContext(), voiceName, 0.5f);
		return true;
	}

	/**
	 * Starts the motion of a sentence item; SCRIPT_SENTENCE_WAIT calls it once speech begins, so
	 * motion and voice start together. With an expression the expression overload of
	 * startMotionRepeat is used.
	 */
	private boolean playSentenceMotion(ScriptItemInfo.ScriptItem item) {
		if (item == null) return false;
		ScriptItemSentence sentence = item.getItemSentence();
		EventActionInfo mtn = this.mScript.getMTMotion(sentence.motionID());

		if (sentence.isExpression()) {
			this.live2DMgr.startMotionRepeat(mtn.motionIntro(), mtn.motionRepeat(), sentence.expression(), "");
		} else {
			this.live2DMgr.startMotionRepeat(mtn.motionIntro(), mtn.motionRepeat(), "");
		}
		return true;
	}

	/**
	 * Starts the motion of talk data, falling back to the motion named 通常 when the id has no
	 * motion entry.
	 */
	private void playMotionOnly(MotionTalkInfo motion) {
		if(motion == null) return;

		EventActionInfo mtn = this.mScript.getMTMotion(motion.motionID());
		if(mtn == null) mtn = this.mScript.getMTMotion("通常");

		if (motion.isExpression()) {
			this.live2DMgr.startMotionRepeat(mtn.motionIntro(), mtn.motionRepeat(), motion.expression(), "");
		} else {
			this.live2DMgr.startMotionRepeat(mtn.motionIntro(), mtn.motionRepeat(), "");
		}
	}

	/**
	 * Plays line number of info and reports whether such a line existed; an index at or past
	 * playDataMax returns false, which callers treat as the end of the talk. Lines ending .wav or
	 * .ogg play as files from sounds/, any other line is wrapped in prosody markup and
	 * synthesized.
	 */
	private boolean isPlayScriptMotionVoice(MotionTalkInfo info, int number) {
		if (info == null) return false;
		String playData = (number < info.playDataMax() ? info.playData(number) : null);
		if (playData != null) {
			// 音声ファイル再生
			if (playData.endsWith(".wav") || playData.endsWith(".ogg")) {
				playVoice("sounds/" + playData);
			} else {
				// Markup nests from inside out: break, volume, pitch, range; pajama mode uses an
				// X_LOW range and speed 0.8, other modes X_HIGH and 1.0.
				playData = Analyze.putBreak(playData, 0);
				playData = Analyze.encloseWithProsodyVolume(playData, Analyze.Prosody.X_HIGH);
				if (this.mData.settingFlagInfo().getFlag("flag_pajama_mode") == true) {
					playData = Analyze.encloseWithProsodyPitch(playData, Analyze.Prosody.MEDIUM);
					playData = Analyze.encloseWithProsodyRange(playData, Analyze.Prosody.X_LOW);
					mOoyClientController.setSpeedTTS(0.8f);
				} else {
					playData = Analyze.encloseWithProsodyPitch(playData, Analyze.Prosody.MEDIUM);
					playData = Analyze.encloseWithProsodyRange(playData, Analyze.Prosody.X_HIGH);
					mOoyClientController.setSpeedTTS(1.0f);
				}
				// Text made only of half-width characters goes to the phonetic speak call,
				// everything else to the normal one.
				if (this.mCmn.isHankakuOnly(playData)) {
					this.mOoyClientController.startSpeakPhonetic(playData);
				} else {
					this.mOoyClientController.startSpeak(playData);
				}
			}
			return true;
		}
		return false;
	}

	private boolean playScriptMotionStart(@Nullable MotionTalkInfo motionTalk) {
		if (motionTalk == null) return false;
		if (this.mMotion != null) {
			this.mMotion.clear();
			this.mMotion = null;
		}

		this.mMotion = new MotionTalkInfo(motionTalk.id(), motionTalk.motionID(), motionTalk.expression());

		for (int i = 0; i < motionTalk.playDataMax(); i++) {
			String messageTemp = motionTalk.playData(i);
			if (messageTemp.endsWith(".wav") == false && messageTemp.endsWith(".ogg") == false) {
				// 起動時間判定
				if (messageTemp.contains("@lapsed_days") && !DataManager.checkIsValidTime(mData.bootInfo().fastBoot().getTimeInMillis())) {
					DbgLog.e("The specified motion is null.");
					return false;
				}
				String message = Analyze.scenarioMessageAnalyze(this.getContext(), messageTemp);
				this.mMotion.addPlayData(message);
			} else this.mMotion.addPlayData(messageTemp);
		}
		// The line cursor restarts at 0; SCRIPT_PLAY and INTERRUPT_ERROR_VOICE_PLAY increment it
		// after each finished line.
		this.playMotionVoiceDataNum = 0;
		// 字幕表示判定
		if (this.mData.getSubtitleSetting() != -1) {
			SubtitleTextInfo subtitle = this.mData.subtitleTextList().getSubtitleTextInfo(motionTalk.id());
			if (subtitle != null) {
				String str = (this.mData.getSubtitleSetting() == 0 ? subtitle.subtitleJp() : subtitle.subtitleEn());
				str = Analyze.scenarioSubtitleAnalyze(this.getContext(), this.mData.getSubtitleSetting(), str);
				mSubtitleView.setLanguage(this.mData.getSubtitleSetting());
				mSubtitleView.setText(str);
			}
		}
		return this.isPlayScriptMotionVoice(this.mMotion, this.playMotionVoiceDataNum);
	}

	/**
	 * The expanded sentence is handed to the controller with putSentence rather than spoken
	 * directly; the subtitle is set now, and SCRIPT_SENTENCE_WAIT waits for the client to report
	 * SPEAKING.
	 */
	private boolean playScriptSentence(String sentence) {
		String str = Analyze.scenarioMessageAnalyze(this.mActivity, sentence);
		mOoyClientController.putSentence(str);
		mSubtitleView.setLanguage(this.mData.getSubtitleSetting());
		mSubtitleView.setText(str);
		return true;
	}

	/**
	 * Per-frame entry point. The interrupt machine takes priority: while mSInterruptStatus is not
	 * INTERRUPT_NON the scenario machine is frozen with its status untouched, until the interrupt
	 * reaches INTERRUPT_END and returns to NON. setUiEnabled then receives whether the machine
	 * just stepped is still busy.
	 */
	@Override public void frameMove() {
		updateView();

		if (mViewModel.isInitialize() == true) {
			//割り込み処理
			if (this.mSInterruptStatus == eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON) {
				//シナリオ割り込み無し時実行
				if (mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON) {
					scenarioMainLoop();
					setUiEnabled(this.mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON);
				}
			} else {
				//シナリオエラー割り込み時実行
				presenErrorMainLoop();
				setUiEnabled(this.mSInterruptStatus != eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON);
			}
			//リップシンク同期
			if (this.mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_NON
					&& this.mSInterruptStatus == eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON) {
				// Outside scenarios lip sync follows free conversation: while SPEAKING with a
				// session other than the lip-synced one, lip sync switches to it; when not
				// speaking and the ids differ, it stops.
				if ((mViewModel.getVoiceSessionID() != live2DMgr.getLipSyncSessionID()) && (mViewModel.getClientManagerState() == SAgentClientState.SPEAKING)) {
					live2DMgr.setLipSync(mViewModel.getVoiceSessionID());
				} else if ((mViewModel.getVoiceSessionID() != live2DMgr.getLipSyncSessionID()) && (mViewModel.getClientManagerState() != SAgentClientState.SPEAKING)) {
					live2DMgr.stopLipSync();
				}
			}

			// パジャマ待機モード終了
			if (mData.settingFlagInfo().getFlag("flag_pajama_wait_mode") && mData.isPajamaWaitModeEndTime(mActivity)) {
				// The pajama wait ends when its time is reached; the flag is saved at once rather
				// than through mbSaveFlag, and pajamas_mode starts only if PajamaMode.isStart()
				// reports true.
				mData.settingFlagInfo().setFlag("flag_pajama_wait_mode", false);
				mData.saveBaseData(mActivity);

				// パジャマモード開始時は開始シナリオを再生
				if (PajamaMode.isStart() == true) {
					setPlayScenarioID("pajamas_mode");

					PajamaMode.start();
				}
			}

			// アラーム判定
			if(mCmn.mbAlarmFlag){
				// appRunningBootAlarm clears mbAlarmFlag when it handles or rejects the alarm, but
				// leaves it set when it first has to cancel a running scenario.
				mData.mbIsOdekakeMode = false;
				appRunningBootAlarm();
			}

			// データ保存
			if (mbSaveFlag) {
				mData.saveBaseData(mActivity.getApplicationContext());
				mbSaveFlag = false;
			}
		}
	}

	//アラーム時刻UI表示
	public void setAlarmUI() {
		// Shows the alarm time in 12-hour form with AM or PM, or --:-- with both labels hidden
		// when alarms are off; e.g. hour parameter 13 goes through changeHourDayToAMPM and the
		// time_hh_mm format and shows PM because 13 is not below 12.
		TextView textAlarm = (TextView)findViewById(R.id.text_alarm_time);
		TextView textAm = (TextView)findViewById(R.id.text_alarm_am);
		TextView textPm = (TextView)findViewById(R.id.text_alarm_pm);

		String alarmTime = "--:--";
		if (mData.settingFlagInfo().getFlag("flag_alarm_setting")) {
			int hour = Analyze.changeHourDayToAMPM(mData.settingParameterInfo().getParam("param_alarm_time_hour"));
			alarmTime = String.format(mActivity.getString(R.string.time_hh_mm), hour, mData.settingParameterInfo().getParam("param_alarm_time_minute"));
			if (mData.settingParameterInfo().getParam("param_alarm_time_hour") < 12) {
				textAm.setVisibility(VISIBLE);
				textPm.setVisibility(INVISIBLE);
			} else {
				textAm.setVisibility(INVISIBLE);
				textPm.setVisibility(VISIBLE);
			}
		} else {
			// アラーム設定OFF時
			textAm.setVisibility(INVISIBLE);
			textPm.setVisibility(INVISIBLE);
		}
		textAlarm.setText(alarmTime);
	}

	// 準備が整ったら引き継ぎダイアログ表示またはスタートアップアニメーション開始
	private void updateView() {
		View startupScreen = findViewById(R.id.startup_screen);
		View firstView = startupScreen != null ? startupScreen.findViewById(R.id.first_view) : null;
		View secondView = startupScreen != null ? startupScreen.findViewById(R.id.second_view) : null;
		// Runs every frame but acts only when the startup screen exists with no animation on it or
		// its two stage views, the model is loaded, the application has started and the update
		// check is done. Model change mode shows the inheriting dialog instead, and that method
		// avoids a second copy. Otherwise the animation starts only when the activity reports the
		// data as not broken (null meaning not yet known), it was not cancelled and
		// resumeStartUpAnim has been called.
		if (startupScreen != null && startupScreen.getAnimation() == null && firstView.getAnimation() == null
				&& secondView.getAnimation() == null && live2DMgr != null && live2DMgr.isModelInitialized()
				&& isInitialize() && mCmn.isUpdateCheck()) {
			if (mData.settingFlagInfo().getFlag("model_change_mode_flag")) {
				showInheritingDialog();
			} else {
				Boolean broken = mActivity.isDataMightBroken();
				if (broken != null && !broken && !mCancelStartUpAnim && !mPauseStartUpAnim) {
					startUpAnimationStart(startupScreen);
				}
			}
		}
	}

	public void showPdmSetupFailedDialog()
	{
		// Non-cancellable error dialog whose two buttons go to mPdmSetupFailedDialogClickListener:
		// restore from the server or exit.
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage("大変申し訳ございません。セーブデータの読み込みに失敗しました。\nサーバからデータを復旧するか、アプリを起動しなおして下さい。");
		fragment.setPositiveButton("サーバから復旧する", mPdmSetupFailedDialogClickListener);
		fragment.setNegativeButton(R.string.message_exit, mPdmSetupFailedDialogClickListener);
		fragment.show(mActivity.getFragmentManager(), "PdmSetupFailedDialog");
	}

	public void showPdmSetupFailedAndCannotRecoverDialog()
	{
		// Variant without a recovery choice; its close button has no listener and only dismisses.
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage(R.string.setup_error_restart);
		fragment.setPositiveButton(R.string.message_close, null);
		fragment.show(mActivity.getFragmentManager(), "PdmSetupFailedAndCannotRecoverDialog");
	}

	public void showSaveDataSetupErrorDialog()
	{
		// Non-cancellable, and the only button finishes the activity.
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage(R.string.setup_error_restart);
		fragment.setPositiveButton(R.string.message_exit, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
			}
		});
		fragment.show(mActivity.getFragmentManager(), "showSaveDataSetupErrorDialog");
	}

	public void showAlreadySessionRegisteredDialog(String sid)
	{
		// A null sid reopens the dialog while keeping the id stored earlier; the ignore dialog's
		// back button depends on this.
		if (sid != null) {
			mRegisteredSid = sid;
		}

		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage("セーブデータの読み込みに失敗しました。\nサーバーからデータを復旧しますか？");
		fragment.setPositiveButton("データを復旧する", mAlreadySessionRegisteredDialogClickListener);
		fragment.setNegativeButton("新しく始める", mAlreadySessionRegisteredDialogClickListener);
		fragment.show(mActivity.getFragmentManager(), "AlreadySessionRegisteredDialog");
	}

	public void showRestoreByRegisteredKeyDialog()
	{
		// Confirming stores the remembered session id before the restore begins, so the restore
		// works on that session.
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage("サーバーからデータを復旧します。\nアイテム、イベント進行、ご機嫌度は復旧されますが\n名前、アラームなどの設定、スタンプは復旧されません。");
		fragment.setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				mData.setSessionId(mActivity, mRegisteredSid);
				mActivity.forceRestoreFromServer("ByRegisteredKey");
			}
		});
		fragment.show(mActivity.getFragmentManager(), "RestoreByRegisteredKeyDialog");
	}

	public void showIgnoreRegisteredKeyDialog()
	{
		// Last warning before a new session; both buttons go to
		// mIgnoreRegisteredKeyDialogClickListener.
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage("新しくデータを作成すると、データが初期化されます。\nまた、一度初期化すると復旧ができなくなります。\n本当に新しくデータを作成しますか？");
		fragment.setPositiveButton(R.string.message_positive, mIgnoreRegisteredKeyDialogClickListener);
		fragment.setNegativeButton(R.string.message_negative, mIgnoreRegisteredKeyDialogClickListener);
		fragment.show(mActivity.getFragmentManager(), "IgnoreRegisteredKeyDialog");
	}

	/**
	 * Nothing in this class clears mCancelStartUpAnim again, so the startup animation stays
	 * blocked for this view.
	 */
	public void cancelStartUpAnim() {
		mCancelStartUpAnim = true;
	}

	/**
	 * Lifts the hold that mPauseStartUpAnim places on the startup animation; updateView starts it
	 * on a later frame once its other conditions hold.
	 */
	public void resumeStartUpAnim() {
		mPauseStartUpAnim = false;
	}

	/** スタートアップアニメーションを開始する */
	public void startUpAnimationStart(View startUpScreen) {
		// Only the first stage starts here; firstListener and secondListener chain the rest,
		// ending in StartupAnimationListener.
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.startup_first);
		anim.setAnimationListener(firstListener);
		View firstView = startUpScreen.findViewById(R.id.first_view);
		firstView.startAnimation(anim);
	}

    /**
     * 現在のスクリプトアイテムを解析して実行
     */
    private void scriptAnalyze() {
        //スクリプトと再生コントロールクラスから現在まで進んでいるスクリプトを取得
        ScriptItemInfo.ScriptItem data =  mScript.getPlayScriptData();
        // Called from scenarioMainLoop for the current item. Each branch leaves the status that
        // tells the loop what to do next: SCRIPT_NEXT to advance, a wait status while voice,
        // dialog, timer, menu or request runs, SCRIPT_SET_ID to load another scenario, or
        // SCRIPT_END. No current item at all cancels everything.
        if (data == null) {                             //データが無い場合
            allCancelScenario();
            return;
        }

        //スクリプトアイテムのタイプ別処理
        switch(data.getItemType()) {
        	case SITYPE_MOTION:
                // While BGM plays the status stays SCRIPT_SET, so the same motion item is analysed
                // again each frame until the music ends.
                if (!mCmn.m_SPBgm.isSoundPlay()) {
                    //モーションスクリプトアイテム取得
                    ScriptItemMotion script = data.getItemMotion();
                    //会話データの取得
                    MotionTalkInfo motion = mData.motionTalkList().getMotionTalkInfo(script.listID());
                    // A missing talk entry skips the item instead of stopping the scenario.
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
                // SITYPE_MOTION_R picks one id at random from a comma list split with limit -1,
                // which keeps trailing empty entries; a talk that cannot start makes the item skip
                // with SCRIPT_NEXT.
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
                    // Locale setting 0 selects the Japanese sentence, any other value the English
                    // one.
                    playScriptSentence(script.sentence_jp());
                } else {
                    playScriptSentence(script.sentence_en());
                }
        			// The icon animates until SCRIPT_SENTENCE_WAIT sees speech start and ends it.
        			mStatusIcon.startIconAnimation(0, true);
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_WAIT;
        		break;
            // A request is sent only for a non-empty sentence that ooyRequestStart recognizes, but
            // the dialog is shown either way, so the answer can come from a tap or from the voice
            // result callbacks.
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
            // Event dialogs add an icon, title and message to two choices and wait in the same
            // SCRIPT_SELECT state.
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
                showEventDialogFragment(script_event);
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SELECT;
                break;
            // callSystem chooses the next status; when the singleton holder has no controller it
            // sets none, the status stays SCRIPT_SET and the item is analysed again next frame.
            case SITYPE_SYSTEM:
                //システムスクリプトアイテムを取得
                ScriptItemSystem script_system = data.getItemSystem();
                //システムの取り込みと実行
                callSystem(script_system.system());

                break;
            // The true or false tag is jumped to when present; a null or empty tag simply
            // continues with the next item.
            case SITYPE_FLAG:
                //フラグスクリプトアイテムを取得
                ScriptItemFlag script_flag = data.getItemFlag();
                String jampTag;
                //フラグ読み込み
                SettingFlagInfo settingFlag = mData.settingFlagInfo();
                if (settingFlag.getFlag(script_flag.flagName())) {
                    jampTag = script_flag.trueID();
                } else {
                    jampTag = script_flag.falseID();
                }
                if (jampTag != null && !jampTag.isEmpty()) {
                    mScript.setTagJamp(jampTag);
                }
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            // The flag changes in memory and is written by the frame's deferred save.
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
            // Tags are only jump targets; reaching one just continues.
            case SITYPE_TAG:
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            case SITYPE_JAMP:
                //ジャンプスクリプトアイテムを取得
                ScriptItemJamp script_jamp = data.getItemJamp();
                // Switches to a whole new scenario by id, unlike tag jumps, which move within the
                // loaded list.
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
                // PARAM_SUB passes the value to setParam and PARAM_ADD to addParam; any other type
                // changes nothing but still requests a save.
                if ("PARAM_SUB".equals(script_param_change.type())) {
                    settingParam.setParam(script_param_change.paramName(), script_param_change.value());
                } else if ("PARAM_ADD".equals(script_param_change.type())) {
                    settingParam.addParam(script_param_change.paramName(), script_param_change.value());
                }
                mbSaveFlag = true;
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                break;
            // Compares one parameter using the item's own rule; SITYPE_PARAM_JAMP below compares
            // two parameters with each other.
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
                SettingParameterInfo compareParam = mData.settingParameterInfo();
                int paramValue = compareParam.getParam(script_param_jamp.paramName());
                int compareValue = compareParam.getParam(script_param_jamp.compareName());
                if (script_param_jamp.paramCompare(paramValue, compareValue)) {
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
                // The free edition ends the scenario on monthly event items; otherwise
                // MonthlyEvent handles the item and this method sets no status for it.
                if (Common.isFreeEdition) {
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                    break;
                }
                MonthlyEvent.scriptAnalyzeEventDaemon(this, data);
                break;
            case SITYPE_MONTHLY_EVENT:
                if (Common.isFreeEdition) {
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                    break;
                }
                MonthlyEvent.scriptAnalyzeEvent(this, data);
                break;
            // mEventBeginFlag becomes the inverse of the item's changeFlag, so an item with true
            // stops checkEventScenarioStart from offering the event intro.
            case SITYPE_EVENT_MUTE:
                // フラグスクリプトアイテムを取得
                ScriptItemFlag script_event_flagset = data.getItemFlag();
                //フラグ読み込み
                SettingFlagInfo settingEventFlagInfo = mData.settingFlagInfo();
                //フラグ書き込みフラグセット
                mbSaveFlag = true;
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

                // Event ids act as 1-based positions in the tag list: event 3 jumps to the third
                // tag, index 2; with no event, an error is logged and the first tag is used.
                idx = (event != null) ?
                        event.EVENT_ID - 1 : -1;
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
                // Each known flag name is computed from monthly event state rather than stored
                // flags; the free edition and unknown names give false.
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
                        flag = e != null && e.getStatus() == EventStatus.THINKING;
                    } else if ("check_failed_answers".equals(flagName)) {
                        // １問でも間違えたイベントはあるか
                        flag = MonthlyEvent.getFailedAnswer().countWithCheck();
                    } else if ("from_event_clear".equals(flagName)) {
                        // イベントクリア後に着せ替えきたか
                        flag = MonthlyEvent.getTryOnCostumeType().equals(MonthlyEvent.TryOnCostumeType.EVENT_CLEAR);
                    } else {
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
                // The tag list is ordered HIGH, MID_HIGH, MEDIUM, MID_LOW, LOW, so it needs five
                // entries; any other mood jumps nowhere.
                MoodMeter.MoodType moodType = MoodMeter.getMoodType();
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
                // The tag list is pass, tag when reached, tag otherwise; lapsedDayCount / 30 /
                // pass uses integer division, e.g. 95 days with pass 3 gives 3 / 3 = 1 and the
                // second entry, while pass 4 gives 0 and the third entry.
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
                // Rating 3 or less uses the first tag, 4 to 9 the second, 10 and above the third.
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
                ScriptItemTagJamp script_garbage = data.getItemTagJamp();
                //タグ設定
                buf = script_garbage.tagID().split(",", -1);
                // 現在の曜日を取得
                Calendar cal = Calendar.getInstance();
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the stored value
                // for today maps to a garbage type, and types other than the four listed jump
                // nowhere.
                int garbageDay = mData.garbageDayInfo().getGarbageDayData(cal.get(Calendar.DAY_OF_WEEK));
                GarbageDayInfo.eGOMI_TYPE type = GarbageDayInfo.eGOMI_TYPE.valueOf(garbageDay);
                DbgLog.d("type: " + type);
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
            // Repeat motions are cleared before the pause; SCRIPT_WAIT then polls isWaitEnd each
            // frame.
            case SITYPE_WAIT:
                //ウェイトスクリプトアイテムを取得
                ScriptItemWait script_wait = data.getItemWait();
                //リピートモーションをクリア
                live2DMgr.clearRepeatMotion();
                //ウェイトセット
                mScript.setWaitEndTime(script_wait.waitTime());
                 mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_WAIT;
                break;
            // End of the list: lip sync and repeat motions stop, and SCRIPT_END runs the follow-up
            // logic on the next frame.
            case SITYPE_END:
                //リップシンク停止
                live2DMgr.stopLipSync();
                //リピートモーションをクリア
                live2DMgr.clearRepeatMotion();
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                break;
        	case SITYPE_NON:
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        		break;
        }
    }

    /**
     * Interrupt machine for error and NG-word talks, run instead of the scenario loop while an
     * interrupt is set. The SET states pick a talk and start it, VOICE_WAIT waits for speech or a
     * file to begin and starts motion, lip sync and subtitles, VOICE_PLAY steps through further
     * lines, and END returns to NON, resuming the scenario machine at its adjusted status.
     */
    private void presenErrorMainLoop() {

        SAgentClientState state = mViewModel.getClientManagerState();

        if (live2DMgr.isModelInitialized()) {
            // スクリプト割り込みチェック
            switch (mSInterruptStatus) {
                case INTERRUPT_ERROR_SET: // エラー
                    // An open choice is closed and the scenario set back to SCRIPT_SET, so the
                    // same choice item is analysed and shown again after the error talk.
                    if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SELECT) { //selectwait待機　解除
                        scenarioDialog.delete();
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET;
                    }
                    MotionTalkInfo presenErrorMotionInfo = mScript.getPresenErrorMT();
                    playScriptMotionStart(presenErrorMotionInfo);
                    mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_WAIT;
                    break;
                case INTERRUPT_NG_SET: // ユーザー入力値NGワード
                    // An NG word while a sentence was awaited makes the scenario move past that
                    // sentence once the interrupt ends.
                    if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_WAIT) { //OOYリクエスト待ちだった場合　次へ遷移
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                    MotionTalkInfo presenNgwordErrorMotionInfo = mScript.getPresenNGWordMT();
                    playScriptMotionStart(presenNgwordErrorMotionInfo);
                    mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_WAIT;
                    break;
                case INTERRUPT_ERROR_VOICE_WAIT:
                    if (state == SAgentClientState.SPEAKING || mCmn.m_SPVoice.isSoundPlay()) {  // 再生が始まったとき
                        // Motion starts only for the first line; later lines keep the motion
                        // already running.
                        if (playMotionVoiceDataNum == 0) {
                            playMotionOnly(mMotion);
                        }
                        int session = mViewModel.getVoiceSessionID();
                        // Lip sync follows the voice client's session when it has one (-1 means
                        // none), otherwise the file player's session.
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
                        // A file line whose playback cannot start asynchronously is treated as
                        // played, so the machine moves on instead of waiting for it to start.
                        if (mMotion.playDataType(playMotionVoiceDataNum) == MotionTalkInfo.eTALK_INFO_TYPE.TITYPE_FILE) {
                            if (!mCmn.m_SPVoice.isSoundPlayEnableAsync()) {
                                mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_VOICE_PLAY;
                            }
                        }
                    }
                    break;
                case INTERRUPT_ERROR_VOICE_PLAY:
                    if (state == SAgentClientState.STOPPED && mCmn.m_SPVoice.isSoundPlay() == false) {  // スピーカーが空いてるとき
                        // The next line plays only once the client is STOPPED and no file is
                        // playing; with no further line the talk is finished.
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
                case INTERRUPT_END:
                    mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;//状態をNONに戻して処理を抜ける
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * スクリプトのメインループ
     */
    private void scenarioMainLoop() {
        // Advances mScriptStatus one step per frame while the model is initialized. Waiting states
        // return right after checking their condition; only SCRIPT_SET_ID and SCRIPT_SET fall out
        // of the switch into scriptAnalyze, so at most one item is analysed per frame. The
        // auto-finish timer is stopped every frame while a scenario runs.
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
                        // A null id keeps the list already loaded and continues from its current
                        // position.
                        if (playScenarioID != null) {
                            // スクリプトリスト設定
                            ScriptList list = mScript.getAllScript(playScenarioID);
                            // An unknown scenario id ends quietly through SCRIPT_END.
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
                    // Waits for live2DMgr to report the model reload finished before moving on.
                    if(live2DMgr.isModelReloadEnd()){
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                        return;
                case SCRIPT_VOICE_WAIT:      // スクリプト用voice初期化待ち
                    // Playback has begun once the client is SPEAKING or the file player is
                    // playing.
                    if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))|| mCmn.m_SPVoice.isSoundPlay()) {  // 再生が始まったとき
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
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_PLAY;

                    } else if (mMotion != null) {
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
                        // The sentence item is still current, so its motion is taken from it now
                        // that speech has started.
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
                    // A line has ended once the client is STOPPED and the file player is idle; the
                    // next line is tried, and when none is left a timestamp is stored for the
                    // pause in SCRIPT_PLAY_WAIT.
                    if (state.isOneOf(EnumSet.of(SAgentClientState.STOPPED))) {  // スピーカーが空いてるとき
                        if (!mCmn.m_SPVoice.isSoundPlay()) {
                            if (mMotion != null) {
                                live2DMgr.stopLipSync();
                            }
                            playMotionVoiceDataNum++;
                            if (isPlayScriptMotionVoice(mMotion, playMotionVoiceDataNum)) {
                                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
                                return;
                            }

                            live2DMgr.clearRepeatMotion();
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
                    // Whole seconds since the stored time, reduced modulo 3600 and 60; frames run
                    // often, so the step advances as soon as one second has passed, e.g. 1400 ms
                    // gives 1.
                    long l = (cal.getTimeInMillis() - nowDate.getTimeInMillis()) / 1000 % 3600 % 60 ;
                    if (l >= 1) {
                        mSubtitleView.setVisibility(INVISIBLE);
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                    return;
                case SCRIPT_SELECT:      // スクリプト用ユーザー選択wait
                    // The result is read only after the dialog closes; voice results can resolve
                    // the choice earlier through scenarioDialogSelect.
                    if (!scenarioDialog.isDialog()) {
                        ScriptDialog.eSDIALOG_STATUS status = scenarioDialog.getDialogStatus();
                        // onDialogClick から判定したステータス値を取得
                        switch (status) {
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
                    // Event waits are handed to MonthlyEvent each frame; this loop itself never
                    // leaves the state.
                    MonthlyEvent.scenarioMainLoopEvent(this, mOoyClientController);
                    return;
                case SCRIPT_WAIT:      // スクリプトwait
                    if (mScript.isWaitEnd()) {
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
                    }
                    return;
                case SCRIPT_NEXT:      // スクリプト次へ進める
                    // A non-null next item returns the loop to SCRIPT_SET to analyse it; null ends
                    // the scenario.
                    if (mScript.getScriptDataNext() != null) {
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET;
                    } else {
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_END;
                    }
                    return;
                case SCRIPT_END:      //終了
                    SettingFlagInfo settingFlag = mData.settingFlagInfo();


                    // The machine goes idle before any follow-up is chosen, so a follow-up set by
                    // setPlayScenarioID below is not overwritten.
                    playScenarioID = null;
                    mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
                    // スクリプト再生が終わったので画面消灯抑止フラグをクリア
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // 自動終了タイマーを再スタート
                    MyApplication.getAutoFinishManager().autoTimerStart();

                    // Any alarm-stream routing from sound_type_change is undone at the end of
                    // every scenario.
                    setStreamType(AudioManager.STREAM_MUSIC);

                    // Restores the home-coming display and hides the phone that an alarm boot may
                    // have shown.
                    homeComingMode(mData.settingFlagInfo().getFlag("flag_home_coming"));
                    findViewById(R.id.phone).setVisibility(INVISIBLE);

                    // The cancel lock and try-on type are per scenario. Follow-ups are then
                    // checked in order: forced update, event service unavailable (with a dialog),
                    // night mode, pajama end or stay, MoodMeter home-coming scenario, event intro,
                    // free-edition induction; the first that applies returns.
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
                        // Pajama mode ends when its time is up or enough taps were counted, and
                        // pajamas_mode_end plays; otherwise nothing follows.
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
                            // Clearing mEventBeginFlag limits the event intro to once until the
                            // next resume raises it again.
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
                default:
                    return;
            }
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

        // The intro is offered only when the begin flag is up, outing, home coming, pajama wait
        // and pajama mode are all off, and MonthlyEvent reports a scenario kind other than NONE.
        SettingFlagInfo flags = mData.settingFlagInfo();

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
        // Shown when a scenario ends while MonthlyEvent reports its service unavailable; the OK
        // button only dismisses.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setIcon(DialogFragmentBase.Icon.Exclamation);
        dialog.setMessage(R.string.network_error_event_cannot_proceed);

        dialog.setPositiveButton(R.string.message_ok, null);

        dialog.show(mActivity.getFragmentManager(), "showMonthlyEventUnavailableDialog");
    }

    /**
     * Recomputes the course day as days since first boot plus one, saves it, lowers the induction
     * flag so it plays once, and starts the matching scenario; an empty id leaves playback idle
     * because setPlayScenarioID ignores it.
     */
    public void playInductionScenario() {

        int course_days = (int)mData.getCourseDaysFromFirstBoot() + 1;
        mData.settingParameterInfo().setParam("param_course_days", course_days);
        mData.saveBaseData(mActivity);
        mData.mInductionFlag = false;
        String scenarioName = getInductionScenarioId(course_days);

        // 起動促進シナリオ
        setPlayScenarioID(scenarioName);

    }

    /**
     * Day 7 or later: with an inheriting code, model change mode is switched on, which locks the
     * UI, and induction_last or its home-coming form is picked; without a code nothing plays. Days
     * 1 to 6 give induction_to_product unless coming home, and day 0 or less gives an empty id;
     * e.g. day 3 away from home gives induction_to_product.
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
        // true hides the character and detaches the touch listener so taps do nothing, hides the
        // spot button and shows the reminder unless in night mode; false reverses all of this
        // except the spot button, which setUiEnabled controls. Both call live2DMgr.onResume.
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
        // Restaurant mode places the character for the restaurant scene and disables dragging;
        // false restores the normal position and situation with dragging enabled.
        LAppView live2dView= (LAppView)this.mLive2DLayout.getChildAt(0);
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
        // Entering the sleep scene leaves full screen to the caller, as onResume does; leaving it
        // also exits full screen.
        LAppView live2dView= (LAppView)this.mLive2DLayout.getChildAt(0);
        if (bHome){
            live2dView.setSituation(LAppView.Situation.SLEEP);
            mData.mbIsMainBGChange = true;
            live2dView.pajamaModePosition();
        } else {
            live2dView.normalPosition();
            live2dView.setSituation(LAppView.Situation.NORMAL);
            setFullScreen(false);
        }
    }

    /**
     * Full screen hides the system bars and hides them again whenever they reappear, through a
     * visibility listener; turning it off clears the window flag, shows the bars and removes the
     * listener.
     */
    private void setFullScreen(boolean bFull){
        if (bFull){
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setSystemUiEnabled(false);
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

    /**
     * Sticky immersive mode is added only from KitKat on, where the flag exists; older versions
     * get hide-navigation and fullscreen only.
     */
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
        // Only the SCRIPT_MENU_OPEN wait is released; in any other state the call has no effect.
        if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_MENU_OPEN){
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
    }

    /**
     * 通信エラー出力ステータスに変更
     */
    public void setPresenErrorScript(){
        // frameMove then pauses the scenario and plays the error talk through presenErrorMainLoop.
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_ERROR_SET;
    }

    /**
     * NGワード出力ステータスに変更
     */
    public void setPresenNGWordScript(){
        // frameMove then pauses the scenario and plays the NG-word talk.
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NG_SET;
    }

    /**
     * Plays a talk by id through the interrupt machine, so it runs while the scenario machine is
     * frozen; the debug player uses it.
     */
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
        // Maps a script sentence to a controller request and reports whether it was recognized;
        // unknown sentences return false. The sentence is remembered even then, for onRestart.
        // requestStartQuestion returns true even when nothing is asked, e.g. when an event
        // scenario is pending or no event id above 0 is found.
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
            // The service notice flag is lowered and a save requested before the result arrives;
            // onResultServiceNotice then advances the script.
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
            if (eventType != MonthlyEvent.EventScenarioKind.NONE) {
                // イベント処理を優先
            }
            else {
                // Restaurant mode asks about the selected event, other modes about the event in
                // the current period; an id of -1 means none and sends nothing.
                int esid = -1;
                if (mData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
                    if (MonthlyEvent.isAnyEventSelected()) {
                        esid = MonthlyEvent.getSelectedEvent().EVENT_ID;
                    }
                }
                else {
                    MonthlyEventInfo eventInfo = MonthlyEvent.getEventInPeriod();
                    if (eventInfo != null) {
                        esid = eventInfo.EVENT_ID;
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
        mOoyRequestTmp = sentence;
        return res;
    }

    /**
     * Returns the boot scenario for mAlarmStartStatus, or null when there is none. It also syncs
     * the snooze flag with the stored alarm (a non-zero snooze time means on), resets the snooze
     * count for a fresh alarm, and sets the display: home coming outside night mode picks the
     * phone_ variant and shows the phone, home coming in night mode clears home coming, otherwise
     * the normal view.
     */
    public String alarmScriptSet() {
        String scenarioID = null;

        if (mAlarmBootID != -1) {
            // The alarm record is read by id from the client manager; a missing record leaves the
            // snooze flag as it was.
            AlarmDto alarm = OoyClientManagerFactory.getClientManager(mActivity.getApplicationContext().getPackageName()).alarmReadForOneData(mAlarmBootID);
            if (alarm != null) {
                if (alarm.getSnoozeTime() != 0) {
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

        if (mAlarmStartStatus == eSTART_STATUS.START_ALARM) {
            mData.settingParameterInfo().setParam("param_alarm_snooze_num", 0);
        }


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
                    // A night reminder with pajama mode started marks pajama waiting;
                    // allCancelScenario later turns this mark into the timed pajama wait.
                    mData.settingFlagInfo().setFlag("flag_is_pajama_wait", true);
                    mData.saveBaseData(mActivity);
                }
            }
        }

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
     * Builds the choice dialog with three choices when C exists, else two; an item that can be
     * ignored passes its ignore time and a different tag. Three-choice texts are processed with
     * the subtitle setting and two-choice texts with 0. The new ScriptDialog is kept in
     * scenarioDialog, which SCRIPT_SELECT polls.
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
     * Title and texts are read in the UI locale; the message goes through subtitle processing with
     * that locale id while the two choices use 0.
     */
    protected void showEventDialogFragment(ScriptItemSelect item) {
        FragmentManager fm = mActivity.getFragmentManager();
        ScriptItemSelect.InfoSelect title = item.select().title();
        ScriptItemSelect.InfoSelect message = item.select().message();
        ScriptItemSelect.InfoSelect selectA = item.select().selectA();
        ScriptItemSelect.InfoSelect selectB = item.select().selectB();
        int tmp_language = Common.getUILocaleID(mActivity.getApplicationContext());
        String titleText = mScript.getSelectMessage(title.selectMessage(), tmp_language);
        String messageText = mScript.getSelectMessage(message.selectMessage(), tmp_language);
        String messageA = mScript.getSelectMessage(selectA.selectMessage(), tmp_language);
        String messageB = mScript.getSelectMessage(selectB.selectMessage(), tmp_language);
        String icon = item.icon();
        messageText = Analyze.scenarioSubtitleAnalyze(this.getContext(), tmp_language, messageText);
        messageA = Analyze.scenarioSubtitleAnalyze(this.getContext(), 0, messageA);
        messageB = Analyze.scenarioSubtitleAnalyze(this.getContext(), 0, messageB);

        if (item.isIgnore() == false) {
            scenarioDialog = new ScriptDialog("script_event_diarog", icon, titleText, messageText, messageA, messageB, fm);
        } else {
            scenarioDialog = new ScriptDialog("script_event_diarog_ignore", icon, titleText, messageText, messageA, messageB, item.ignoreTime(), fm);
        }
    }

    /**
     * Resolves a choice from a tap, a timeout or a voice result: the dialog is closed, any pending
     * request cancelled, and the chosen option's tag jumped to, or the scenario ended when that
     * option has no tag. The current script item must be a choice item, since its select data is
     * read.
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
     * Builds the id list on first use; picking a row closes the dialog and plays that entry.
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
     * Cancels any scenario, brings an out-of-range index back into the list, plays the talk
     * through the interrupt machine and shows its id in a toast and on the play button; with no
     * list or index -1 it only asks for a selection.
     */
    private void playDebugMotionList(int index) {
        if (mDebugItemList != null && mDebugPlayMotionIndex != -1) {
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
     * The usual way to queue a scenario: null or empty ids are ignored; otherwise the spot button
     * is disabled, the id stored, the machine set to SCRIPT_SET_ID and audio routed to the media
     * stream. A running scenario is replaced on the next frame without being cancelled.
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
     * Returns both machines to idle without touching players or dialogs; setUiEnabled(false)
     * restores the idle buttons.
     */
    private void resetScenario() {
        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
        playScenarioID = null;
        mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;
        setStreamType(AudioManager.STREAM_MUSIC);
        setUiEnabled(false);
    }

    /**
     * Full stop used by cancel, errors and several commands: both machines reset, recognition or
     * speech, voice, BGM, dialog, curtain, fade and subtitles stop, the saved model and screen
     * flags are restored and the auto-finish timer restarts. The client state is read before
     * anything stops. Unless an update is required or night mode is on, it then starts the pajama
     * wait or queues the home-coming scenario and, in the free edition, induction.
     */
    private void allCancelScenario() {

        SAgentClientState state = mViewModel.getClientManagerState();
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
        if (state.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))) {
            mOoyClientController.cancel(false);
            mViewModel.stopRecording();
        }
        //  TTSを終了する
        else if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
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
        // The try-on flag is saved immediately rather than through mbSaveFlag.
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
        // A pajama waiting mark from the night reminder becomes a timed pajama wait when pajama
        // mode is started; the mark is cleared either way.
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
                if (!mData.settingFlagInfo().getFlag("flag_pajama_mode")) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    if (mData.settingFlagInfo().getFlag("flag_is_pajama_wait") == false) {
                        //	トップページのシナリオ再生
                        String scenarioId = MoodMeter.getHomeComingScenarioId();
                        // An empty home-coming id queues nothing.
                        setPlayScenarioID(scenarioId);
                    }
                }

                if (Common.isFreeEdition) {
                    if (mData.isTodayInduction() && mData.mInductionFlag) {
                        playInductionScenario();
                    }
                }
            }

        }
    }

    /**
     * Skips only while a line is audibly playing (SCRIPT_PLAY, SCRIPT_SENTENCE_PLAY or the
     * interrupt's VOICE_PLAY); presses in wait states are ignored. The remaining lines of the talk
     * are dropped: the scenario goes to SCRIPT_NEXT, an interrupt to INTERRUPT_END.
     */
    private void skipScenario() {
        SAgentClientState state = mViewModel.getClientManagerState();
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
            if (state.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))) {
                mOoyClientController.cancel(false);
                mViewModel.stopRecording();
            }
            //  TTSを終了する
            else if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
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

    // システムコマンドを処理
	private void callSystem(String system){
		// コマンドがnullの場合はなにもせずに終了
		if(system == null){
			return;
		}
		// システムコマンドを分割 system = メイン,サブ
		String[] systemBuf = system.split(",", -1);
		// Commands are main,sub; split with limit -1 keeps empty parts, so fade_in, gives sub ""
		// and a command without a comma also gets "". Each branch sets the next status: usually
		// SCRIPT_NEXT, a wait status when a result arrives later, or SCRIPT_NON while a dialog or
		// effect is up, whose listener sets SCRIPT_NEXT again.
		String systemMain = systemBuf[0];
		String systemSub = "";
		if(systemBuf.length >= 2) {
			systemSub = systemBuf[1];
		}

		DbgLog.d(String.format("Main: %s Sub: %s ", systemMain, systemSub));

		// OOYコントローラの取得
		OoyController ooy = OoyControllerSingletonHolder.getOoyController();
		// Every command is skipped when the singleton holder has no controller, leaving the status
		// unchanged.
		if(ooy != null){
			// アプリ終了
			if("app_finish".equals(systemMain)){
				VelnotraMegumiMainActivity.exit();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_stop".equals(systemMain)){	// 起床アラーム停止
				// Stops the alarm that booted the app, then refreshes the stored and shown alarm
				// data.
				if(mAlarmBootID != -1){
					// アラーム番号からアラーム情報の取得
					AlarmDto dto = ooy.alarmReadForOneData(mAlarmBootID);
					if(dto != null){
						// アラームの停止
						ooy.stopAlarm(dto);
					}
				}
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_set".equals(systemMain)){
				// 設定されているアラームの最も間近のものを取得
				AlarmDto dto = AlarmUtil.getNextAlarmDto(0);
				if(dto != null){
					// アラームの設定
					ooy.setAlarm(dto);
				}
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_not_tomorro".equals(systemMain)){
				// 設定されているアラームの最も間近のものを取得
				AlarmDto dto = AlarmUtil.getNextAlarmDto(0);
				if(dto != null){
					// アラームのキャンセル
					ooy.cancelAlarm(dto);
				}
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_set_status".equals(systemMain)){
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("sound_play".equals(systemMain)){
				// Every clip uses alarmBgmListener, which closes an open choice when the clip
				// finishes; volume is 1.0 except night music at 0.8, and an unknown sub plays
				// nothing but still advances.
				if("alarm_music".equals(systemSub)){	// アラーム
					// アラーム音楽を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/Good_morning_1(intro~sabi).ogg", 1.0f, alarmBgmListener);
				}
				else if("alarm_phone_call".equals(systemSub)){
					// 電話呼び出し着信音楽を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/bgm_phone_call.ogg", 1.0f, alarmBgmListener);
				}
				else if("morning_music".equals(systemSub)){
					// 朝BGM音楽を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/Good_morning_(sabi).ogg", 1.0f, alarmBgmListener);
				}
				else if("odekake_music".equals(systemSub)){
					// 外出BGMを再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/bgm_asuna02.ogg", 1.0f, alarmBgmListener);
				}
				else if("night_music".equals(systemSub)){
					// 夜BGMを再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/bgm_asuna03.ogg", 0.8f, alarmBgmListener);
				}
				else if("shower".equals(systemSub)){
					// シャワー音を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/shower.ogg", 1.0f, alarmBgmListener);
				}
				else if("shower_close".equals(systemSub)){
					// シャワーを閉める音を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/shower_close.ogg", 1.0f, alarmBgmListener);
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_sound_stop".equals(systemMain)){
				// BGM再生中チェック
				if(mCmn.m_SPBgm.isSoundPlay())
				{
					// BGM再生停止
					mCmn.m_SPBgm.soundStop(true);
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("open_menu".equals(systemMain)){
				// Menus open for result with REQUEST_TALK_OPEN_MENU and the machine waits in
				// SCRIPT_MENU_OPEN until returnMenuActivity; an unknown sub opens nothing yet
				// still waits.
				if("menu_top".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), TopMenuActivity.class);
					mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_TALK_OPEN_MENU);
				}
				else if("menu_help".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), HelpMenuActivity.class);
					mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_TALK_OPEN_MENU);
				}
				else if("menu_setting".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), SettingMenuActivity.class);
					mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_TALK_OPEN_MENU);
				}
				else if("menu_costume".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), ItemMenuActivity.class);
					mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_TALK_OPEN_MENU);
				}
				else if("menu_event_item".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), ItemMenuActivity.class);
					intent.putExtra(ItemMenuActivity.EXTRA_OPEN_SHOW_PAGE, 5);
					mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_TALK_OPEN_MENU);
				}
				else if("menu_costume_reminder".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), ItemMenuActivity.class);
					intent.putExtra("open_status", "night_reminder");
					mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_TALK_OPEN_MENU);
				}
				else if("menu_item_drink_bar".equals(systemSub)){
					mActivity.openEventItemMenu(ItemType.FAMIRES, VelnotraMegumiMainActivity.REQUEST_TALK_OPEN_MENU);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_MENU_OPEN;
			}
			else if("morning_info_select".equals(systemMain)){
				// The loop has no exit from SCRIPT_OOY_REQUEST; onResultMorningInfo or
				// onSpotServerError moves the script on.
				ooyRequestStart("requestStartMorningInfo"); 							// 情報リクエスト
				mStatusIcon.startIconAnimation(2, true);		// 情報ボタン点滅
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
			}
			else if("alarm_stamp_set".equals(systemMain)) {
				// A pressable stamp is recorded, mood rises by 3 and the mood_up talk plays with
				// the lovely effect; otherwise the script just continues.
				if(mData.stampPressableCheck()){
					mData.setMorningStamp(mActivity);
					MoodMeter.addMoodValue(3 , false);
					EffectMovieSurfacePlayer.playLive2DEffect(EffectMovieSurfacePlayer.Kind.Lovely);
					MotionTalkInfo info = mData.motionTalkList().getMotionTalkInfo   ("mood_up");
					if (playScriptMotionStart(info)) {
						mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
					}
					else{
						mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
					}
				}
				else{
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("pajama_mode_record".equals(systemMain)) {
				mData.recordPajamaHistory(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("induction_record".equals(systemMain)) {
				mData.recordInductionHistory(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("change_costume".equals(systemMain)){
				if("id_next".equals(systemSub)){
					// id_next moves to the next model and saves it, id_set reloads the saved
					// model, id_next_set only stores the next id without showing it, and
					// id_set_non_save shows the saved model without saving.
					changeModel(-1);
				}
				else if("id_set".equals(systemSub)){
					changeModel(mData.modelID());
				}
				else if("id_next_set".equals(systemSub)){
					mData.setModelID(mData.getChangeModelNextID());
				}
				else if("id_set_non_save".equals(systemSub)){
					changeModelNonSave(mData.modelID());
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("weather".equals(systemMain)){	// 天気予報
				// The forecast point comes from the user's place name and the status waits for
				// voice playback to start; an unknown sub leaves the forecast date unset.
				KyodoLocation pointCode = KyodoLocation.getKyodoLocation(mData._userPlaceName);
				KyodoParam param = new KyodoParam();
				param.setPointCode(pointCode.getPointCode());
				if("today".equals(systemSub)){
					param.setForecastDate("TODAY");					// 今日天気予報指定
				}
				else if("tomorrow".equals(systemSub)){
					param.setForecastDate("TOMORROW");			// 明日天気予報指定
				}
				mOoyClientController.requestKyodoForecast(param);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
			}
			else if("odekake_mode_ui_set".equals(systemMain)){
				// Copies the stored outing flag into the runtime flag that blocks touches and the
				// spot button.
				mData.mbIsOdekakeMode = mData.settingFlagInfo().getFlag("flag_odekake_mode");
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("timeset_night_mode".equals(systemMain)) {
				mData.setNightModeEndTime(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("timeset_pajama_wait_mode".equals(systemMain)) {
				mData.setPajamaWaitModeEndTime(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("timeset_pajama_mode".equals(systemMain)) {
				mData.setPajamaModeEndTime(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("sound_type_change".equals(systemMain)){
				if("alarm".equals(systemSub)) {
					 // setStreamType also switches the volume keys and synthesized voice stream;
					 // SCRIPT_END returns to music.
					 setStreamType(AudioManager.STREAM_ALARM);
				}else{
					 setStreamType(AudioManager.STREAM_MUSIC);
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("setting_check".equals(systemMain)){
				if("garbage".equals(systemSub)){
					mData.setGarbageDayFlag();
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("start_tutorial".equals(systemMain)){
				if(Common.getUILocaleID(mActivity.getApplicationContext()) != 0) {
					// A UI locale other than 0 sets subtitle_setting to 10 for the tutorial;
					// endEnglishTutorial later sets -1.
					mData.settingParameterInfo().setParam("subtitle_setting", 10);
					mbSaveFlag = true;
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("end_tutorial".equals(systemMain)){
				// Tutorial end is saved through mbSaveFlag; for a UI locale other than 0 the
				// wrap-up runs, in the free edition only after the bonus dialog closes.
				mData.settingFlagInfo().setFlag("flag_tutorial_end", true);
				mData.mInductionFlag = false;
				mbSaveFlag = true;

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;

				// フリー版限定ボーナスダイアログ表示
				if(Common.isFreeEdition){
					FreeEditionBonusDialog.newInstance(mActivity).setListener(new FreeEditionBonusDialog.OnDialogFinishedListener(){
						@Override
						public void onFinish() {
							// ダイアログが閉じたら日本語以外の表示制御を行う
							if(Common.getUILocaleID(mActivity.getApplicationContext()) != 0){
								endEnglishTutorial();
							}
						}}).show(mActivity.getFragmentManager(), "");
				}else{
					// 日本語以外の場合はここで表示制御を行う
					if(Common.getUILocaleID(mActivity.getApplicationContext()) != 0){
						endEnglishTutorial();
					}
				}
			}
			else if("service_notice".equals(systemMain)){
				ooyRequestStart("requestServiceNotice"); 							// サービスお知らせ取得
				mStatusIcon.startIconAnimation(0, true);		// 情報ボタン点滅
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
			}
			else if("version_check".equals(systemMain)){			//アプリバージョンチェック
				ooyRequestStart("requestVersionCheck");
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
			}
			else if("requestStartQuestion".equals(systemMain)){ //リクエスト開始
				if(Common.isFreeEdition){
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
				// Online, the question request is sent and its callbacks drive the script;
				// offline, the OFFLINE dialog appears and the script continues.
				if(mData.mbIsOnline == true){	// オンライン時
					ooyRequestStart("requestStartQuestion");
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
				}
				else{
					showDialogFragment(OFFLINE);		// オフライン用ダイアログ表示
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("system_update_check".equals(systemMain)) {	// アップデートチェック
				// アップデートの有無を確認
				if(mCmn.isAppliVersionUpdate()){
					// 新バージョン案内シナリオを再生
					playScenarioID = "new_version_available";
					// An available version switches to the new_version_available scenario;
					// otherwise the script continues.
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
				}
				else{
					// シナリオ再生完了
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("system_update_select".equals(systemMain)) {	// アップデート確認ダイアログ
				// アップデート確認ダイアログ表示
				showUpdateDialog();
				// OOYコマンドのキャンセル状態に戻す
				allCancelScenario();
			}
			else if("system_update".equals(systemMain)) {	// アップデートダイアログ
				// Both update commands show a dialog and cancel the scenario; allCancelScenario
				// may then queue the home-coming scenario unless an update is required.
				showUpdateRequireDialog();
				// OOYコマンドのキャンセル状態に戻す
				allCancelScenario();
			}
			// サービスログ
			else if("service_log".equals(systemMain)) {
				mOoyClientController.logging(new SAgentClientLoggingLog(systemSub, ""));
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// お知らせ再生ログ
			else if("service_notice_play_log".equals(systemMain)) {
				// お知らせを読んだログ
				int count = mData.settingParameterInfo().getParam("param_notice_play_num");
				// param_notice_play_num picks the notice just played; a valid id is logged as read
				// and stored, while -1 skips both.
				long id = mData.getServiceNoticeID(count);

				if(id != -1){
					mOoyClientController.logging(new SAgentClientLoggingLog("READ_SERVICE_NOTICE", String.valueOf(id)));
					mData.setReadServiceNoticeID(id);
					mbSaveFlag = true;
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("notification_set".equals(systemMain)) {	// 通知の発生
				if("reminder".equals(systemSub)) {
					// 通知の生成
					Intent intent = new Intent(mActivity.getApplicationContext(), VelnotraMegumiMainActivity.class);
					intent.putExtra(mActivity.getString(R.string.boot_alarm), true);
					intent.putExtra(mActivity.getString(R.string.start_boot_type), mActivity.getString(R.string.start_night_alarm_boot));
					intent.putExtra(mActivity.getString(R.string.alarm_dto), mAlarmBootID);
				    // The notification reopens the main activity as a night alarm boot with
				    // mAlarmBootID, so setAlarmBootStatus treats a tap on it as START_NIGHT_ALARM.
				    PendingIntent pending = PendingIntent.getActivity(mActivity, VelnotraMegumiMainActivity.REQUEST_CODE_REMINDER_BOOT, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				    NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity.getApplicationContext());
				    builder.setContentIntent(pending);
				    builder.setTicker(mActivity.getString(R.string.notification_ticker_reminder));
				    builder.setSmallIcon(R.drawable.icon);
				    builder.setContentTitle(mActivity.getString(R.string.notification_title_reminder));
				    builder.setContentText(mActivity.getString(R.string.notification_text_reminder));
				    builder.setWhen(System.currentTimeMillis());
				    builder.setAutoCancel(true);
				    NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				    // The app_name resource id serves as the notification id, so a newer reminder
				    // replaces the previous one.
				    manager.notify(R.string.app_name, builder.build());
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("use_fashion".equals(systemMain)){		// 現在のアイテム着用状態取得
				// Stores in flag_free whether the named item's model is in use, so later flag
				// branches in the script can test it.
				int modelID = mData.itemNameIDToModelID(systemSub);
				boolean ifUse = mData.modelIDToUseStatus(modelID);

				mData.settingFlagInfo().setFlag("flag_free", ifUse);
				mbSaveFlag = true;

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// カーテンOpen/Close
			else if("curtain_move".equals(systemMain)) {
				// ON
				if("close".equals(systemSub)) {
					// カーテンをClose状態に変更する
					mCurtainView.close();
				}
				// OFF
				else if("open".equals(systemSub)) {
					// カーテンをOpen状態に変更する
					mCurtainView.open();
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("fade_out".equals(systemMain)) {
				// 画面を徐々に暗くする
				mFadeView.fadeOut();

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("fade_in".equals(systemMain)) {
				// 時間指定がある場合は指定時間、指定がない場合はデフォルトの時間でフェードインする
				// 画面を徐々に明るくする

				Pattern pattern = Pattern.compile("\\d");
				// A sub containing any digit is parsed as the fade time, e.g. fade_in,500 passes
				// 500; without a digit the default fade is used.
				Matcher matcher = pattern.matcher(systemSub);
				if(matcher.find()) {
					mFadeView.fadeIn(Integer.parseInt(systemSub));
				}else{
					mFadeView.fadeIn();
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("homecoming_mode".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					homeComingMode(true);
				}
				// OFF
				else if("false".equals(systemSub)) {
					homeComingMode(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("phone_disp".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					findViewById(R.id.phone).setVisibility(View.VISIBLE);
					findViewById(R.id.reminder).setVisibility(View.INVISIBLE);
				}
				// OFF
				else if("false".equals(systemSub)) {
					findViewById(R.id.phone).setVisibility(View.INVISIBLE);
					findViewById(R.id.reminder).setVisibility(View.VISIBLE);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("add_mood".equals(systemMain)) {
				// Takes a signed amount; addMoodWithPlayEffect sets the next status.
				int addValue = Integer.parseInt(systemSub);
				addMoodWithPlayEffect(addValue);
			}
			else if("add_mood_utterance".equals(systemMain)) {
				// Applies only when isUtteranceChangeMood allows it, recording the use first;
				// otherwise the script continues without a mood change.
				if(mData.isUtteranceChangeMood()) {
					mData.recordUtteranceChangeMood(mActivity);
					int addValue = Integer.parseInt(systemSub);
					addMoodWithPlayEffect(addValue);
				} else {
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("famires_mode".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					FamiresMode(true);
				}
				// OFF
				else if("false".equals(systemSub)) {
					FamiresMode(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("pajama_mode".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					PajamaMode(true);
				}
				// OFF
				else if("false".equals(systemSub)) {
					PajamaMode(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// 横画面/縦画面
			else if("set_orientation".equals(systemMain)) {
				// 縦
				if("portrait".equals(systemSub)) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// 横
				else if("landscape".equals(systemSub)) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				// 解除
				else if("unspecified".equals(systemSub)) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// フルスクリーン
			else if("fullscreen".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					setFullScreen(true);
				}
				// OFF
				else{
					setFullScreen(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("inheriting".equals(systemMain)) {
				showInheritingDialog();

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("event_update_info_dialog".equals(systemMain)) {
				MonthlyEventInfo event;
				if(MonthlyEvent.isAnyEventSelected()){
					event = MonthlyEvent.getSelectedEvent();
				}else{
					event = MonthlyEvent.getEventInPeriod();
				}
				String modelId = mData.eventIdToReleaseItemName(getContext(), event);
				boolean isFormal = false;
				if(!modelId.isEmpty()){
					isFormal = mData.isFormalModel(modelId);
				}
				if(isFormal){
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				} else {
					// When the event's release item is not a formal model, an info dialog holds
					// the scenario at SCRIPT_NON and its dismissal resumes it with SCRIPT_NEXT.
					showSuggestUpdateDialog(mActivity.getFragmentManager(), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
						}
					});
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
				}
			}
			else if("early_event_clear_info".equals(systemMain)) {
				MonthlyEvent.showEarlyClearInfoDialog(getContext(), mActivity.getFragmentManager());
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("flag_induction".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					mData.mInductionFlag = true;
				}
				// OFF
				else{
					mData.mInductionFlag = false;
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("event_theme_panel".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					MonthlyEventInfo event = MonthlyEvent.getEventInPeriod();
					// The panel fades in over 1000 ms with the event's short Japanese theme, or an
					// empty theme when no event is in period.
					String theme = event != null ? event.THEME_SHORT_JA : "";
					eventThemePanel.setEventTheme(theme);
					eventThemePanel.startFadeIn(1000L);
				} else	// OFF
				{
					eventThemePanel.startFadeOut();
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("play_effect".equals(systemMain)) {
				// 		EventClear  //<arg>play_effect,event_clear</arg>
				EffectMovieSurfacePlayer.Kind kind = null;
				if("event_clear".equals(systemSub))
				{
					kind = EffectMovieSurfacePlayer.Kind.EventClear;
				}

				// After the effect, an early-clear bonus dialog holds the scenario at SCRIPT_NON
				// until OK; otherwise the script continues at once.
				EffectMovieFragment.OnEffectFinishedListener listener = new EffectMovieFragment.OnEffectFinishedListener() {

					@Override
					public void onEffectFinished(EffectMovieSurfacePlayer.Kind kind) {
						if(MonthlyEvent.isSelectedEventInCurrentPeriod())
						{
							String message = VelnotraMegumiMainView.this.getContext().getString(R.string.event_early_clear_bonus_message, MonthlyEvent.getEarlyClearInfoString());

							AlertDialogFragment alertDialog = AlertDialogFragment.newInstance();
							alertDialog.setTitle(R.string.event_early_clear_info_title);
							alertDialog.setMessage(message);
							alertDialog.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
								}
							});
							alertDialog.show(mActivity.getFragmentManager(), "");
							mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
						}
						else
						{
							mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
						}
					}
				};

				if(kind != null)
				{
					EffectMovieFragment.showAndStart(mActivity, R.id.main_layout_effect_most_fore, kind,listener, Color.argb(127, 0, 0, 0),1.0f);
					// The machine stays idle while the effect plays; the listener resumes it.
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
				}
				else
				{
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("cancel_disabled".equals(systemMain)) {
				// Any sub other than true re-enables cancel.
				mData.mCancelDisabled = "true".equals(systemSub);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			// 処理無し時
			else{
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
		}
	}

    /**
     * Adds the amount to the mood, then plays the lovely effect and mood_up talk for positive
     * amounts, or the come-down effect and mood_down talk for zero or less, waiting for its voice;
     * when that talk cannot start the script just continues.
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

        if (playScriptMotionStart(motionTalkInfo)) {
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
        } else {
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
    }

    /**
     * The OK button has no listener; resuming is left to the dismiss listener.
     */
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

        // The fragment is reused and shown again only when it has no dialog or its dialog is
        // hidden, since updateView calls this every frame in model change mode.
        if(mInheritingDialog != null) {
            Dialog dialog = mInheritingDialog.getDialog();
            if(dialog == null || !dialog.isShowing()) {
                mInheritingDialog.show(manager, "");
            }
        } else {
            final String code = mData.getInheritedCode();
            mInheritingDialog = InheritingDialogFragment.newInstance(code).setListener(inheritingDialogListener);
            mInheritingDialog.show(manager, "");
        }
    }

    /**
     * Turns subtitles off with -1, requests a save, shows the end dialog and cancels the scenario,
     * so the tutorial stops wherever it was.
     */
    public void endEnglishTutorial() {
        mData.settingParameterInfo().setParam("subtitle_setting", -1);
        mbSaveFlag = true;
        showEnglishTutorialEndDialog();
        allCancelScenario();
    }

    /**
     * -1 means the next model from getChangeModelNextID. The saved id is read back from live2DMgr
     * after the change, so the stored value matches what is shown, and the sleep model flag is
     * updated.
     */
    public void changeModel(int modelId) {
        DbgLog.d("id:" + modelId, new Object[]{});
        if(modelId == -1) {
            modelId = mData.getChangeModelNextID();
            live2DMgr.changeModel( modelId );
        } else {
            live2DMgr.changeModel( modelId );
        }

        // モデルをセーブする
        mData.setModelID(live2DMgr.getModelID());

        checkSleepModel();

        mbSaveFlag = true;
    }

    /**
     * Same model switch without saving the id or updating the sleep model flag.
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

    /**
     * Runs once per view: cancels a running scenario and queues require_update directly, bypassing
     * setPlayScenarioID, so the spot button and stream type are left as they are.
     */
    public void requestApplicationUpdate(){

        if(mCmn.isAppUpdateRequire() && !mRequestUpdate) {
            mRequestUpdate = true;
            if (mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON) {
                allCancelScenario();
            }

            playScenarioID = "require_update";
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
        }
    }

    public void showUpdateRequireDialog() {
        FragmentManager manager = mActivity.getFragmentManager();

        if(mUpdateDialog != null) {
            Dialog dialog = mUpdateDialog.getDialog();
            if(dialog == null || !dialog.isShowing()) {
                mUpdateDialog.show(manager, UPDATE_REQUIRE);
            }
        } else {
            // Created without newInstance, so onCreateDialog finds its owner itself.
            mUpdateDialog = new MainViewDialog();
            mUpdateDialog.show(manager, UPDATE_REQUIRE);
        }
    }

    public void showUpdateDialog() {
        showDialogFragment(UPDATE);
    }

    public void showEnglishTutorialEndDialog() {
        showDialogFragment(ENGLISH_TUTORIAL_END);
    }

    protected void showDialogFragment(String tag) {
        showDialogFragment(tag, null);
    }

    /**
     * Every dialog shown this way gets this view as owner; the tag chooses its content in
     * onCreateDialog.
     */
    protected void showDialogFragment(String tag, DialogInterface.OnDismissListener onDismiss) {
        FragmentManager manager = mActivity.getFragmentManager();
        MainViewDialog dialog = MainViewDialog.newInstance(this);

        // ダイアログが閉じられたときの動作を設定
        dialog.setOnDismissListener(onDismiss);

        dialog.show(manager, tag);
    }

    /**
     * Stores the next playing alarm and the talk alarm data for scripts, then refreshes the alarm
     * display.
     */
    public void alarmDataUpdate(){
        mData.setScriptAlarmData(mActivity, AlarmUtil.getNextPlayAlarmDto( 0 ),false);
        mData.setScriptTalkAlarmData(mActivity);
        setAlarmUI();
    }

    //-------------- OOYClientManager callback --------------
    @Override
    public void onApplicationStarted() {
        // Unblocks SCRIPT_SET_ID, scriptAnalyze and the startup animation.
        mInitialize = true;
    }

    @Override
    public void onStateChanged() {

        if(mViewModel == null)
        {
            return;
        }

        SAgentClientState state = mViewModel.getClientManagerState();

        // Any state change clears the spot button label.
        if ( mSpotBtn != null ) {
            mSpotBtn.setText("");
        }

        //アイコンアニメーション
        if(mStatusIcon != null){
            // During free talk, with neither machine running, subtitles show while SPEAKING and
            // hide on STOPPED; scenarios manage subtitles themselves.
            switch (state) {
                case PROCESSING:
                    mStatusIcon.startIconAnimation( 0 , true);
                    break;
                case SPEAKING:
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

        onStateChanged();
    }

    @Override
    public void onRecognizerEndOfSpeech() {
        onStateChanged();
    }

    @Override
    public void onRecognizerError(String error_reason) {
        // Recognition errors matter only in restaurant mode, where the no-answer scenario replaces
        // the current one.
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
        // While a free gacha runs, every button on this view is ignored.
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
                mActivity.startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_MAIN_MENU);
                break;
            }

            case R.id.btn_odekake_hukidashi: {
                setPlayScenarioID("odekake_touch_00");
                break;
            }

            case R.id.btn_spot: {
                // Does nothing in outing mode and shows the offline dialog when offline. Online it
                // toggles conversation: SPEAKING stops the speech, any state other than
                // RECOGNIZING starts listening, and RECOGNIZING cancels the request.
                if(mData.mbIsOdekakeMode) {
                    break;
                }
                if (!mData.mbIsOnline) {
                    showDialogFragment(OFFLINE);
                } else {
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
                // Outing mode can be switched on here but not off, and not during night mode.
                if (!mData.settingFlagInfo().getFlag("flag_odekake_mode") && !mData.settingFlagInfo().getFlag("flag_night_mode")) {
                    mData.settingFlagInfo().setFlag("flag_odekake_mode",true);
                    mbSaveFlag = true;
                    mOdekakeBtn.setAlpha(1.0f);
                    mOdekakeBtn.setEnabled(false);
                }
                break;
            }
            case R.id.btn_night_mode: {
                // Ending night mode plays the comeback scenario.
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

            // Voice answers resolve the open choice: REMINDER_CHANGE as choice B and REMINDER_OK
            // as choice A.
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

            // A yes answer counts as choice A, a no answer as choice B.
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

            // Only GOOD_MORNING resolves the choice, as A; other results leave the dialog open.
            if (OoyKeySentenceDailyAlarm.GOOD_MORNING == keySentence) {

                scenarioDialogSelect(ScriptDialog.eSDIALOG_STATUS.SDIALOG_A);
            }
        }
    }

    @Override
    public void onResultConfirmStartQuestion(OoykmegumiKeySentenceConfirmStartQuestion keySentence){

        if(keySentence != null){

            // OK counts as choice A and POSTPONE as choice B.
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

        // The free edition ignores the result; otherwise a complete answer goes to MonthlyEvent,
        // and a missing sentence or event type plays the no-answer scenario for the current mode.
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
            // An empty mapped id is ignored; otherwise the scenario is switched directly, without
            // the button and stream changes of setPlayScenarioID.
            String resultMessage = ResultRecognizerOoy.resultMorningInfo(keySentence);
            if( !resultMessage.equals("") ) {
                playScenarioID = resultMessage;
                mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
            }
        }
    }

    @Override
    public void onResultRecognizerOoy(OoykmegumiKeySentenceUtterance keySentence) {
        if( keySentence != null ) {
            // Weather requests are logged with the configured region name and the last recognized
            // utterance.
            if (OoykmegumiKeySentenceUtterance.WEATHER_TODAY == keySentence
                    || OoykmegumiKeySentenceUtterance.WEATHER_TOMORROW == keySentence) {
                KyodoLocation selected = KyodoLocation.getKyodoLocation(mData._userPlaceName);
                String locationName = KyodoResources.get(Locale.JAPAN, "DISP", KyodoLocation.getKyodoLocation(selected.getPointCode()).name());
                String options = "APP_SET_REGION=" + locationName +",USER_UTTERANCE=" +  getRecSentence();
                mOoyClientController.logging(new SAgentClientLoggingLog("OOY_WEATHER", options));
            }

            String scenarioName = ResultRecognizerOoy.resultRecognizerOoy(keySentence);
            // Negative talk plays the error interrupt instead of a scenario.
            if( OoykmegumiKeySentenceUtterance.NEGATIVE_TALK == keySentence ) {
                mStatusIcon.startIconAnimation( 1 , false);
                setPresenErrorScript();
            } else if( !scenarioName.equals("") ) {
                // Question answers start the event answer scenario, or a fixed not-started
                // scenario in the free edition.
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
        mData.setServiceNotice( noticeItems );
        mbSaveFlag = true;
        // Notices are stored whether or not a request was waiting; only a waiting request advances
        // the script.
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
        // A server error ends a pending sentence or request: the sentence case also cancels the
        // request, forces the view model's state to STOPPED and stops the icon; both cases move to
        // the next item.
        if (mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_SENTENCE_WAIT) {
            mStatusIcon.endIconAnimation();
            mOoyClientController.cancel(false);
            mViewModel.onStateChanged(SAgentClientState.STOPPED);
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
        if( mScriptStatus == eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST ) {
            mStatusIcon.endIconAnimation();
            mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
        }
    }

    @Override
    public void onRequestApplicationUpdate(SAgentClientUpdateInfo.ClientCompatibility compati) {

        // Compatibility is stored first, so isAppUpdateRequire reflects the new value.
        mCmn.setClientCompatibility(compati);

        if(mCmn.isAppUpdateRequire()) {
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

    /**
     * Dialog fragment whose content is chosen by its tag (UPDATE, UPDATE_REQUIRE, OFFLINE or
     * ENGLISH_TUTORIAL_END); buttons that start scenarios go through owner.
     */
    public static class MainViewDialog extends DialogFragmentBase {

        /**
         * Not kept when the fragment is recreated; onCreateDialog finds the owner again in that
         * case.
         */
        private VelnotraMegumiMainView owner;

        private DialogInterface.OnDismissListener dismissListener;

        /**
         * The owner is set here (or, for a recreated dialog, in onCreateDialog); dialog buttons use it
         * to start scenarios on the main view.
         */
        public static MainViewDialog newInstance(VelnotraMegumiMainView v) {
            MainViewDialog fragment = new MainViewDialog();
            fragment.owner = v;
            return fragment;
        }

        public MainViewDialog setOnDismissListener(DialogInterface.OnDismissListener listener){
            dismissListener = listener;
            return this;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String tag = getTag();
            // 再生成（プロセスの復元など）されたときは、画面のメインビューを持ち主にする
            if (owner == null) {
                // After recreation the owner is taken as the first child of the content view,
                // which requires this main view to be the activity's root content.
                owner = (VelnotraMegumiMainView) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            }
            DialogFragmentBase.MyAlertDialog alertDialogBuilder = new DialogFragmentBase.MyAlertDialog(getActivity());

            if ( UPDATE.equals( tag ) ) {
                alertDialogBuilder
                        .setTitle(R.string.update_title)
                        .setMessage(R.string.update_request_message)
                        .setPositiveButton(R.string.update_request_btn_posi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アップデート（ストアを開く）
                                Uri uri = Uri.parse(Common.getAppUri(getActivity().getApplicationContext()));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                getActivity().startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_APPLICATION_UPDATE);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.update_request_btn_nega, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // あとで
                                dialog.dismiss();
                                DataManager activeData = MyApplication.getDataManager();
                                // The later_update scenario plays only while flag_home_coming is
                                // unset.
                                if( !activeData.settingFlagInfo().getFlag("flag_home_coming")) {
                                    owner.setPlayScenarioID("later_update");
                                }
                            }
                        });
                setCancelable( false );
            } else if(UPDATE_REQUIRE.equals( tag )) {
                alertDialogBuilder
                        .setTitle(R.string.update_title)
                        .setMessage(R.string.update_require_message)
                        .setPositiveButton(R.string.update_require_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アップデート
                                Uri uri = Uri.parse(Common.getAppUri(getActivity().getApplicationContext()));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                getActivity().startActivityForResult(intent, VelnotraMegumiMainActivity.REQUEST_APPLICATION_UPDATE);
                            }
                        });
                // The forced-update dialog offers only the store button and cannot be cancelled.
                setCancelable( false );
            } else if (OFFLINE.equals(tag)) {
                alertDialogBuilder
                        .setMessage("通信エラーの為、TALKが使用できません。\n電波の良いところでプレイしてください。")
                        .setIcon(R.drawable.dialog_icon_exctramation)
                        .setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataManager aData = MyApplication.getDataManager();
                                // OK acts only in restaurant mode, where it plays the no-answer
                                // scenario.
                                if (aData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
                                    // オフライン
                                    owner.setPlayScenarioID("event_restaurant_no_answer");
                                }
                            }
                        });
                setCancelable( false );
            } else if (ENGLISH_TUTORIAL_END.equals(tag)) {
                // チュートリアル終了
                String message = "";
                message += getActivity().getString(R.string.en_tutorial_end_info_1);
                message += getActivity().getString(R.string.en_tutorial_end_info_2);
                message += getActivity().getString(R.string.en_tutorial_end_info_3);
                message += getActivity().getString(R.string.en_tutorial_end_info_4);
                alertDialogBuilder
                        .setTitle(R.string.en_tutorial_end_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.message_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 閉じる
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.open_language_menu, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 言語切替
                                Intent intent = new Intent(getActivity(), LanguageMenuActivity.class);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                setCancelable( false );
            }

            // An unrecognized tag produces an alert with no title, message or buttons.
            return alertDialogBuilder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The optional listener runs before the base class handles the dismissal, so a waiting
            // scenario resumes as the dialog closes.
            if( dismissListener != null ) {
                dismissListener.onDismiss(dialog);
            }
            super.onDismiss(dialog);
        }
    }
}
