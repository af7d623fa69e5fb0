/*
 * Holds the last and first boot times plus the day and boot counters kept in the save data.
 */
package com.velnotra.common;

/**
 * 起動情報
 */
public class BootInfo {
	private DateInfo mLastBoot = new DateInfo();	// 最終起動日時
	private DateInfo mFastBoot = new DateInfo();	// 初回起動日時
	/** 初回起動日からの日数(初回起動日=1) */
	public int lapsedDayCount = 0;
	/** 今日の起動回数 */
	public int bootDayCount = 0;

	/**
	 * Returns the live object, so callers update the stored time in place.
	 */
	public DateInfo lastBoot() { return mLastBoot; }

	public DateInfo fastBoot() { return mFastBoot; }
}
