// Stand-in for the voice-agent SDK's key sentences of a yes/no confirmation (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

public enum OoyKeySentenceConfirm {
	CONFIRM_YES,
	CONFIRM_NO
}
