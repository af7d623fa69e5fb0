// Stand-in for the voice-agent SDK's key sentences of "shall we start the question?" (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

public enum OoykmegumiKeySentenceConfirmStartQuestion {
	OK,
	POSTPONE
}
