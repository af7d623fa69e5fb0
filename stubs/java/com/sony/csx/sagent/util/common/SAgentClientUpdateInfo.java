// Stand-in for the voice-agent SDK's client update information (outside code that cannot be had).
package com.sony.csx.sagent.util.common;

public class SAgentClientUpdateInfo {
	/** How the installed client stands against the versions the service publishes. */
	public enum ClientCompatibility {
		COMPATIBLE,
		UPDATE_AVAILABLE,
		UPDATE_REQUIRED
	}
}
