/*
 * Immutable pair of Japanese and English subtitle strings for one talk id.
 */
package com.velnotra.script;

public class SubtitleTextInfo {
	private final String mJp;
	private final String mEn;

	SubtitleTextInfo(String jp, String en) {
		mJp = jp;
		mEn = en;
	}

	public String subtitleJp() { return mJp; }
	public String subtitleEn() { return mEn; }
}
