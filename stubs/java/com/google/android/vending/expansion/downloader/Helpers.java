// Stand-in for the expansion-file downloader library (outside code that cannot be had): the two
// path functions for the expansion (OBB) file.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

	/** @return "main.&lt;versionCode&gt;.&lt;package&gt;.obb" or "patch.…" */
	public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	/** @return &lt;external storage&gt;/Android/obb/&lt;package&gt;/&lt;fileName&gt; */
	public static String generateSaveFileName(Context context, String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + context.getPackageName() + File.separator + fileName;
	}
}
