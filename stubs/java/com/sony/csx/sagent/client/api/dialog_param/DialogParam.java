// Stand-in for the voice-agent SDK's dialog parameters (outside code that cannot be had).
package com.sony.csx.sagent.client.api.dialog_param;

/**
 * 対話パラメータ。The stand-in always ends a dialog after one answer, so the flag is only kept.
 */
public class DialogParam {
	private boolean mStopOnWaitForUser = false;

	public void setStopOnWaitForUser(boolean stop) {
		mStopOnWaitForUser = stop;
	}
}
