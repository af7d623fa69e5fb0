// Stand-in for the voice-agent SDK's forecast places (outside code that cannot be had): a small table of
// places with their point codes and display names.
package com.sony.csx.sagent.client.ooy_manager.weather.api;

public enum KyodoLocation {
	SAPPORO("14163", "札幌", "Sapporo"),
	SENDAI("34392", "仙台", "Sendai"),
	TOKYO("44132", "東京", "Tokyo"),
	NAGOYA("51106", "名古屋", "Nagoya"),
	OSAKA("62078", "大阪", "Osaka"),
	HIROSHIMA("67437", "広島", "Hiroshima"),
	FUKUOKA("82182", "福岡", "Fukuoka"),
	NAHA("91197", "那覇", "Naha");

	private final String mPointCode;
	private final String mDispJa;
	private final String mDispEn;

	KyodoLocation(String pointCode, String dispJa, String dispEn) {
		mPointCode = pointCode;
		mDispJa = dispJa;
		mDispEn = dispEn;
	}

	public String getPointCode() {
		return mPointCode;
	}

	/** 日本語/英語表示名 */
	public String getDisp(boolean japanese) {
		return japanese ? mDispJa : mDispEn;
	}

	/**
	 * @param key constant name, point code or display name
	 * @return the place, or null if the table has none
	 */
	public static KyodoLocation getKyodoLocation(String key) {
		for (KyodoLocation l : values()) {
			if (l.name().equalsIgnoreCase(key) || l.mPointCode.equals(key)
					|| l.mDispJa.equals(key) || l.mDispEn.equalsIgnoreCase(key)) {
				return l;
			}
		}
		return null;
	}
}
