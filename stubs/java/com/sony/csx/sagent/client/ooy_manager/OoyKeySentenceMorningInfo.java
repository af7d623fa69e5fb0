// Stand-in for the voice-agent SDK's key sentences of the morning information choice (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

public enum OoyKeySentenceMorningInfo {
	WEATHER,
	FORTUNE,
	GARBAGE_DAY
}
