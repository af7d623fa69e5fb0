package com.velnotra.megumi.app.ui;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvito.lagclient.DbgLog;
import com.velnotra.common.Analyze;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.EventActionInfo;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.LAppLive2DManager;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.velnotra.script.MotionTalkInfo;
import com.velnotra.script.ScriptItemInfo;
import com.velnotra.script.ScriptItemManager;
import com.velnotra.script.ScriptItemSentence;
import com.velnotra.script.SubtitleTextInfo;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import com.sony.csx.sagent.client.ooy_manager.tts.TTSStreamType;

public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver, View.OnClickListener {
	// シナリオ再生ステータス
	public  eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;

	// シナリオ再生割り込みステータス
	eSCRIPT_INTERRUPT_STATUS mSInterruptStatus = eSCRIPT_INTERRUPT_STATUS.INTERRUPT_NON;

	/**
	 * Holds the session ID between the registered-session dialog and the restore dialog that
	 * applies it.
	 */
	private String mRegisteredSid;

	private OoyController mOoyClientController = null;
	private OoyViewModel mViewModel = null;
	private DataManager mData = MyApplication.getDataManager();
	private Common mCmn = MyApplication.getCommon();
	private ScriptItemManager mScript = MyApplication.getScriptItemManager();
	private LAppLive2DManager live2DMgr;
	private boolean mbSaveFlag = false;
	private int playMotionVoiceDataNum = 0;
	private MotionTalkInfo mMotion = null;
	private VelnotraMegumiMainActivity mActivity = null;
	private SubtitleView mSubtitleView = null;

	/** スタートアップアニメーションをスキップするか */
	private boolean mCancelStartUpAnim = false;
	/**
	 * Starts paused, so the startup animation cannot begin until resumeStartUpAnim is called.
	 */
	private boolean mPauseStartUpAnim = true;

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
	 * STREAM_MUSIC maps to MEDIA playback, and every other stream type maps to ALARM. The
	 * activity's volume keys follow the same stream.
	 */
	private void setStreamType(int StreamType) {
		this.mCmn.setStreamType(StreamType);
		this.mActivity.setVolumeControlStream(StreamType);
		if(mOoyClientController != null) {
			if(StreamType == AudioManager.STREAM_MUSIC) {
				mOoyClientController.setStreamTypeforPlayWav(TTSStreamType.MEDIA);
			} else {
				mOoyClientController.setStreamTypeforPlayWav(TTSStreamType.ALARM);
			}
		}
	}

	private boolean playVoice(String voiceName) {
		if (voiceName == null) return false;
		this.mCmn.m_SPVoice.soundPlay(mActivity.getApplicationContext(), voiceName, 0.5f);
		return true;
	}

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

	private void playMotionOnly(MotionTalkInfo motion) {
		if(motion == null) return;

		EventActionInfo mtn = this.mScript.getMTMotion(motion.motionID());
		// An unknown motion ID falls back to the "通常" motion.
		if(mtn == null) mtn = this.mScript.getMTMotion("通常");

		if (motion.isExpression()) {
			this.live2DMgr.startMotionRepeat(mtn.motionIntro(), mtn.motionRepeat(), motion.expression(), "");
		} else {
			this.live2DMgr.startMotionRepeat(mtn.motionIntro(), mtn.motionRepeat(), "");
		}
	}

	private boolean isPlayScriptMotionVoice(MotionTalkInfo info, int number) {
		if (info == null) return false;
		// An index at or past playDataMax yields null, so the method returns false and nothing
		// plays. Callers can read false as "no more play data".
		String playData = (number < info.playDataMax() ? info.playData(number) : null);
		if (playData != null) {
			// 音声ファイル再生
			if (playData.endsWith(".wav") || playData.endsWith(".ogg")) {
				playVoice("sounds/" + playData);
			} else {
				playData = Analyze.putBreak(playData, 0);
				playData = Analyze.encloseWithProsodyVolume(playData, Analyze.Prosody.X_HIGH);
				if (this.mData.settingFlagInfo().getFlag("flag_pajama_mode") == true) {
					playData = Analyze.encloseWithProsodyPitch(playData, Analyze.Prosody.MEDIUM);
					playData = Analyze.encloseWithProsodyRange(playData, Analyze.Prosody.X_LOW);
					// The TTS speed is set on every call in both branches, so pajama mode's 0.8
					// rate does not carry over into normal speech.
					mOoyClientController.setSpeedTTS(0.8f);
				} else {
					playData = Analyze.encloseWithProsodyPitch(playData, Analyze.Prosody.MEDIUM);
					playData = Analyze.encloseWithProsodyRange(playData, Analyze.Prosody.X_HIGH);
					mOoyClientController.setSpeedTTS(1.0f);
				}
				// Text made only of half-width characters goes to the phonetic speech path. All
				// other text uses normal speech.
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
		// Any previous motion is cleared before being replaced, so its play data cannot mix with
		// the new one.
		if (this.mMotion != null) {
			this.mMotion.clear();
			this.mMotion = null;
		}

		this.mMotion = new MotionTalkInfo(motionTalk.id(), motionTalk.motionID(), motionTalk.expression());

		for (int i = 0; i < motionTalk.playDataMax(); i++) {
			String messageTemp = motionTalk.playData(i);
			// Only speech text goes through scenario analysis. Audio file names are stored
			// unchanged so the extension check in isPlayScriptMotionVoice still matches them.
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
		// The index is reset before the first entry is played. Only entry 0 is started here.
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

	private boolean playScriptSentence(String sentence) {
		String str = Analyze.scenarioMessageAnalyze(this.mActivity, sentence);
		mOoyClientController.putSentence(str);
		mSubtitleView.setLanguage(this.mData.getSubtitleSetting());
		mSubtitleView.setText(str);
		return true;
	}

	@Override public void frameMove() {
		updateView();

		// Nothing in the frame loop runs until the view model has finished initializing.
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
				if ((mViewModel.getVoiceSessionID() != live2DMgr.getLipSyncSessionID()) && (mViewModel.getClientManagerState() == SAgentClientState.SPEAKING)) {
					live2DMgr.setLipSync(mViewModel.getVoiceSessionID());
				} else if ((mViewModel.getVoiceSessionID() != live2DMgr.getLipSyncSessionID()) && (mViewModel.getClientManagerState() != SAgentClientState.SPEAKING)) {
					live2DMgr.stopLipSync();
				}
			}

			// パジャマ待機モード終了
			if (mData.settingFlagInfo().getFlag("flag_pajama_wait_mode") && mData.isPajamaWaitModeEndTime(mActivity)) {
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
				// Odekake mode is cleared before the alarm is handled.
				mData.mbIsOdekakeMode = false;
				appRuningBootAlarm();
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
		TextView textAlarm = (TextView)findViewById(R.id.text_alarm_time);
		TextView textAm = (TextView)findViewById(R.id.text_alarm_am);
		TextView textPm = (TextView)findViewById(R.id.text_alarm_pm);

		String alarmTime = "--:--";
		if (mData.settingFlagInfo().getFlag("flag_alarm_setting")) {
			int hour = Analyze.changeHourDayToAMPM(mData.settingParameterInfo().getParam("param_alarm_time_hour"));
			alarmTime = String.format(mActivity.getString(R.string.time_hh_mm), hour, mData.settingParameterInfo().getParam("param_alarm_time_minute"));
			// An hour below 12 shows AM, so 13 shows PM. When the alarm is off, "--:--" is shown
			// with neither marker.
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
		View firstView = startupScreen.findViewById(R.id.first_view);
		View secondView = startupScreen.findViewById(R.id.second_view);
		// The startup sequence starts only when none of the three views is animating, the model is
		// loaded, initialization is done and the update check has passed.
		if (startupScreen != null && startupScreen.getAnimation() == null && firstView.getAnimation() == null
				&& secondView.getAnimation() == null && live2DMgr != null && live2DMgr.isModelInitialized()
				&& isInitialize() && mCmn.isUpdateCheck()) {
			if (mData.settingFlagInfo().getFlag("model_change_mode_flag")) {
				showInheritingDialog();
			} else {
				Boolean broken = mActivity.isDataMightBroken();
				// A null result means the data state is not known yet, so the animation waits for
				// a later frame. It also waits while paused or after being cancelled.
				if (broken != null && !broken && !mCancelStartUpAnim && !mPauseStartUpAnim) {
					startUpAnimationStart(startupScreen);
				}
			}
		}
	}

	public void showPdmSetupFailedDialog()
	{
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		// These dialogs cannot be dismissed without pressing a button.
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage("大変申し訳ございません。セーブデータの読み込みに失敗しました。\nサーバからデータを復旧するか、アプリを起動しなおして下さい。");
		fragment.setPositiveButton("サーバから復旧する", mPdmSetupFailedDialogClickListener);
		fragment.setNegativeButton(R.string.message_exit, mPdmSetupFailedDialogClickListener);
		fragment.show(mActivity.getFragmentManager(), "PdmSetupFailedDialog");
	}

	public void showPdmSetupFailedAndCannotRecoverDialog()
	{
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage(R.string.setup_error_restart);
		fragment.setPositiveButton(R.string.message_close, null);
		fragment.show(mActivity.getFragmentManager(), "PdmSetupFailedAndCannotRecoverDialog");
	}

	public void showSaveDataSetupErrorDialog()
	{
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
		// A null sid keeps the previously stored ID.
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
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage("サーバーからデータを復旧します。\nアイテム、イベント進行、ご機嫌度は復旧されますが\n名前、アラームなどの設定、スタンプは復旧されません。");
		fragment.setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// The session ID is set before the restore so that the restore runs against the
				// registered session.
				mData.setSessionId(mActivity, mRegisteredSid);
				mActivity.forceRestoreFromServer("ByRegisteredKey");
			}
		});
		fragment.show(mActivity.getFragmentManager(), "RestoreByRegisteredKeyDialog");
	}

	public void showIgnoreRegisteredKeyDialog()
	{
		AlertDialogFragment fragment = AlertDialogFragment.newInstance();
		fragment.setCancelable(false);
		fragment.setIcon(DialogFragmentBase.Icon.Exclamation);
		fragment.setMessage("新しくデータを作成すると、データが初期化されます。\nまた、一度初期化すると復旧ができなくなります。\n本当に新しくデータを作成しますか？");
		fragment.setPositiveButton(R.string.message_positive, mIgnoreRegisteredKeyDialogClickListener);
		fragment.setNegativeButton(R.string.message_negative, mIgnoreRegisteredKeyDialogClickListener);
		fragment.show(mActivity.getFragmentManager(), "IgnoreRegisteredKeyDialog");
	}

	/**
	 * Once this is set, updateView no longer starts the startup animation.
	 */
	public void cancelStartUpAnim() {
		mCancelStartUpAnim = true;
	}

	public void resumeStartUpAnim() {
		mPauseStartUpAnim = false;
	}

	/** スタートアップアニメーションを開始する */
	public void startUpAnimationStart(View startUpScreen) {
		// Only the first view is animated here. What follows is driven by firstListener.
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.startup_first);
		anim.setAnimationListener(firstListener);
		View firstView = startUpScreen.findViewById(R.id.first_view);
		firstView.startAnimation(anim);
	}
}
