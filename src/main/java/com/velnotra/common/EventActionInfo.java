/*
 * Holds one motion-table row: the id, intro and repeat motion names from its first three CSV
 * columns, fixed once built.
 */
package com.velnotra.common;

/**
 * モーションテーブルの1行: モーションID → 開始モーション名・繰り返しモーション名
 */
public class EventActionInfo {
	private final String mId;
	private final String mIntro;
	private final String mRepeat;

	public EventActionInfo(String id, String intro, String repeat) {
		mId = id;
		mIntro = intro;
		mRepeat = repeat;
	}

	public String id() { return mId; }
	public String motionIntro() { return mIntro; }
	public String motionRepeat() { return mRepeat; }
}
