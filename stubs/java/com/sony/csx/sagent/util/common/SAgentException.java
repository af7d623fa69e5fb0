// Stand-in for the voice-agent SDK's exception (outside code that cannot be had).
package com.sony.csx.sagent.util.common;

public class SAgentException extends Exception {
	private final int mErrorcode;

	public SAgentException(int errorcode) {
		super("SAgent error " + errorcode);
		mErrorcode = errorcode;
	}

	public int getErrorcode() {
		return mErrorcode;
	}
}
