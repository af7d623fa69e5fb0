// Stand-in for the voice-agent SDK's preference factory (outside code that cannot be had).
// The stand-in keeps no SDK preferences of its own; the alarm store uses the app's preferences.
package com.sony.csx.sagent.util.preference;

import android.content.Context;

public final class PreferenceFactory {
	private PreferenceFactory() {
	}

	public static void createFactory(Context context, String name) {
	}

	public static void destroyFactory() {
	}
}
