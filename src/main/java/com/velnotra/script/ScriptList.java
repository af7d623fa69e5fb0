/*
 * Ordered, growable sequence of script items for one scenario, filled through add and read by
 * index or by tag.
 */
package com.velnotra.script;

import java.util.ArrayList;

/**
 * 1シナリオ分のアイテム列
 */
public class ScriptList {
	private final ArrayList<ScriptItemInfo.ScriptItem> mItems = new ArrayList<ScriptItemInfo.ScriptItem>();

	void add(ScriptItemInfo.ScriptItem item) {
		mItems.add(item);
	}

	int size() {
		return mItems.size();
	}

	ScriptItemInfo.ScriptItem get(int index) {
		// Out-of-range indexes, including the -1 from indexOfTag, give null instead of throwing.
		return (index >= 0 && index < mItems.size()) ? mItems.get(index) : null;
	}

	/** タグの位置、無ければ -1 */
	int indexOfTag(String tag) {
		for (int i = 0; i < mItems.size(); i++) {
			if (tag.equals(mItems.get(i).tag())) return i;
		}
		return -1;
	}
}
