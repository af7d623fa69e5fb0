/*
 * Reads only the header of an image file or stream to return its width and height, without
 * allocating pixel memory.
 */
package com.velnotra.common;

import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 画像を読み込まずに大きさだけ得る
 */
public final class BitmapUtil {

	/** @return {幅, 高さ} */
	public static int[] getBitmapMetrics(String path) {
		BitmapFactory.Options options = boundsOnly();
		BitmapFactory.decodeFile(path, options);
		// Both values are -1 when the file cannot be decoded.
		return new int[] { options.outWidth, options.outHeight };
	}

	/** @return {幅, 高さ} */
	public static int[] getBitmapMetrics(InputStream in) {
		BitmapFactory.Options options = boundsOnly();
		// The stream is read but not closed, so the caller still owns it, and its position has
		// moved past the header.
		BitmapFactory.decodeStream(in, null, options);
		return new int[] { options.outWidth, options.outHeight };
	}

	private static BitmapFactory.Options boundsOnly() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, the decode calls return null and only fill outWidth and outHeight.
		options.inJustDecodeBounds = true;
		return options;
	}

	private BitmapUtil() {}
}
