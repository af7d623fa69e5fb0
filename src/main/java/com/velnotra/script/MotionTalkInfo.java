/*
 * Holds one talk entry: its ID, a motion ID, an optional expression, and an ordered list of play
 * data strings that are either text to speak or audio file names.
 */
package com.velnotra.script;

import java.util.ArrayList;

/**
 * モーションしながらの会話1件(モーションID・表情・再生データ列)
 */
public class MotionTalkInfo {

	/** 再生データの種類 */
	public enum eTALK_INFO_TYPE {
		/** 読み上げるテキスト */
		TITYPE_TEXT,
		/** 音声ファイル(.wav/.ogg) */
		TITYPE_FILE
	}

	private final String mId;
	private final String mMotionID;
	private final String mExpression;
	private final ArrayList<String> mPlayData = new ArrayList<String>();

	public MotionTalkInfo(String id, String motionID, String expression) {
		mId = id;
		mMotionID = motionID;
		mExpression = expression;
	}

	public String id() { return mId; }
	public String motionID() { return mMotionID; }
	public String expression() { return mExpression; }
	/**
	 * Returns false for both null and empty, so callers skip the expression in either case.
	 */
	public boolean isExpression() { return mExpression != null && !mExpression.isEmpty(); }

	public int playDataMax() { return mPlayData.size(); }
	public String playData(int index) { return mPlayData.get(index); }
	public void addPlayData(String data) { mPlayData.add(data); }
	public void clear() { mPlayData.clear(); }

	/** 末尾より後(再生し終えた会話)は再生するファイルが無いのでテキスト扱い */
	public eTALK_INFO_TYPE playDataType(int index) {
		// Example: voice_01.ogg counts as a file, while voice_01.OGG counts as text, because the
		// suffix check is case-sensitive.
		String data = index < mPlayData.size() ? mPlayData.get(index) : "";
		return (data.endsWith(".wav") || data.endsWith(".ogg")) ? eTALK_INFO_TYPE.TITYPE_FILE : eTALK_INFO_TYPE.TITYPE_TEXT;
	}
}
