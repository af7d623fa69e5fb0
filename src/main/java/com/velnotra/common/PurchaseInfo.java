/*
 * Counts purchases for each item name.
 */
package com.velnotra.common;

import java.util.HashMap;

/**
 * 購入済みアイテム(アイテム名→購入数)
 */
public class PurchaseInfo {
	private HashMap<String, Integer> mItems = new HashMap<String, Integer>();

	public boolean isPurchased(String itemName) {
		Integer num = mItems.get(itemName);
		// A name stored with a count of 0 or less is not purchased, although hasItem still reports
		// it.
		return num != null && num > 0;
	}

	public boolean hasItem(String itemName) {
		return mItems.containsKey(itemName);
	}

	public void setNumPurchased(String itemName, int num) {
		mItems.put(itemName, num);
	}

	public void addItem(String itemName, int num) {
		Integer now = mItems.get(itemName);
		// An unknown name starts from 0.
		mItems.put(itemName, (now != null ? now : 0) + num);
	}
}
