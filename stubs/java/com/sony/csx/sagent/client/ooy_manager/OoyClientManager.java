// Stand-in for the voice-agent SDK's client manager (outside code that cannot be had): the device and
// the dialogue server in one. Speech goes SPEAKING → utterance completed → STOPPED after a while;
// listening takes the next line of OoyStandIn.MICROPHONE (none → recognizer error) and a put sentence
// is taken the same way. A line equal (ignoring case) to a key-sentence constant of the pending request
// answers it; any other line is passed on as a recognition result only: heard in free talk, the agent
// reports that it has no answer (error presentation), and a put sentence the server does not take as
// an answer is presented (spoken) back. The forecast arrives after the server's round trip
// (OoyStandIn.serverMillis). Every callback is posted on the main looper.
package com.sony.csx.sagent.client.ooy_manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.OoyAlarmService;
import com.sony.csx.ooy_service_lib.ooy_shift.model.ShiftDto;
import com.sony.csx.ooy_service_lib.ooy_user.model.UserDto;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import com.sony.csx.sagent.client.api.dialog_param.DialogParam;
import com.sony.csx.sagent.client.ooy_manager.tts.TTSStreamType;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoLocation;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoParam;
import com.sony.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.sony.csx.sagent.util.common.SAgentClientUpdateInfo.ClientCompatibility;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

public class OoyClientManager {
	private static final String TAG = "OoyStandIn";

	/** 回答待ちのリクエスト */
	private enum Request { NONE, REMINDER, CONFIRM_START_QUESTION, QUESTION, CONFIRM_TO_USER, DAILY_ALARM, MORNING_INFO }

	private final Context mContext;
	private final OoyClientManagerListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SAgentClientState mState = SAgentClientState.STOPPED;
	private Locale mLocale;
	private Request mRequest = Request.NONE;
	private OoykmegumiEventType mEventType = null;
	/** put sentence waiting for the server, null = listen to the microphone */
	private String mTyped = null;
	private int mSentenceCount = 0;
	private String mLastSpeech = null;
	private final Map<String, String> mLexicon = new LinkedHashMap<String, String>();
	private float mSpeed = 1.0f;
	private float mWavVolume = 1.0f;
	private TTSStreamType mStreamType = TTSStreamType.MEDIA;
	private UserDto mUser = null;
	private ShiftDto mShift = null;

	private final Runnable mHear = new Runnable() {
		@Override
		public void run() {
			hear();
		}
	};
	private final Runnable mSpeechEnd = new Runnable() {
		@Override
		public void run() {
			post(() -> mListener.onTtsUtteranceCompleted());
			setState(SAgentClientState.STOPPED);
		}
	};

	OoyClientManager(Context context, OoyClientManagerListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
		Locale locale = listener.getUtteranceLocalefromPreference();
		mLocale = locale != null ? locale : Locale.JAPAN;
		post(() -> mListener.onApplicationStarted());
	}

	/** Re-initialises the agent for another voice language. */
	public void initialize(Locale locale) {
		stop(true);
		mLocale = locale;
	}

	public void terminate() {
		mHandler.removeCallbacksAndMessages(null);
		mRequest = Request.NONE;
		mTyped = null;
		mState = SAgentClientState.STOPPED;
	}

	//------------------------------ dialog ------------------------------

	/**
	 * Starts listening. A given sentence is put instead (see putSentence).
	 */
	public void start(String sentence, DialogParam param) {
		if (sentence != null) {
			putSentence(sentence, param);
		} else {
			listen();
		}
	}

	/**
	 * Ends listening and the pending request.
	 * @param withSpeech the current speech ends too
	 */
	public void stop(boolean withSpeech) {
		mHandler.removeCallbacks(mHear);
		mRequest = Request.NONE;
		mTyped = null;
		if (mState == SAgentClientState.SPEAKING) {
			if (withSpeech) {
				stopSpeak();
			}
		} else if (mState != SAgentClientState.STOPPED) {
			setState(SAgentClientState.STOPPED);
		}
	}

	public void cancel(boolean withSpeech) {
		stop(withSpeech);
	}

