/*
 * Immutable script item holding one jump target tag string, set on construction.
 */
package com.velnotra.script;

public class ScriptItemTagJamp {
	private final String mTagID;

	ScriptItemTagJamp(String tagID) {
		mTagID = tagID;
	}

	/** ジャンプ先タグ(種別によってはカンマ区切りの候補) */
	public String tagID() { return mTagID; }
}
