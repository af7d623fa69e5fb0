/*
 * Stores one garbage type id per weekday and maps ids to the eGOMI_TYPE constants.
 */
package com.velnotra.common;

/**
 * 曜日ごとのゴミ出し種別
 */
public class GarbageDayInfo {

	public enum eGOMI_TYPE {
		GOMI_NON(0),		// なし
		GOMI_KANEN(1),		// 可燃
		GOMI_HUNEN(2),		// 不燃
		GOMI_SHIGEN(3),		// 資源
		GOMI_PLASTIC(4);	// プラスチック

		private final int mId;

		eGOMI_TYPE(int id) { mId = id; }

		public int getId() { return mId; }

		/**
		 * An unknown id gives GOMI_NON instead of failing.
		 */
		public static eGOMI_TYPE valueOf(int id) {
			for (eGOMI_TYPE type : values()) {
				if (type.mId == id) return type;
			}
			return GOMI_NON;
		}
	}

	private int[] mDays = new int[7];	// 日曜..土曜

	/** @param dayOfWeek Calendar.DAY_OF_WEEK (日曜=1..土曜=7) */
	public int getGarbageDayData(int dayOfWeek) {
		// Sunday (1) reads index 0; a value outside 1 to 7 throws.
		return mDays[dayOfWeek - 1];
	}

	public void delete() {
		// Replaces the array, so every day resets to 0, which is GOMI_NON's id.
		mDays = new int[7];
	}
}
