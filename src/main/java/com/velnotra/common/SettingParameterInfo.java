/*
 * Keeps named integer settings in a map; a name that was never set reads as 0, and addParam builds
 * on that.
 */
package com.velnotra.common;

import com.velnotra.event.MonthlyEvent;

import java.util.HashMap;

/**
 * 数値パラメータ設定(名前→値)。未設定の名前は 0
 */
public class SettingParameterInfo {
	private HashMap<String, Integer> mParams = new HashMap<String, Integer>();

	public int getParam(String name) {
		Integer value = mParams.get(name);
		return value != null ? value : 0;
	}

	public void setParam(String name, int value) {
		mParams.put(name, value);
	}

	public void addParam(String name, int value) {
		// A missing name starts at 0, so addParam("x", 2) on an empty map stores 2.
		setParam(name, getParam(name) + value);
	}

	public void delete() {
		mParams.clear();
	}

	/** 月間イベントの時刻取得元(デバッグ設定 "debug_datetime_mode"、既定はサーバー) */
	public MonthlyEvent.FromWhatClock getDebugDateTimeMode() {
		// The stored value is used as an ordinal. An unset value gives the first constant, and a
		// value outside the enum's range throws.
		return MonthlyEvent.FromWhatClock.values()[getParam("debug_datetime_mode")];
	}
}
