/*
 * Sits between the voice client manager and the main view. It implements the manager's listener
 * interface, keeps the few pieces of state the view asks about, and forwards nearly every callback
 * unchanged to a ViewDriver. It also passes the activity's frame tick and lifecycle calls to the
 * same ViewDriver and sends start and stop to the controller. setView must run before any callback
 * or lifecycle call arrives, since each one dereferences the view, and after onDestroy both view
 * and controller are null.
 */
package com.velnotra.megumi.app.ui.viewmodel;

import android.content.Context;

import com.sony.csx.ooy_service_lib.ooy_user.model.UserDto;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import com.sony.csx.sagent.client.ooy_manager.OoyClientManager;
import com.sony.csx.sagent.client.ooy_manager.OoyClientManagerListener;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceConfirm;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceDailyAlarm;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceMorningInfo;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiEventType;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceConfirmStartQuestion;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceQuestionAnswer;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceReminder;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceUtterance;
import com.sony.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Locale;

/**
 * OOYクライアントとメインViewの橋渡し。
 * クライアントマネージャのリスナーとして状態・音声セッションIDを保持し、各コールバックをViewへ渡す。
 * アクティビティのフレーム処理とライフサイクルもViewへ渡す。
 */
public class OoyViewModel implements OoyClientManagerListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(OoyViewModel.class.getSimpleName());

	/**
	 * OoyViewModel から View への通知
	 */
	public interface ViewDriver {
		void onApplicationStarted();
		void onStateChanged();
		void onStartProcessing();
		void onFinishProcessing();
		void onRecognizerPreRecognition();
		void onRecognizerReadyForSpeech();
		void onTtsUtteranceCompleted();
		void onRecognizerEndOfSpeech();
		void onRecognizerError(String error_reason);
		void onRecognizerResult(String sentenceUID, String sentence);
		void setUserDto(UserDto userDto);
		void setSubtitle(String jp_subtitle, String en_subtitle);
		void requestSaveUtteranceLocale();
		Locale getUtteranceLocalefromPreference();
		void onResultReminder(OoykmegumiKeySentenceReminder keySentence);
		void onResultConfirmToUser(OoyKeySentenceConfirm keySentence);
		void onResultDailyAlarm(OoyKeySentenceDailyAlarm keySentence);
		void onResultConfirmStartQuestion(OoykmegumiKeySentenceConfirmStartQuestion keySentence);
		void onResultQuestionAnswer(OoykmegumiKeySentenceQuestionAnswer keySentence, OoykmegumiEventType eventtype);
		void onResultMorningInfo(OoyKeySentenceMorningInfo keySentence);
		void onResultRecognizerOoy(OoykmegumiKeySentenceUtterance keySentence);
		void onResultErrorPresentation();
		void onResultNGWordPresentation();
		void onResultServiceNotice(List<ServiceNoticeItem> noticeItems);
		void setSpotSubtitleText(String text);
		void onSpotServerError();
		void onRequestApplicationUpdate(SAgentClientUpdateInfo.ClientCompatibility compati);
		void updateAlarm();
		void frameMove();
		void onResume();
		void onPause();
		void onDestroy();
	}

	/**
	 * Null until setView and again after onDestroy; every forwarding method below assumes it is
	 * set.
	 */
	private ViewDriver mView = null;
	private OoyController mController;

	/** クライアントの状態 */
	private SAgentClientState mState = SAgentClientState.STOPPED;
	/** 発話中の音声セッションID（-1:なし） */
	private int mVoiceSessionID = -1;
	/** クライアントの起動完了 */
	private boolean mInitialize = false;
	/** 直前の発話がNGワードを含む（その発話には応答なしの会話を出さない） */
	private boolean mNGWordHeard = false;

	public OoyViewModel(Context context, OoyController controller) {
		mController = controller;
	}

	public void setView(ViewDriver view) {
		mView = view;
	}

	public boolean isInitialize() {
		return mInitialize;
	}

	public SAgentClientState getClientManagerState() {
		return mState;
	}

	public int getVoiceSessionID() {
		return mVoiceSessionID;
	}

	/**
	 * Sets the ID back to -1, the no-session value, until the next onTtsStarted.
	 */
	public void resetVoiceSessionID() {
		mVoiceSessionID = -1;
	}

	//! 対話開始（聞き取り）
	public void start() {
		mController.start();
	}

	//! 対話停止
	public void stop() {
		mController.stop();
	}

	//! 聞き取りの終了（キャンセル後、停止状態にする）
	public void stopRecording() {
		// Goes through the same path as the client's own state callback, so the view is told of
		// STOPPED exactly as if the client had reported it.
		onStateChanged(SAgentClientState.STOPPED);
	}

	//! 音声言語を変えてクライアントを再初期化
	public void initializeClientManager(OoyClientManager clientManager, Locale locale) {
		// The manager is not stored here; this only calls initialize with the new locale.
		clientManager.initialize(locale);
	}

	//! クライアント生成の失敗
	public void onError(int errorcode) {
		// Only logged: the view is not told, and isInitialize is left unchanged.
		LOGGER.error("client manager not created: " + errorcode);
	}

	//-------------- Activity → View --------------
	public void frameMove() {
		mView.frameMove();
	}

	public void onResume() {
		mView.onResume();
	}

	public void onPause() {
		mView.onPause();
	}

	public void onDestroy() {
		mView.onDestroy();
		// With both nulled after the final view call, any later callback or lifecycle call throws
		// instead of reaching a destroyed view.
		mView = null;
		mController = null;
	}

	//-------------- OOYClientManager callback --------------
	@Override
	public void onApplicationStarted() {
		// The flag is set before the view is told, so isInitialize() is already true inside the
		// view's handler. The update check then follows through the controller.
		mInitialize = true;
		mView.onApplicationStarted();
		// 起動時にアップデート情報を確認する（Common.isUpdateCheck）
		mController.getClientUpdateInfo();
	}

	@Override
	public void onStateChanged(SAgentClientState state) {
		// The state is stored first so the view can read the new value through
		// getClientManagerState() when it is notified.
		mState = state;
		mView.onStateChanged();
	}

	@Override
	public void onStartProcessing() {
		mView.onStartProcessing();
	}

	@Override
	public void onFinishProcessing() {
		mView.onFinishProcessing();
	}

	@Override
	public void onRecognizerPreRecognition() {
		mView.onRecognizerPreRecognition();
	}

	@Override
	public void onRecognizerReadyForSpeech() {
		mView.onRecognizerReadyForSpeech();
	}

	@Override
	public void onRecognizerEndOfSpeech() {
		mView.onRecognizerEndOfSpeech();
	}

	@Override
	public void onRecognizerError(String errorReason) {
		mView.onRecognizerError(errorReason);
	}

	@Override
	public void onRecognizerResult(String sentenceUID, String sentence) {
		mView.onRecognizerResult(sentenceUID, sentence);
		// アプリのNGワードリスト（script/NGword_CSV）の語を含む発話にはNGワードの会話
		mNGWordHeard = false;
		// The flag is reset on every result, so it reflects only the latest utterance. Empty words
		// are skipped because every string contains the empty string and would otherwise flag
		// every utterance. Example: with the list [foo, bar] and the sentence "a bar b", the flag
		// ends true and the NG-word presentation is requested.
		for (String word : MyApplication.getDataManager().NGWordList()) {
			mNGWordHeard |= !word.isEmpty() && sentence.contains(word);
		}
		if (mNGWordHeard) {
			mView.onResultNGWordPresentation();
		}
	}

	@Override
	public void onTtsStarted(int audioSessionId) {
		// Only stored, not forwarded: getVoiceSessionID exposes it and resetVoiceSessionID clears
		// it.
		mVoiceSessionID = audioSessionId;
	}

	@Override
	public void onTtsUtteranceCompleted() {
		mView.onTtsUtteranceCompleted();
	}

	@Override
	public void onResultReminder(OoykmegumiKeySentenceReminder keySentence) {
		mView.onResultReminder(keySentence);
	}

	@Override
	public void onResultConfirmToUser(OoyKeySentenceConfirm keySentence) {
		mView.onResultConfirmToUser(keySentence);
	}

	@Override
	public void onResultDailyAlarm(OoyKeySentenceDailyAlarm keySentence) {
		mView.onResultDailyAlarm(keySentence);
	}

	@Override
	public void onResultConfirmStartQuestion(OoykmegumiKeySentenceConfirmStartQuestion keySentence) {
		mView.onResultConfirmStartQuestion(keySentence);
	}

	@Override
	public void onResultQuestionAnswer(OoykmegumiKeySentenceQuestionAnswer keySentence, OoykmegumiEventType eventType) {
		mView.onResultQuestionAnswer(keySentence, eventType);
	}

	@Override
	public void onResultMorningInfo(OoyKeySentenceMorningInfo keySentence) {
		mView.onResultMorningInfo(keySentence);
	}

	@Override
	public void onResultRecognizerOoy(OoykmegumiKeySentenceUtterance keySentence) {
		mView.onResultRecognizerOoy(keySentence);
	}

	@Override
	public void onResultErrorPresentation() {
		// After an utterance containing an NG word, the generic error presentation is suppressed
		// because the NG-word response was already requested. The suppression lasts until the next
		// recognizer result resets the flag.
		if (!mNGWordHeard) {
			mView.onResultErrorPresentation();
		}
	}

	@Override
	public void onResultServiceNotice(List<ServiceNoticeItem> noticeItems) {
		mView.onResultServiceNotice(noticeItems);
	}

	@Override
	public void onRequestApplicationUpdate(SAgentClientUpdateInfo.ClientCompatibility compatibility) {
		mView.onRequestApplicationUpdate(compatibility);
	}

	@Override
	public void setSpotSubtitleText(String text) {
		mView.setSpotSubtitleText(text);
	}

	@Override
	public void onSpotServerError() {
		mView.onSpotServerError();
	}

	@Override
	public void updateAlarm() {
		mView.updateAlarm();
	}

	@Override
	public Locale getUtteranceLocalefromPreference() {
		// The only callback that returns a value; the locale comes from the view, so the view must
		// be set whenever the client asks.
		return mView.getUtteranceLocalefromPreference();
	}
}
