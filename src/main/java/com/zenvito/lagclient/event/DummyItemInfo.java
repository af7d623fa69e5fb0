/*
 * Packs a list of yyyymmdd stamp dates into four numbers: the count of 50-stamp pages, the stamps
 * on the current page, the latest stamp's year minus 2000, and that stamp's day of year. It also
 * rebuilds a date list from those four numbers. The backup and restore accessors read and write
 * the numbers one at a time. getStamp expands them into consecutive days ending on the latest
 * date, so a round trip keeps the count and the last date but not any gaps between dates.
 */
package com.zenvito.lagclient.event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DummyItemInfo
{
	private Integer mStampPageNum;
	private Integer mCurrentPageStampNum;
	private Integer mLastStampYear;
	private Integer mLastStampDate;

	public void setStamp(ArrayList<Integer> stamp)
	{
		int stampCnt = stamp.size();

		if (stampCnt < 1) {
			mStampPageNum = 0;
			mCurrentPageStampNum = 0;
			mLastStampYear = 0;
			mLastStampDate = 0;
			return;
		}

		// Pages hold 50 stamps: 120 stamps give (119 / 50) + 1 = 3 pages and 120 - 100 = 20 on the
		// current page; exactly 100 stamps give 2 pages with 50 on the last.
		mStampPageNum = (stampCnt - 1) / 50 + 1;
		mCurrentPageStampNum = stampCnt - (mStampPageNum - 1) * 50;

		// Sorts the caller's list in place so the last element is the latest date.
		Collections.sort(stamp);

		int lastStampDate = stamp.get(stampCnt - 1);
		// Peels the date apart from the right: 20240315 gives day 15, then month 3, then year
		// 2024.
		int day = lastStampDate % 100;
		lastStampDate /= 100;
		int month = lastStampDate % 100;
		lastStampDate /= 100;
		int year = lastStampDate % 10000;

		Calendar lastStampCal = Calendar.getInstance();
		lastStampCal.set(Calendar.YEAR, year);
		lastStampCal.set(Calendar.MONTH, month - 1);
		lastStampCal.set(Calendar.DATE, day);

		lastStampCal.set(Calendar.HOUR_OF_DAY, 0);
		lastStampCal.set(Calendar.MINUTE, 0);
		lastStampCal.set(Calendar.SECOND, 0);
		lastStampCal.set(Calendar.MILLISECOND, 0);
		// Stored as an offset from 2000, e.g. 2024 becomes 24; getStamp adds 2000 back.
		mLastStampYear = lastStampCal.get(Calendar.YEAR) - 2000;
		mLastStampDate = lastStampCal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * True only after setStamp has run or all four restore methods have been called.
	 */
	public boolean isSet()
	{
		return mStampPageNum != null && mCurrentPageStampNum != null &&
				mLastStampYear != null && mLastStampDate != null;
	}

	public Integer backupStampPageNum()
	{
		return mStampPageNum;
	}

	public Integer backupCurrentPageStampNum()
	{
		return mCurrentPageStampNum;
	}

	public Integer backupLastStampYear()
	{
		return mLastStampYear;
	}

	public Integer backupLastStampDate()
	{
		return mLastStampDate;
	}

	public void restoreStampPageNum(int num)
	{
		mStampPageNum = num;
	}

	public void restoreCurrentPageStampNum(int num)
	{
		mCurrentPageStampNum = num;
	}

	public void restoreLastStampYear(int year)
	{
		mLastStampYear = year;
	}

	public void restoreLastStampDate(int date)
	{
		mLastStampDate = date;
	}

	public ArrayList<Integer> getStamp()
	{
		ArrayList<Integer> ret = new ArrayList<>();

		// A page count of zero or null yields an empty list; otherwise the other three fields must
		// already be set, since they are unboxed below.
		if (mStampPageNum == null || mStampPageNum == 0) return ret;

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mLastStampYear + 2000);
		cal.set(Calendar.DAY_OF_YEAR, mLastStampDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// Starts at (pages - 1) * 50 + current, which is the original count: 3 pages with 20
		// current give 120 dates, produced newest first, one day back per pass.
		for (int remainNum = mStampPageNum * 50 - (50 - mCurrentPageStampNum); remainNum > 0; remainNum--) {
			int addVal;

			addVal = cal.get(Calendar.YEAR);

			addVal *= 100;
			addVal += cal.get(Calendar.MONTH) + 1;

			addVal *= 100;
			addVal += cal.get(Calendar.DATE);

			ret.add(addVal);

			cal.add(Calendar.DATE, -1);
		}

		Collections.sort(ret);
		return ret;
	}
}
