/*
 * Declares everything the app asks of the OOY voice agent client, grouped under the //! headings:
 * conversation control, speech output and its user lexicon, headset control, server queries,
 * alarm, user and shift records, scenario events and re-initialisation for a new locale. The app
 * reaches the one instance through OoyControllerSingletonHolder. The void methods return nothing
 * here, so callers learn any outcome elsewhere. The record methods return their result directly,
 * as a DTO, a list, or a long count or ID that is negative on failure.
 */
package com.velnotra.megumi.app.controller;

import android.content.Context;

import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.ooy_service_lib.ooy_shift.model.ShiftDto;
import com.sony.csx.ooy_service_lib.ooy_user.model.UserDto;
import com.sony.csx.sagent.client.ooy_manager.tts.TTSStreamType;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoParam;
import com.sony.csx.sagent.logging.log.SAgentClientLoggingLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * OOYクライアント（音声エージェント）の操作。
 * 結果は OoyViewModel を経由して View に非同期で返る。
 */
public interface OoyController {
	//! 対話
	void start();
	void stop();
	void cancel(boolean flag);
	void repeatLastPresentation();
	void putSentence(String sentence);

	//! 発話(TTS)
	void stopTTS();
	void startSpeak(String text);
	void stopSpeak();
	void startSpeakByYomi(String yomi);
	void startSpeakPhonetic(String phonetic);
	void addTextToSpeechUserLexItem(String midashi, String yomi);
	void removeTextToSpeechUserLexAllItems();
	boolean SetVolumeforPlayWav(float volume);
	void setSpeedTTS(float speed);
	void setStreamTypeforPlayWav(TTSStreamType streamType);

	//! Bluetoothヘッドセット
	void activateBluetoothHeadsetControl();
	void deactivateBluetoothHeadsetControl();

	//! サーバー情報
	void getClientUpdateInfo();
	void getServiceNotice();
	void getClientAppConfig();
	void logging(SAgentClientLoggingLog eventLog);
	void getCurrentTime();
	void requestKyodoForecast(KyodoParam param);

	//! アラーム（long の戻り値は負でエラー）
	long alarmInsert(AlarmDto dto);
	long alarmUpdate(AlarmDto dto);
	ArrayList<AlarmDto> alarmReadAll();
	@Deprecated
	ArrayList<AlarmDto> alarmOtherAppRead(String packageName);
	AlarmDto alarmReadForOneData(long alarmId);
	long alarmDelete(AlarmDto dto);
	AlarmDto newData();
	void setAlarm(AlarmDto dto);
	void stopAlarm(AlarmDto dto);
	void cancelAlarm(AlarmDto dto);

	//! ユーザー・出勤情報
	long userInsert(UserDto dto);
	long userUpdate(UserDto dto);
	UserDto userRead();
	@Deprecated
	UserDto userOtherAppRead(String packageName);
	@Deprecated
	long shiftInsert(ShiftDto dto);
	@Deprecated
	long shiftUpdate(Context c, ShiftDto dto);
	/**
	 * Takes the shift as a day number and a time string instead of a ShiftDto, which makes it the
	 * one shift write that is not deprecated.
	 */
	long shiftUpdate(Context c, int wdNo, String timeStr);
	ShiftDto shiftRead();
	@Deprecated
	ShiftDto shiftOtherAppRead(String packageName);
	ArrayList<String> appRead();

	//! シナリオイベント
	void startReminder();
	void startConfirmToUser();
	void startAlarmScenario();
	void startMorningInfo();
	void startConfirmStartQuestion();
	/** @return false if there is no question event for the number */
	boolean startQuestion(int questionNo);

	//! 音声言語を変えて再初期化
	void initialize(Locale locale);
}
