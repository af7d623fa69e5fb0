/*
 * Copies one costume row out of ContentValues when it is constructed and keeps the two strings
 * immutable. A key that is missing from the row leaves its field null.
 */
package com.velnotra.megumi.app.ui;

import android.content.ContentValues;
import android.content.Context;

import com.velnotra.megumi.R;

/**
 * 衣装アイテム表の1行
 */
public class CostumeItem {
	private final String mItemName;
	private final String mReleaseDay;

	public CostumeItem(Context context, ContentValues cv) {
		mItemName = cv.getAsString("|アイテム名|");
		mReleaseDay = cv.getAsString(context.getString(R.string.purchase_item_release));
	}

	public String getItemName() { return mItemName; }

	/** 解放条件(例 "EventStart_3") */
	public String getReleaseDay() { return mReleaseDay; }
}
