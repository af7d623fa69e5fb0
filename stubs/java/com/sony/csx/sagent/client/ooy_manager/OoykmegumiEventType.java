// Stand-in for the voice-agent SDK's app event types (outside code that cannot be had).
// Order matters: the app maps ordinal() - 1 of a question to the monthly event id 1..6.
package com.sony.csx.sagent.client.ooy_manager;

public enum OoykmegumiEventType {
	REMINDER,
	CONFIRM_START_QUESTION,
	ooykmegumi_QUESTION1,
	ooykmegumi_QUESTION2,
	ooykmegumi_QUESTION3,
	ooykmegumi_QUESTION4,
	ooykmegumi_QUESTION5,
	ooykmegumi_QUESTION6
}
