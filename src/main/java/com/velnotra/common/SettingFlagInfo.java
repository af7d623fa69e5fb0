/*
 * Keeps named boolean settings in a map; a name that was never set reads as false.
 */
package com.velnotra.common;

import java.util.HashMap;

/**
 * ON/OFF 設定(名前→値)。未設定の名前は false
 */
public class SettingFlagInfo {
	private HashMap<String, Boolean> mFlags = new HashMap<String, Boolean>();

	public boolean getFlag(String name) {
		Boolean flag = mFlags.get(name);
		// A stored false and a missing name read the same.
		return flag != null && flag;
	}

	public void setFlag(String name, boolean flag) {
		mFlags.put(name, flag);
	}

	public void delete() {
		mFlags.clear();
	}
}
