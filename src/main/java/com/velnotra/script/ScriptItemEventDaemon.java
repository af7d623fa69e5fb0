/*
 * Holds the intro and begin scenario IDs read from a MONTHLY_EVENT_DAEMON line.
 */
package com.velnotra.script;

public class ScriptItemEventDaemon {
	/** イベント導入シナリオID */
	public final String INTRO_NAME;
	/** イベント開始シナリオID */
	public final String BEGIN_NAME;

	ScriptItemEventDaemon(String introName, String beginName) {
		INTRO_NAME = introName;
		BEGIN_NAME = beginName;
	}
}
