// Stand-in for the voice-agent SDK's key sentences of the night reminder (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

public enum OoykmegumiKeySentenceReminder {
	REMINDER_OK,
	REMINDER_CHANGE
}