	public void repeatLastPresentation() {
		if (mLastSpeech != null) {
			speak(mLastSpeech);
		}
	}

	/** Takes typed text as the user's utterance. */
	public void putSentence(String sentence, DialogParam param) {
		if (!online()) {
			post(() -> mListener.onSpotServerError());
			return;
		}
		mHandler.removeCallbacks(mHear);
		mHandler.removeCallbacks(mSpeechEnd);
		mTyped = sentence;
		mHandler.post(mHear);
	}

	public void requestEventForOoykmegumi(OoykmegumiEventType type) {
		mEventType = type;
		if (type == OoykmegumiEventType.REMINDER) {
			ask(Request.REMINDER);
		} else if (type == OoykmegumiEventType.CONFIRM_START_QUESTION) {
			ask(Request.CONFIRM_START_QUESTION);
		} else {
			ask(Request.QUESTION);
		}
	}

	public void requestStartConfirmToUser() {
		ask(Request.CONFIRM_TO_USER);
	}

	public void requestStartAlarmScenario() {
		ask(Request.DAILY_ALARM);
	}

	public void requestStartMorningInfo() {
		ask(Request.MORNING_INFO);
	}

	/** The request waits for the user's answer, which is listened for at once. */
	private void ask(Request request) {
		mRequest = request;
		listen();
	}

	private void listen() {
		mHandler.removeCallbacks(mHear);
		mHandler.removeCallbacks(mSpeechEnd);
		mTyped = null;
		setState(SAgentClientState.RECOGNIZING);
		post(() -> mListener.onRecognizerPreRecognition());
		post(() -> mListener.onRecognizerReadyForSpeech());
		mHandler.postDelayed(mHear, OoyStandIn.listenMillis);
	}

	private void hear() {
		final String typed = mTyped;
		mTyped = null;
		final String line = typed != null ? typed : OoyStandIn.MICROPHONE.poll();
		if (line == null) {
			post(() -> mListener.onRecognizerError("no speech"));
			setState(SAgentClientState.STOPPED);
			return;
		}
		if (typed == null) {
			post(() -> mListener.onRecognizerEndOfSpeech());
		}
		setState(SAgentClientState.PROCESSING);
		post(() -> mListener.onStartProcessing());
		final String uid = Integer.toString(++mSentenceCount);
		post(() -> mListener.onRecognizerResult(uid, line));
		boolean answered = answer(line.trim());
		post(() -> mListener.onFinishProcessing());
		if (typed != null && !answered) {
			present(typed);
		} else {
			if (!answered && mRequest == Request.NONE) {
				post(() -> mListener.onResultErrorPresentation());
			}
			setState(SAgentClientState.STOPPED);
		}
	}

	/** @return whether the line answered the pending request (or free talk) */
	private boolean answer(String line) {
		boolean answered;
		switch (mRequest) {
		case REMINDER:
			answered = reply(OoykmegumiKeySentenceReminder.class, line, mListener::onResultReminder);
			break;
		case CONFIRM_START_QUESTION:
			answered = reply(OoykmegumiKeySentenceConfirmStartQuestion.class, line, mListener::onResultConfirmStartQuestion);
			break;
		case QUESTION:
			final OoykmegumiEventType type = mEventType;
			answered = reply(OoykmegumiKeySentenceQuestionAnswer.class, line, key -> mListener.onResultQuestionAnswer(key, type));
			break;
		case CONFIRM_TO_USER:
			answered = reply(OoyKeySentenceConfirm.class, line, mListener::onResultConfirmToUser);
			break;
		case DAILY_ALARM:
			answered = reply(OoyKeySentenceDailyAlarm.class, line, mListener::onResultDailyAlarm);
			break;
		case MORNING_INFO:
			answered = reply(OoyKeySentenceMorningInfo.class, line, mListener::onResultMorningInfo);
			break;
		default:
			answered = reply(OoykmegumiKeySentenceUtterance.class, line, mListener::onResultRecognizerOoy);
			break;
		}
		if (answered) {
			mRequest = Request.NONE;
		}
		return answered;
	}

