/*
 * Shows a short toast from its constructor, only while Common.sDebugSwitch is on; the object has
 * no other use.
 */
package com.velnotra.common;

import android.content.Context;
import android.widget.Toast;

/**
 * デバッグ用トースト(デバッグスイッチが ON の時だけ表示)
 */
public class ToastUtil {
	public ToastUtil(Context context, String message) {
		if (Common.sDebugSwitch) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
