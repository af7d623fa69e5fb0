/*
 * Immutable script item that carries one list id string, created only from inside this package.
 */
package com.velnotra.script;

public class ScriptItemMotion {
	private final String mListID;

	ScriptItemMotion(String listID) {
		mListID = listID;
	}

	/** 会話ID(SITYPE_MOTION_R ではカンマ区切りの候補) */
	public String listID() { return mListID; }
}
