/*
 * Immutable script item holding one system command string, set by the package-private constructor.
 */
package com.velnotra.script;

public class ScriptItemSystem {
	private final String mSystem;

	ScriptItemSystem(String system) {
		mSystem = system;
	}

	/** "メイン,サブ" 形式のシステムコマンド */
	public String system() { return mSystem; }
}
