/*
 * Once autoTimerStart has run, ends the app through VelnotraMegumiMainActivity.exit when
 * checkTimer sees ten minutes (600000 ms) pass with no restart or stop.
 */
package com.velnotra.common;

import android.os.SystemClock;

import com.velnotra.megumi.VelnotraMegumiMainActivity;

/**
 * 操作が無いまま一定時間たったらアプリを終了する
 */
public class AutoFinishManager {
	/** 自動終了までの時間(ミリ秒) */
	public static final long AUTO_FINISH_TIME = 10 * 60 * 1000;

	private long mStartTime = 0;
	private boolean mbRunning = false;

	/** 計測を(再)開始 */
	public void autoTimerStart() {
		mStartTime = SystemClock.elapsedRealtime();
		mbRunning = true;
	}

	public void autoTimerStop() {
		mbRunning = false;
	}

	/** 毎フレーム呼ぶ。時間切れなら終了 */
	public void checkTimer() {
		// elapsedRealtime keeps counting through device sleep and ignores wall-clock changes.
		// Clearing the flag first makes exit run only once per start.
		if (mbRunning && SystemClock.elapsedRealtime() - mStartTime >= AUTO_FINISH_TIME) {
			mbRunning = false;
			VelnotraMegumiMainActivity.exit();
		}
	}
}
