// Stand-in for the voice-agent SDK's key sentences of the alarm scenario (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

public enum OoyKeySentenceDailyAlarm {
	GOOD_MORNING
}
