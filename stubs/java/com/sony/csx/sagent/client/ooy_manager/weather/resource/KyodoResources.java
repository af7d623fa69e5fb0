// Stand-in for the voice-agent SDK's forecast resources (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager.weather.resource;

import java.util.Locale;

import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoLocation;

public final class KyodoResources {
	private KyodoResources() {
	}

	/**
	 * @param category only "DISP" (display name of a place) is held
	 * @param key place constant name
	 * @return the text in the locale's language, or null if there is none
	 */
	public static String get(Locale locale, String category, String key) {
		KyodoLocation location = KyodoLocation.getKyodoLocation(key);
		if (!"DISP".equals(category) || location == null) {
			return null;
		}
		return location.getDisp(Locale.JAPANESE.getLanguage().equals(locale.getLanguage()));
	}
}
