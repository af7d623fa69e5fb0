/*
 * Immutable script line: Japanese and English text, a motion id and an optional expression.
 */
package com.velnotra.script;

public class ScriptItemSentence {
	private final String mJp;
	private final String mEn;
	private final String mMotionID;
	private final String mExpression;

	ScriptItemSentence(String jp, String en, String motionID, String expression) {
		mJp = jp;
		mEn = en;
		mMotionID = motionID;
		mExpression = expression;
	}

	public String sentence_jp() { return mJp; }
	public String sentence_en() { return mEn; }
	public String motionID() { return mMotionID; }
	public String expression() { return mExpression; }
	/**
	 * Pass "" for no expression; a null one makes this throw NullPointerException.
	 */
	public boolean isExpression() { return !mExpression.isEmpty(); }
}
