/*
 * Lookup from talk id to subtitle pair, filled once from parsed rows.
 */
package com.velnotra.script;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 字幕リスト。CSV 1行 = 会話ID,日本語字幕,英語字幕
 */
public class SubtitleTextList {
	private final HashMap<String, SubtitleTextInfo> mMap = new HashMap<String, SubtitleTextInfo>();

	public SubtitleTextList(ArrayList<String[]> rows) {
		for (String[] row : rows) {
			// Each row needs at least three columns or this throws ArrayIndexOutOfBoundsException;
			// a repeated id keeps the later row.
			mMap.put(row[0], new SubtitleTextInfo(row[1], row[2]));
		}
	}

	/** 会話IDの字幕、無ければ null */
	public SubtitleTextInfo getSubtitleTextInfo(String motionTalkId) {
		return mMap.get(motionTalkId);
	}

	public void allClear() { mMap.clear(); }
}
