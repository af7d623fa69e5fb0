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

import java.util.ArrayList;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main screen. It runs the startup animation, drives scripts through mScriptStatus, and handles
 * touches, dialogs and lifecycle for the Live2D view.
 */
public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver, View.OnClickListener {
    //タグ
    private static final String TAG = VelnotraMegumiMainView.class.getSimpleName();

    public static final String ENGLISH_TUTORIAL_END = "ENGLISH_TUTORIAL_END";
    public static final String OFFLINE = "OFFLINE";
    public static final String UPDATE = "UPDATE";
    public static final String UPDATE_REQUIRE = "UPDATE_REQUIRE";

    //起動アニメーション終了時の処理
    private class StartupAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            //起動画面を消す
            View startupScreen = findViewById(R.id.startup_screen);
            if (startupScreen != null) {
                startupScreen.setVisibility(GONE);
                // Also clears clickability, so the hidden screen no longer takes taps.
                startupScreen.setClickable(false);
            }

            //お出かけ画面を表示中でなければ開始スクリプトを呼ぶ
            if (mData.settingFlagInfo().getFlag("flag_night_mode")
                    || !mData.settingFlagInfo().getFlag("flag_odekake_mode")
                    || !mData.isTutorialEnd()
                    || mOdekakeScreen.getVisibility() != VISIBLE) {
                callStartScript();
            }
        }
    }

    //スクリプト再生ステータス
    public enum eSCRIPT_PLAY_STATUS{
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
    };

    //割り込みステータス
    private enum eSCRIPT_INTERRUPT_STATUS{
        INTERRUPT_NON,
        INTERRUPT_ERROR_SET,
        INTERRUPT_NG_SET,
        INTERRUPT_ERROR_VOICE_WAIT,
        INTERRUPT_ERROR_VOICE_PLAY,
        INTERRUPT_END
    }
    //起動状態
    private enum eSTART_STATUS{
        START_NON,
        START_RECEIVER,
        START_ALARM,
        START_SNOOZE,
        START_NOTICE,
        START_GOING_OUT,
        START_NIGHT_ALARM,
    }

    //現在動作しているスクリプト
    public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
    //割り込みスクリプト
    eSCRIPT_INTERRUPT_STATUS mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;

    private final Logger LOGGER = LoggerFactory.getLogger(TAG);

    // 音声エージェント
    private OoyController mOoyClientController = null;
    private OoyViewModel mViewModel = null;

    private LAppLive2DManager live2DMgr;
    private eSTART_STATUS mAlarmStartStatus = eSTART_STATUS.START_NON;
    private int mAlarmBootID = -1;
    private String mRegisteredSid;

    /** アプリケーションデータ */
    private DataManager  mData  = MyApplication.getDataManager();
    private Common mCmn = MyApplication.getCommon();
    private ScriptItemManager mScript = MyApplication.getScriptItemManager();
    private boolean          mbSaveFlag     = false;
    private String                      playScenarioID = null;
    private int                         playMotionVoiceDataNum = 0;
    private MotionTalkInfo mMotion = null;

    // ダイアログ
    private ScriptDialog scenarioDialog = null;

    //ボタンView
    private Button              mSpotBtn       = null;  // 「近くのお店へ」
    private FrameLayout         mLive2DLayout  = null;  // live2D領域
    private Button              mMenuBtn       = null;  // 「メニュー」
    private Button              mChatBtn       = null;  // 「おしゃべり」
    private Button              mChancelBtn    = null;  // 「キャンセル」
    private Button              mSkipBtn       = null;  // 「スキップ」
    private Button              mOdekakeBtn    = null;  // 「お出かけから帰ってきた」
    private Button              mHukidashiBtn  = null;  // 「ふきだし」
    private Button              mNightBtn      = null;  // 「睡眠モード」
    private StayingBagButton    mStayingBagBtn = null;
    private ViewGroup           mOdekakeScreen = null;  // お出かけ画面
    public EventGamePlayView mGameView;     //イベントゲーム画面
    public EventManualView mManualView;
    public ScriptItemMonthlyEvent mMonthlyEvent;

    private String    mRecSentence = "";
    private boolean mInitialize = false;
    public String mOoyRequestTmp;
    private VelnotraMegumiMainActivity mActivity = null;
    private StatusIconPopUp mStatusIcon = null;
    private CurtainView mCurtainView = null;
    private FadeView mFadeView =  null;
    private SubtitleView mSubtitleView = null;
    private boolean mRequestUpdate = false;

    private MainViewDialog mUpdateDialog = null;
    private InheritingDialogFragment mInheritingDialog = null;

    private EventCountDown eventCountDown = null;
    private EventThemePanel eventThemePanel = null;

    //Debug用
    private AlertDialog mDebugListDlg = null;
    private ArrayList<String> mDebugItemList = null;
    private int mDebugPlayMotionIndex = -1;
    private TextView mDebugTalkText = null;

    public boolean startUpPauseFlag = false;

    private boolean mCancelStartUpAnim = false;
    private boolean mPauseStartUpAnim = true;

    public ConnectivityActionReceiver.OnConnectivityChangedListener mConnListener
            = new ConnectivityActionReceiver.OnConnectivityChangedListener() {

        @Override
        public void onConnectivityChanged(final boolean isOnline) {

            // UIスレッドで実行させる
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // ネットワークの接続状況の確認
                    mData.mbIsOnline = Common.isNetworkConnected(mActivity);

                    // 近くのお店ボタンのアルファ値変更
                    if (mData.mbIsOnline == true) {
                        mSpotBtn.setAlpha(1.0f);

                    } else {
                        // Offline only dims the button. It stays clickable.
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
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Negative closes the activity. Positive restores data from the server.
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
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Going back reopens the registered-session dialog, passing null.
                    showAlreadySessionRegisteredDialog(null);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // Confirming ignores the registered key and starts a fresh session.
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
            // Startup chain: this view animation ends, then the startup_attention animator runs on
            // second_view, then secondListener animates startup_screen, and then
            // StartupAnimationListener hides it and starts the script.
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
            View view = findViewById(R.id.startup_screen);
            Animation startupAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.startup);
            // A new listener is created per run, so each run hides the screen and calls the start
            // script once.
            startupAnimation.setAnimationListener(new StartupAnimationListener());
            view.startAnimation(startupAnimation);
        }

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
    };

    public VelnotraMegumiMainView(VelnotraMegumiMainActivity context, AttributeSet attrs) {

        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflates into this view, so findViewById on it finds the layout children.
        inflater.inflate(R.layout.activity_live2d_main, this);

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

    public void setRecSentence(String mRecSentence) {
        this.mRecSentence = mRecSentence;
    }

    public void setup(Context context) {

        // The script manager is shared through MyApplication and created only once.
        if(!mScript.isCreated()) {
            mScript.create(context);
        }

        // live2DMgr exists only after setup, so onResume and onPause require setup to have run.
        live2DMgr = new LAppLive2DManager();
        //ボタン、GUIのセットアップ
        setupGUI();

        //スクリプトシナリオの初期化
        resetScenario();
    }

    //デストラクタ
    @Override
    public void onDestroy() {
        // mScript is nulled only if it was created. Calling setup on this instance afterwards
        // would dereference null.
        if (mScript.isCreated()) {
            mScript.delete();
            mScript = null;
        }

        // These views are dereferenced without checks and nulled here, so onDestroy must run only
        // once, after they exist.
        mStatusIcon.deleteStatusIconPopUp();
        mStatusIcon = null;

        mCurtainView.deleteCurtainView();
        mCurtainView = null;

        mFadeView.deleteFadeView();
        mFadeView = null;

        mSubtitleView.deleteSubtitleView();
        mSubtitleView = null;

        mMenuBtn = null;
        mChancelBtn = null;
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

        // After this, callbacks that use mActivity, mData or mViewModel (connectivity, dialogs,
        // touch) must no longer fire.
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

        mData.mbIsOnline = Common.isNetworkConnected(mActivity);
        // Both the online state and the event start flag are reset on every resume.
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
        mData.settingParameterInfo();

        //お留守番から帰宅した
        if (flags.getFlag("flag_home_coming")) {
            homeComingMode(true);
        } else {
            homeComingMode(false);
        }
        if (mCmn.isAppUpdateRequire() == true){
            showUpdateRequireDialog();
        }
        //今日のパジャマ確認
        flags.setFlag("flag_today_pajama_showed",
                mData.getTodayPajamaShowed());

        //パジャマ待機モード
        if (flags.getFlag("flag_pajama_wait_mode")){
            mData.setPajamaWaitModeEndTime(mActivity);
        }

        //パジャマモードチェック
        if (flags.getFlag("flag_pajama_mode")){

            //パジャマモードの終了時間ではなく かつ パジャマモデルを持っているかを確認
            if ((!mData.isPajamaModeEndTime(mActivity)) && (mData.hasSleepModel())){

                //パジャマ画面へ
                PajamaMode(true);
                setFullScreen(true);
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {

                //通常画面へ
                PajamaMode(false);
                mActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // Clearing the flag keeps the next resume from running this exit path again.
                flags.setFlag("flag_pajama_mode", false);

                //パジャマモードの解除時に、通常のモデルになっていなかったら直す
                if (live2DMgr.getModelID() != mData.modelID()) {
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
        if (currentSleepingAvailable) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //リクエスト中なら中断
        switch( mScriptStatus ) {
            case SCRIPT_OOY_REQUEST:
                // Only a pending voice-agent request is cancelled here. mScriptStatus stays
                // SCRIPT_OOY_REQUEST, so onRestart can tell that the request was interrupted and
                // send it again.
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
            case SCRIPT_OOY_REQUEST:
                // Re-sends the request from mOoyRequestTmp, so that field must still hold the text
                // of the interrupted request when the app restarts.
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

            switch( v.getId() ) {

                //Debug デバッグメッセージ選択ボタン
                case R.id.debug_message_select_btn:
                    showDebugListDialog();
                    break;

                //Debug デバッグメッセージバックボタン
                case R.id.debug_message_back:
                    // Back and next move the index by one with no bounds check, starting from -1,
                    // before replaying.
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

                            // Stops recognition or speech and resets the voice session so the
                            // agent is idle before the menu opens.
                            SAgentClientState state = mViewModel.getClientManagerState();
                            if (state.isOneOf(EnumSet.of(SAgentClientState.RECOGNIZING))) {
                                mOoyClientController.cancel(false);
                                mViewModel.stopRecording();
                            } else if (state.isOneOf(EnumSet.of(SAgentClientState.SPEAKING))) {
                                mOoyClientController.stopSpeak();
                                live2DMgr.stopLipSync();
                            }

                            mViewModel.resetVoiceSessionID();

                            // m_SPVoice is used here without the null check that onPause makes.
                            if (mCmn.m_SPVoice.isSoundPlay()) {
                                mCmn.m_SPVoice.soundStop(false);
                            }

                            mStatusIcon.endIconAnimation();

                            Class<?> menuActivity = PirotMenuActivity.class;
                            Intent intent = new Intent(mActivity.getApplication(), menuActivity);
                            // The menu result comes back with request code 6.
                            mActivity.startActivityForResult(intent, 6);

                    break;
                }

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

    InheritingDialogFragment.onClickListener inheritingDialogListener =
            new InheritingDialogFragment.onClickListener() {

                @Override
                public void onProductDownload() {

                    //製品版をダウンロードする
                    Uri uri = Uri.parse(Common.getProductAppUri(mActivity.getApplicationContext()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The store page result comes back with request code 2.
                    mActivity.startActivityForResult(intent, 2);
                }

                @Override
                public void onCopy() {
                    //引継ぎコードをcopyする
                    String codeStr = mData.getInheritedCode();
                    // An empty code is not copied to the clipboard.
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

                            playScenarioID = PajamaMode.getTouchScript();

                        //レストランモードなら シナリオは別口で取得
                        } else if (flags.getFlag("flag_restaurant_mode")) {

                            // 応答なししゃべりを取得
                            playScenarioID = "event_restaurant_no_answer";

                        } else if (mData.mbIsOnline == true) {
                            // When offline and in neither pajama nor restaurant mode,
                            // playScenarioID is not reassigned, but the status below still moves
                            // to SCRIPT_SET_ID with whatever value it already holds.
                            playScenarioID = mScript.getTouchScript(touchType);
                        }

                        // スクリプトの開始
                        mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
                    }
                }
            }
        }
    };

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
}
