// Stand-in for the voice-agent SDK's speech output stream type (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager.tts;

public enum TTSStreamType {
	MEDIA,
	ALARM
}
