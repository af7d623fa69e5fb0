/*
 * Immutable script item that names one monthly-event step through its Type, fixed when the
 * package-private constructor runs.
 */
package com.velnotra.script;

public class ScriptItemMonthlyEvent {
	/** 月間イベントの処理種別 */
	public enum Type {
		ShowManual, EventCheck, BeginEvent, EventClear, ShowEureka, ShowTimeLimit, ShowPlayGame, HidePlayGame
	}

	public final Type TYPE;

	ScriptItemMonthlyEvent(Type type) {
		TYPE = type;
	}
}
