/*
 * Holds the scenario ID that a JAMP item switches playback to.
 */
package com.velnotra.script;

public class ScriptItemJamp {
	private final String mScenarioID;

	ScriptItemJamp(String scenarioID) {
		mScenarioID = scenarioID;
	}

	/** 切り替え先のシナリオID */
	public String scenarioID() { return mScenarioID; }
}
