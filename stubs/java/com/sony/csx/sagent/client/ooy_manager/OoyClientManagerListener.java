// Stand-in for the voice-agent SDK's client listener (outside code that cannot be had): the callbacks
// the stand-in client manager reports, always posted on the main looper.
package com.sony.csx.sagent.client.ooy_manager;

import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import com.sony.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;

import java.util.List;
import java.util.Locale;

public interface OoyClientManagerListener {
	void onApplicationStarted();
	void onStateChanged(SAgentClientState state);
	void onStartProcessing();
	void onFinishProcessing();
	void onRecognizerPreRecognition();
	void onRecognizerReadyForSpeech();
	void onRecognizerEndOfSpeech();
	void onRecognizerError(String errorReason);
	void onRecognizerResult(String sentenceUID, String sentence);
	/** @param audioSessionId audio session of the speech output, -1 if none */
	void onTtsStarted(int audioSessionId);
	void onTtsUtteranceCompleted();
	void onResultReminder(OoykmegumiKeySentenceReminder keySentence);
	void onResultConfirmToUser(OoyKeySentenceConfirm keySentence);
	void onResultDailyAlarm(OoyKeySentenceDailyAlarm keySentence);
	void onResultConfirmStartQuestion(OoykmegumiKeySentenceConfirmStartQuestion keySentence);
	void onResultQuestionAnswer(OoykmegumiKeySentenceQuestionAnswer keySentence, OoykmegumiEventType eventType);
	void onResultMorningInfo(OoyKeySentenceMorningInfo keySentence);
	void onResultRecognizerOoy(OoykmegumiKeySentenceUtterance keySentence);
	/** The agent has no answer for what the user said. */
	void onResultErrorPresentation();
	void onResultServiceNotice(List<ServiceNoticeItem> noticeItems);
	void onRequestApplicationUpdate(SAgentClientUpdateInfo.ClientCompatibility compatibility);
	/** Text of a presentation the agent speaks. */
	void setSpotSubtitleText(String text);
	void onSpotServerError();
	/** The alarm store changed on the service side (a ring was handled). */
	void updateAlarm();
	/** @return the voice language the app keeps, or null for the agent's default (Japanese) */
	Locale getUtteranceLocalefromPreference();
}
