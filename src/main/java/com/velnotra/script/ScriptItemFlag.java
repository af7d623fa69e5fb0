/*
 * Carries the arguments of a flag-type scenario item: a flag name, jump tags for true and false,
 * and a value to set. Which fields parseItem fills depends on the item type; the unused ones hold
 * empty strings or false.
 */
package com.velnotra.script;

public class ScriptItemFlag {
	private final String mFlagName;
	private final String mTrueID;
	private final String mFalseID;
	private final boolean mChangeFlag;

	ScriptItemFlag(String flagName, String trueID, String falseID, boolean changeFlag) {
		mFlagName = flagName;
		mTrueID = trueID;
		mFalseID = falseID;
		mChangeFlag = changeFlag;
	}

	public String flagName() { return mFlagName; }
	/** フラグが真の時のジャンプ先タグ(空=ジャンプしない) */
	public String trueID() { return mTrueID; }
	/** フラグが偽の時のジャンプ先タグ(空=ジャンプしない) */
	public String falseID() { return mFalseID; }
	/** SITYPE_FLAG_SET / SITYPE_EVENT_MUTE で設定する値 */
	public boolean changeFlag() { return mChangeFlag; }
}
