/*
 * Immutable script item holding one wait length, stored as a long.
 */
package com.velnotra.script;

public class ScriptItemWait {
	private final long mWaitTime;

	ScriptItemWait(long waitTime) {
		mWaitTime = waitTime;
	}

	/** 待ち時間(ミリ秒) */
	public long waitTime() { return mWaitTime; }
}
