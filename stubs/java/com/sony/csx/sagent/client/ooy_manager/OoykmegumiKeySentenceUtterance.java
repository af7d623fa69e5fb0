// Stand-in for the voice-agent SDK's key sentences of free talk (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

public enum OoykmegumiKeySentenceUtterance {
	WEATHER_TODAY,
	WEATHER_TOMORROW,
	ANSWER_QUESTION,
	NEGATIVE_TALK
}
