package com.velnotra.megumi.app.ui;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.velnotra.common.AnalyticsUtil;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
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

/**
 * Main screen layout. It acts as the OoyViewModel view driver and handles clicks for every button
 * it wires up. setupGUI must run before resetUISize or setUiEnabled, because both read the button
 * fields that setupGUI fills in.
 */
public class VelnotraMegumiMainView extends
        android.widget.LinearLayout implements OoyViewModel.ViewDriver,
        View.OnClickListener {

    public enum eSCRIPT_PLAY_STATUS {
        SCRIPT_NON, SCRIPT_SET_ID, SCRIPT_SET, SCRIPT_VOICE_WAIT, SCRIPT_PLAY, SCRIPT_SENTENCE_WAIT, SCRIPT_SENTENCE_PLAY, SCRIPT_SELECT, SCRIPT_OOY_REQUEST, SCRIPT_MENU_OPEN, SCRIPT_CANGE_MODEL, SCRIPT_PLAY_WAIT, SCRIPT_EVENT_WAIT, SCRIPT_WAIT, SCRIPT_NEXT, SCRIPT_END,
    }

    private enum eSTART_STATUS {
        START_NON, START_RECEIVER, START_ALARM, START_SNOOZE, START_NOTICE, START_GOING_OUT, START_NIGHT_ALARM
    }

    public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
    private OoyController mOoyClientController = null;
    private OoyViewModel mViewModel = null;
    private eSTART_STATUS mAlarmStartStatus = eSTART_STATUS.START_NON;
    /**
     * A value of -1 means the screen was not started by an alarm. The outing-screen check in
     * setupGUI only sees an alarm start if setAlarmBootStatus ran before it.
     */
    private int mAlarmBootID = -1;
    private DataManager mData = MyApplication.getDataManager();
    private Common mCmn = MyApplication.getCommon();
    private Button mSpotBtn = null;
    private FrameLayout mLive2DLayout = null;
    private Button mMenuBtn = null;
    private Button mChancelBtn = null;
    private Button mSkipBtn = null;
    private Button mOdekakeBtn = null;
    private Button mHukidashiBtn = null;
    private Button mNightBtn = null;
    private StayingBagButton mStayingBagBtn = null;
    private ViewGroup mOdekakeScreen = null;
    private VelnotraMegumiMainActivity mActivity = null;
    private StatusIconPopUp mStatusIcon = null;
    private CurtainView mCurtainView = null;
    private FadeView mFadeView = null;
    private SubtitleView mSubtitleView = null;
    private EventCountDown eventCountDown = null;
    private EventThemePanel eventThemePanel = null;
    private LAppLive2DManager live2DMgr;

    // 数字キーに応じた位置へのタッチを発生させる
    public void onPressedNumberKey(int keyCode) {
        // Before layout, or before setupGUI, width and height are 0 or the layout is null. Call
        // this only once the screen is shown.
        int width = mLive2DLayout.getWidth();
        int height = mLive2DLayout.getHeight();

        boolean isTouchModel = false;
        int event = 0, pos_x = 0, pos_y = 0;
        // Keys 1 to 9 map to a 3x3 grid of points. The columns are x = 500 (fixed pixels, not
        // scaled), width/2 and width-5. For a 1080x1920 layout, key 3 gives (1075, 5) and key 9
        // gives (1075, 1915). Any other key falls through to a down event at (0, 0).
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
                // Action 1 is MotionEvent.ACTION_UP. Only keys 5 and 8 send an up; every other key
                // sends ACTION_DOWN (0).
                event = 1;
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
                event = 1;
                isTouchModel = true;
                break;
            case KeyEvent.KEYCODE_9:
                pos_x = width - 5;
                pos_y = height - 5;
                break;
            default:
                break;
        }
        // The event's down time is now and its event time is 100 ms later.
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, event, pos_x, pos_y, 0);
        mLive2DLayout.dispatchTouchEvent(ev);

        // Only key 8 also raises the character-touch event, after the touch has been dispatched.
        if (isTouchModel)
            live2DMgr.procTouchCharacterEvent();
    }

    public void setViewModel(OoyViewModel viewModel, OoyController controller) {
        mViewModel = viewModel;
        mViewModel.setView(this);
        mOoyClientController = controller;
    }

    void setupGUI() {
        LAppView view = live2DMgr.createView(mActivity);
        mLive2DLayout = (FrameLayout) findViewById(R.id.live2DLayout);
        // Index 0 puts the Live2D view behind every other child of the frame, so the buttons and
        // overlays draw on top of it.
        mLive2DLayout.addView(view, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mMenuBtn = (Button) findViewById(R.id.btn_mainmenu);
        mMenuBtn.setOnClickListener(this);
        mChancelBtn = (Button) findViewById(R.id.scenario_cancel_button);
        mChancelBtn.setOnClickListener(this);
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

        // This runs before the status icon, curtain and subtitle helpers exist, so their resetSize
        // calls are skipped on this first pass. The null checks in resetUISize allow for that.
        resetUISize();
        mStatusIcon = new StatusIconPopUp(
                (ViewGroup) findViewById(R.id.view_popicon));
        mCurtainView = new CurtainView(
                (LinearLayout) findViewById(R.id.curtain_layout));
        mFadeView = new FadeView(
                (FrameLayout) findViewById(R.id.fade_parent));
        mSubtitleView = new SubtitleView((ScrollView) findViewById(R.id.scroll_view));
        mSubtitleView.setVisibility(View.INVISIBLE);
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
        // The outing screen shows only when night mode is off, outing mode is on, the tutorial has
        // ended and there was no alarm start.
        if (!flags.getFlag("flag_night_mode") && flags.getFlag("flag_odekake_mode") && mData.isTutorialEnd() && mAlarmBootID == -1) {
            // mbIsOdekakeMode is set even when the inner check keeps the screen hidden.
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
            startupScreen.setAnimation(null);
        }
    }

    /**
     * 画面要素のサイズを画面のサイズにあうように修正する
     */
    public void resetUISize() {
        // Capping the ratio at 1.0 means the menu, spot, night, bag and mute buttons shrink on
        // small screens but never grow past their base size. The phone, reminder, outing button
        // and alarm image use the raw scale and can grow. With H=1.5 and W=1.2, the menu stays
        // 128x650 while the phone becomes 966x529.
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

        Button mSpotBtn = (Button) findViewById(R.id.btn_spot);

        params = mSpotBtn.getLayoutParams();
        params.height = (int) (165 * ratioH);
        params.width = (int) (650 * ratioW);
        mSpotBtn.setLayoutParams(params);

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

        ImageView mImageAlarm = (ImageView) findViewById(R.id.img_alarm_time);

        params = mImageAlarm.getLayoutParams();
        params.height = (int) (70 * mCmn.g_fRotationScreenScaleH);
        params.width = (int) (232 * mCmn.g_fRotationScreenScaleW);
        mImageAlarm.setLayoutParams(params);

        TextView mTextAlarm = (TextView) findViewById(R.id.text_alarm_time);
        TextView mTextAm = (TextView) findViewById(R.id.text_alarm_am);
        TextView mTextPm = (TextView) findViewById(R.id.text_alarm_pm);
        // Text sizes are given in pixels and scaled by the width factor only. At W=0.5 the alarm
        // time is drawn at 19 px.
        mTextAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * mCmn.g_fRotationScreenScaleW);
        mTextAm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mCmn.g_fRotationScreenScaleW);
        mTextPm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mCmn.g_fRotationScreenScaleW);
        mTextAlarm.setPadding(0, (int) (-2 * mCmn.g_fRotationScreenScaleW), (int) (25 * mCmn.g_fRotationScreenScaleW), 0);
    }

    /**
     * Mutates and returns the given params without calling setLayoutParams, so the caller applies
     * them. Sizes use the same 1.0 cap as resetUISize: 200x200 at scale 0.75 gives 150x150, and at
     * scale 2.0 it stays 200x200.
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
     * true disables the menu, spot and outing buttons and shows cancel and skip. false re-enables
     * them and hides cancel and skip. Nothing happens before setupGUI has set mSpotBtn. Later
     * blocks override earlier ones, so the update/model-change block always has the last word.
     */
    private void setUiEnabled(boolean enable) {
        findViewById(R.id.debug_menu_list).setVisibility(View.GONE);
        mOdekakeBtn.setFocusable(false);
        if (mSpotBtn != null) {
            mMenuBtn.setVisibility(View.VISIBLE);
            mSpotBtn.setVisibility(View.VISIBLE);
            // In outing mode the outing button is fully opaque but disabled. Otherwise it is
            // dimmed but clickable.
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

                mChancelBtn.setVisibility(View.VISIBLE);
                mSkipBtn.setVisibility(View.VISIBLE);

                if (eventCountDown.getVisibility() == VISIBLE) eventCountDown.setEnabled(false);

                // Before the tutorial ends, cancel and skip are shown but stay dimmed and
                // disabled.
                if (!mData.isTutorialEnd()) {
                    mChancelBtn.setAlpha(0.4f);
                    mSkipBtn.setAlpha(0.4f);
                    mChancelBtn.setEnabled(false);
                    mSkipBtn.setEnabled(false);
                } else {
                    mChancelBtn.setAlpha(1.0f);
                    mSkipBtn.setAlpha(1.0f);
                    mChancelBtn.setEnabled(true);
                    mSkipBtn.setEnabled(true);

                    // Focus moves to cancel only if neither cancel nor skip already holds it, so
                    // key navigation is not reset on repeated calls.
                    if (!mChancelBtn.isFocused() && !mSkipBtn.isFocused()) {
                        mChancelBtn.requestFocus();
                    }
                }

            } else {
                mChancelBtn.setEnabled(true);
                mSkipBtn.setEnabled(true);
                mMenuBtn.setEnabled(true);
                mSpotBtn.setEnabled(true);
                mMenuBtn.setAlpha(1.0f);
                // Offline, the spot button keeps whatever alpha it had before, for example 0.4
                // from an earlier call with true.
                if (mData.mbIsOnline) {
                    mSpotBtn.setAlpha(1.0f);
                }

                mChancelBtn.setVisibility(View.GONE);
                mSkipBtn.setVisibility(View.GONE);

                mSpotBtn.requestFocus();

                if (eventCountDown.getVisibility() == VISIBLE) eventCountDown.setEnabled(true);
            }

            // The bag button is enabled exactly when the other main buttons are.
            mStayingBagBtn.setEnabled(!enable);

            if (mData.settingFlagInfo().getFlag("flag_pajama_mode")) {
                mMenuBtn.setVisibility(View.INVISIBLE);
                mSpotBtn.setVisibility(View.INVISIBLE);
                mOdekakeBtn.setEnabled(false);
                mChancelBtn.setVisibility(View.VISIBLE);
                mSkipBtn.setVisibility(View.VISIBLE);
                mChancelBtn.setVisibility(View.GONE);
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

            // Restaurant mode hides menu, spot, cancel and skip regardless of the enable argument.
            if (mData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
                mMenuBtn.setVisibility(View.INVISIBLE);
                mSpotBtn.setVisibility(View.INVISIBLE);
                mOdekakeBtn.setEnabled(false);
                mChancelBtn.setVisibility(View.GONE);
                mSkipBtn.setVisibility(View.GONE);

            }
            // Applied after the tutorial branch, so a disabled cancel wins even when the tutorial
            // has ended.
            if (mData.mCancelDisabled) {
                mChancelBtn.setAlpha(0.4f);
                mChancelBtn.setEnabled(false);
            }
            // Placed last so that nothing above can re-enable a button while an app update is
            // required or a model change is in progress.
            if (mCmn.isAppUpdateRequire()
                    || mData.settingFlagInfo().getFlag("model_change_mode_flag")) {
                mSkipBtn.setAlpha(0.4f);
                mChancelBtn.setAlpha(0.4f);
                mMenuBtn.setAlpha(0.4f);
                mSpotBtn.setAlpha(0.4f);
                mOdekakeBtn.setAlpha(0.4f);
                mSkipBtn.setEnabled(false);
                mChancelBtn.setEnabled(false);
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
        String setNo = "";
        // This early return leaves mAlarmStartStatus as it was. Every later path resets it to
        // START_NON.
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
            // The default boot scenario is used only when the start was not from an alarm.
            setNo = "pre_boot_00";
        }
        // Pajama, pajama-wait and home-coming states drop the default scenario, but an alarm
        // scenario set next still overrides them.
        if (mData.settingFlagInfo().getFlag("flag_pajama_wait_mode")
                || mData.settingFlagInfo().getFlag("flag_pajama_mode") || mData.settingFlagInfo().getFlag("flag_home_coming")) {
            setNo = "";
        }
        String voiceNo = alarmScriptSet();
        if (voiceNo != null) {
            setNo = voiceNo;
            mAlarmStartStatus = eSTART_STATUS.START_NON;
        }
        // An empty id falls back to the home-coming scenario, and induction is tried only if that
        // is empty too.
        if (setNo.isEmpty()) {
            setNo = MoodMeter.getHomeComingScenarioId();
        }
        int courseDay = mData.settingParameterInfo().getParam("param_course_days");
        // Induction needs the free edition, at least 7 course days and an induction due today. The
        // flag is cleared before the id is chosen.
        if (Common.isFreeEdition && setNo.isEmpty() && courseDay >= 7 && mData.isTodayInduction()) {
            mData.mInductionFlag = false;
            setNo = getInductionScenarioId(courseDay);
        }
        if (!setNo.isEmpty())
            setPlayScenarioID(setNo);
        mAlarmStartStatus = eSTART_STATUS.START_NON;
    }

    /**
     * インテントからアラーム起動の種類を設定する
     *
     * @param intent
     */
    public void setAlarmBootStatus(Intent intent) {
        // A null intent changes nothing. An intent without the boot_alarm extra clears
        // mAlarmBootID back to -1.
        if (intent != null) {
            if (intent.hasExtra(mActivity.getString(R.string.boot_alarm))) {
                mCmn.mbAlarmFlag = false;
                mAlarmBootID = intent.getIntExtra(mActivity.getString(R.string.alarm_dto), -1);
                // The start_boot_type extra must be present, because equals is called on it. An
                // unknown value keeps the previous mAlarmStartStatus.
                String bootStatus = intent
                        .getStringExtra(mActivity.getString(R.string.start_boot_type));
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
                // Any alarm start leaves the outing screen, restaurant mode and pajama modes, and
                // unlocks the orientation.
                mOdekakeScreen.setVisibility(View.GONE);
                mData.settingFlagInfo().setFlag("flag_restaurant_mode", false);
                mData.settingFlagInfo().setFlag("flag_pajama_mode", false);
                mData.settingFlagInfo().setFlag("flag_pajama_wait_mode", false);
                FamiresMode(false);
                PajamaMode(false);
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // 表示中のモデルが設定と異なれば設定のモデルに戻す
                if (live2DMgr.getModelID() != mData.modelID()) {
                    // Restores the saved model without writing the setting again.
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
    private void appRuningBootAlarm() {
        // When the alarm cannot run now, the flag is dropped but mAlarmIntent is kept.
        SettingFlagInfo flag = mData.settingFlagInfo();
        if (mCmn.isAppUpdateRequire() || !mData.isTutorialEnd()
                || flag.getFlag("model_change_mode_flag")
                || flag.getFlag("flag_restaurant_mode") ||
                mData.mCancelDisabled) {
            MyApplication.getCommon().mbAlarmFlag = false;
            return;
        }
        // If a scenario is running, it is cancelled and both mbAlarmFlag and mAlarmIntent are left
        // untouched.
        if (mScriptStatus != eSCRIPT_PLAY_STATUS.SCRIPT_NON) {
            allCancelScenario();
        } else {
            mCmn.mbAlarmFlag = false;
            Intent intent = MyApplication.getCommon().mAlarmIntent;
            if (intent != null) {
                if (intent.hasExtra(mActivity.getString(R.string.boot_alarm))) {
                    // ロック画面上での表示・画面点灯・キーガード解除・画面常時点灯
                    mActivity.getWindow().addFlags(6815872);
                    setAlarmBootStatus(intent);
                    String bootScnarioID = alarmScriptSet();
                    if (bootScnarioID != null) {
                        setPlayScenarioID(bootScnarioID);
                    }
                }
            }
            // The intent is consumed here even when it carried no boot_alarm extra.
            mCmn.mAlarmIntent = null;
        }
    }
}
