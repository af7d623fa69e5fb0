// Stand-in for the analytics SDK's tracker (outside code that cannot be had): records each hit in
// the log, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private static final String TAG = "Analytics";

	private double mSampleRate = 100;
	private String mScreenName;

	public void setSampleRate(double percent) {
		mSampleRate = percent;
	}

	/** The name is attached to the hits sent after this call. */
	public void setScreenName(String name) {
		mScreenName = name;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> logged = new HashMap<String, String>(hit);
		if (mScreenName != null) logged.put("screenName", mScreenName);
		// Logs every hit whatever the rate; the real tracker drops sampled-out hits.
		Log.i(TAG, "hit (sampleRate " + mSampleRate + "%) " + logged);
	}
}