	private <T extends Enum<T>> boolean reply(Class<T> keys, String line, final Consumer<T> result) {
		for (final T key : keys.getEnumConstants()) {
			if (key.name().equalsIgnoreCase(line)) {
				post(() -> result.accept(key));
				return true;
			}
		}
		return false;
	}

	/** The server's presentation: shown as the agent's subtitle and spoken. */
	private void present(final String text) {
		post(() -> mListener.setSpotSubtitleText(text));
		speak(text);
	}

	//------------------------------ speech ------------------------------

	public void startSpeak(String text) {
		speak(text);
	}

	public void startSpeakByYomi(String yomi) {
		speak(yomi);
	}

	public void startSpeakPhonetic(String phonetic) {
		speak(phonetic);
	}

	public void stopSpeak() {
		if (mState == SAgentClientState.SPEAKING) {
			mHandler.removeCallbacks(mSpeechEnd);
			setState(SAgentClientState.STOPPED);
		}
	}

	public void addTextToSpeechUserLexItem(String midashi, String yomi) {
		mLexicon.put(midashi, yomi);
	}

	public void removeTextToSpeechUserLexAllItems() {
		mLexicon.clear();
	}

	public void setSpeedTTS(float speed) {
		if (speed > 0) {
			mSpeed = speed;
		}
	}

	/** @return false if the volume is outside 0..1 */
	public boolean SetVolumeforPlayWav(float volume) {
		if (volume < 0 || volume > 1) {
			return false;
		}
		mWavVolume = volume;
		return true;
	}

	public void setStreamTypeforPlayWav(TTSStreamType streamType) {
		mStreamType = streamType;
	}

	/** The stand-in plays no sound: it records what is said and ends after OoyStandIn.speechMillis / speed. */
	private void speak(String text) {
		mHandler.removeCallbacks(mHear);
		mHandler.removeCallbacks(mSpeechEnd);
		mLastSpeech = text;
		for (Map.Entry<String, String> e : mLexicon.entrySet()) {
			text = text.replace(e.getKey(), e.getValue());
		}
		OoyStandIn.SPOKEN.add(text);
		Log.i(TAG, "speak(" + mStreamType + ", " + mWavVolume + "): " + text);
		final int session = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
		post(() -> mListener.onTtsStarted(session));
		setState(SAgentClientState.SPEAKING);
		mHandler.postDelayed(mSpeechEnd, (long) (OoyStandIn.speechMillis / mSpeed));
	}

	public void activateBluetoothHeadsetControl() {
		// no headset on the stand-in
	}

	public void deactivateBluetoothHeadsetControl() {
	}

	//------------------------------ service ------------------------------

	/** Answers the client's compatibility and, with it, the current notices. */
	public void getClientUpdateInfo() {
		if (!online()) {
			post(() -> mListener.onSpotServerError());
			return;
		}
		int version = versionCode();
		final ClientCompatibility compatibility = version < OoyStandIn.requiredVersionCode ? ClientCompatibility.UPDATE_REQUIRED
				: version < OoyStandIn.latestVersionCode ? ClientCompatibility.UPDATE_AVAILABLE : ClientCompatibility.COMPATIBLE;
		post(() -> mListener.onRequestApplicationUpdate(compatibility));
		getServiceNotice();
	}

	public void getServiceNotice() {
		if (!online()) {
			post(() -> mListener.onSpotServerError());
			return;
		}
		final List<ServiceNoticeItem> notices = new ArrayList<ServiceNoticeItem>(OoyStandIn.NOTICES);
		post(() -> mListener.onResultServiceNotice(notices));
	}

	/** The app has no callback for the answer, so none is sent. */
	public void getClientAppConfig() {
	}

	/** The app has no callback for the answer, so none is sent. */
	public void getCurrentTime() {
	}

	public void logging(SAgentClientLoggingLog eventLog) {
		OoyStandIn.LOGS.add(eventLog.toString());
		Log.i(TAG, "log: " + eventLog);
	}

