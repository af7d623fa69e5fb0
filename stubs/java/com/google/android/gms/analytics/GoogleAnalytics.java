// Stand-in for the analytics SDK (outside code that cannot be had): makes trackers that log hits
// and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) sInstance = new GoogleAnalytics();
		return sInstance;
	}

	/** @param configResId tracker configuration (not read: nothing is sent) */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
