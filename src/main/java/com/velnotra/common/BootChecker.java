/*
 * Lets an alarm show its screen only when the audio mode is neither a phone call nor a
 * communication call. When it is blocked, info shows a long toast.
 */
package com.velnotra.common;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.velnotra.megumi.R;

/**
 * アラームで画面を出してよいかの確認(通話中は出さない)
 */
public final class BootChecker {

	public static boolean pass(Context context) {
		int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
		// MODE_IN_COMMUNICATION covers VoIP calls, which MODE_IN_CALL does not.
		return mode != AudioManager.MODE_IN_CALL && mode != AudioManager.MODE_IN_COMMUNICATION;
	}

	/** 出さなかった理由を知らせる */
	public static void info(Context context) {
		Toast.makeText(context, R.string.boot_check_in_call, Toast.LENGTH_LONG).show();
	}

	private BootChecker() {}
}
