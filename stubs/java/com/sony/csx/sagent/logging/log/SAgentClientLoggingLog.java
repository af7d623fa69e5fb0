// Stand-in for the voice-agent SDK's service log entry (outside code that cannot be had).
package com.sony.csx.sagent.logging.log;

public class SAgentClientLoggingLog {
	private final String mEvent;
	private final String mOptions;

	public SAgentClientLoggingLog(String event, String options) {
		mEvent = event;
		mOptions = options;
	}

	@Override
	public String toString() {
		return mEvent + " " + mOptions;
	}
}