	/** Speaks the forecast of OoyStandIn.FORECASTS for the place and day asked. */
	public void requestKyodoForecast(KyodoParam param) {
		KyodoLocation place = KyodoLocation.getKyodoLocation(param.getPointCode());
		if (!online() || place == null) {
			post(() -> mListener.onSpotServerError());
			return;
		}
		boolean today = !"TOMORROW".equals(param.getForecastDate());
		String weather = OoyStandIn.FORECASTS.get(place.getPointCode() + (today ? "/TODAY" : "/TOMORROW"));
		String text;
		if (Locale.JAPANESE.getLanguage().equals(mLocale.getLanguage())) {
			String where = place.getDisp(true) + "の" + (today ? "今日" : "明日");
			text = weather != null ? where + "の天気は" + weather + "です。" : where + "の予報はありません。";
		} else {
			String where = place.getDisp(false) + " " + (today ? "today" : "tomorrow");
			text = weather != null ? "The weather in " + where + ": " + weather + "." : "There is no forecast for " + where + ".";
		}
		mHandler.postDelayed(() -> present(text), OoyStandIn.serverMillis);
	}

	//------------------------------ alarm / user / shift store ------------------------------

	public long alarmInsert(Context context, AlarmDto dto) {
		return OoyAlarmService.insert(context, dto);
	}

	public long alarmUpdate(Context context, AlarmDto dto) {
		return OoyAlarmService.update(context, dto);
	}

	public ArrayList<AlarmDto> alarmReadAll() {
		return OoyAlarmService.readAll(mContext);
	}

	/** The store holds this app's alarms only. */
	@Deprecated
	public ArrayList<AlarmDto> alarmOtherAppRead(String packageName) {
		return mContext.getPackageName().equals(packageName) ? alarmReadAll() : new ArrayList<AlarmDto>();
	}

	public AlarmDto alarmReadForOneData(long alarmId) {
		return OoyAlarmService.read(mContext, alarmId);
	}

	public long alarmDelete(Context context, AlarmDto dto) {
		return OoyAlarmService.delete(context, dto);
	}

	public AlarmDto newData() {
		return OoyAlarmService.newData();
	}

	public void setAlarm(AlarmDto dto) {
		OoyAlarmService.setAlarm(mContext, dto);
	}

	public void stopAlarm(AlarmDto dto) {
		OoyAlarmService.stopAlarm(mContext, dto);
	}

	public void cancelAlarm(AlarmDto dto) {
		OoyAlarmService.cancelAlarm(mContext, dto);
	}

	public long userInsert(Context context, UserDto dto) {
		mUser = dto;
		return 0;
	}

	public long userUpdate(Context context, UserDto dto) {
		mUser = dto;
		return 0;
	}

	public UserDto userRead() {
		return mUser;
	}

	@Deprecated
	public UserDto userOtherAppRead(String packageName) {
		return mContext.getPackageName().equals(packageName) ? mUser : null;
	}

	@Deprecated
	public long shiftInsert(Context context, ShiftDto dto) {
		mShift = dto;
		return 0;
	}

	@Deprecated
	public long shiftUpdate(Context context, ShiftDto dto) {
		mShift = dto;
		return 0;
	}

	/** The stand-in keeps no per-weekday shift times: always -1 (error). */
	public long shiftUpdate(Context context, int wdNo, String timeStr) {
		return -1;
	}

	public ShiftDto shiftRead() {
		return mShift;
	}

	@Deprecated
	public ShiftDto shiftOtherAppRead(String packageName) {
		return mContext.getPackageName().equals(packageName) ? mShift : null;
	}

	/** @return the installed agent apps: this one */
	public ArrayList<String> appRead() {
		ArrayList<String> apps = new ArrayList<String>();
		apps.add(mContext.getPackageName());
		return apps;
	}

	void alarmsChanged() {
		post(() -> mListener.updateAlarm());
	}

	//------------------------------ helpers ------------------------------

	private void setState(final SAgentClientState state) {
		mState = state;
		post(() -> mListener.onStateChanged(state));
	}

	private void post(Runnable callback) {
		mHandler.post(callback);
	}

	/** The server is reachable while the device has a connected network. */
	@SuppressWarnings("deprecation")
	private boolean online() {
		NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	private int versionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
