/*
 * Gives each of the twelve signs a rank for today by shuffling 1 to 12 with the date as the random
 * seed, so the same date always gives the same ranking. Also maps a month and day to a sign.
 */
package com.velnotra.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

/**
 * 星座占い。12星座の今日の順位(1..12)を日付ごとに決める
 */
public class UranaiDataInfo {

	/** 星座(1月1日から順) */
	public enum eZODIAC_TYPE {
		CAPRICORN, AQUARIUS, PISCES, ARIES, TAURUS, GEMINI, CANCER, LEO, VIRGO, LIBRA, SCORPIO, SAGITTARIUS
	}

	/** 各星座の開始日(月*100+日)。CAPRICORN は前年12/22から */
	private static final int[] ZODIAC_START = { 101, 120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123 };

	/** 1星座分の占い結果 */
	public static class UranaiItem {
		private final int mRating;

		UranaiItem(int rating) { mRating = rating; }

		/** 今日の順位(1が最高) */
		public int getRating() { return mRating; }
	}

	private int mDate = 0;			// 結果の日付(yyyyMMdd)
	private final ArrayList<Integer> mRanking = new ArrayList<Integer>();	// 星座順の順位

	/** 今日の結果が無ければ作る */
	public void checkUranaiData(Context context) {
		int today = DataManager.calenderConvertToInteger(Calendar.getInstance());
		// Reshuffles only when the date changes.
		if (mDate == today) return;
		mRanking.clear();
		for (int i = 1; i <= eZODIAC_TYPE.values().length; i++) mRanking.add(i);
		// The same seed on the same list gives the same order, including after a restart.
		Collections.shuffle(mRanking, new Random(today));
		mDate = today;
	}

	public void delete() {
		mRanking.clear();
		mDate = 0;
	}

	/** @param month 1..12 */
	public eZODIAC_TYPE checkZodiac(int month, int day) {
		int md = month * 100 + day;
		// From Dec 22 on, the date belongs to the Capricorn that starts that year; dates before
		// Jan 20 also end at index 0 in the loop below.
		if (md >= 1222) return eZODIAC_TYPE.CAPRICORN;
		int index = 0;
		for (int i = 0; i < ZODIAC_START.length; i++) {
			// Keeps the last start date that is not after the given date. For example, Feb 10
			// (210) passes 101 and 120 but not 219, giving index 1, AQUARIUS.
			if (md >= ZODIAC_START[i]) index = i;
		}
		return eZODIAC_TYPE.values()[index];
	}

	public UranaiItem getZodiacUranaiData(eZODIAC_TYPE zodiac) {
		// Refreshes first so the rank matches today; checkUranaiData does not use the context
		// argument.
		checkUranaiData(null);
		return new UranaiItem(mRanking.get(zodiac.ordinal()));
	}
}
