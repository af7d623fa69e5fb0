// Stand-in for the voice-agent SDK's client state (outside code that cannot be had).
package com.sony.csx.sagent.client.api.client_state;

import java.util.EnumSet;

/**
 * エージェントの状態
 */
public enum SAgentClientState {
	STOPPED,
	RECOGNIZING,
	SPEAKING,
	PROCESSING;

	public boolean isOneOf(EnumSet<SAgentClientState> states) {
		return states.contains(this);
	}
}
