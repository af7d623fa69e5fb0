/*
 * Static helpers over the stored mood value. Additions go through DataAccessManager.addGokigen
 * with the 0..160 bounds, and reads come from PersistentDataManager, falling back to 50 when
 * nothing is stored. The value maps to a MoodType band, which drives the best-mood check and the
 * homecoming scenario ID.
 */
package com.velnotra.megumi.app.ui.mood;

import com.velnotra.common.SettingFlagInfo;
import com.velnotra.megumi.app.MyApplication;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;

import java.util.Locale;

/**
 * 気分メーター(ごきげん値 0..160、PersistentDataManager に保存)
 */
public final class MoodMeter {
	public static final int MOOD_MAX = 160;
	public static final int MOOD_MIN = 0;
	private static final int MOOD_DEFAULT = 50;

	/** 気分の段階(高い順) */
	public enum MoodType {
		/**
		 * Bands are listed from the highest lower bound down, and typeOf relies on this order to
		 * take the first band the mood reaches.
		 */
		HIGH(120), MID_HIGH(80), MEDIUM(40), MID_LOW(20), LOW(MOOD_MIN);

		private final int mFrom;	// この段階の下限

		MoodType(int from) { mFrom = from; }
	}

	/** 変化前のごきげん値(メーター表示用) */
	private static Integer sOldMood = null;

	/** ごきげん値を加算してサーバーにも送る */
	public static void addMoodValue(int value) {
		addMoodValue(value, true);
	}

	/**
	 * ごきげん値を加算(0..160 に収める)
	 * @param toServer true : サーバーにも送る
	 */
	public static void addMoodValue(int value, boolean toServer) {
		// Keeping the value within MOOD_MIN..MOOD_MAX is left to addGokigen, which receives both
		// bounds.
		DataAccessManager.addGokigen(value, MOOD_MAX, MOOD_MIN, null, toServer, null);
	}

	public static MoodType getMoodType() {
		return typeOf(mood());
	}

	public static boolean isBestMood() {
		return getMoodType() == MoodType.HIGH;
	}

	public static boolean isMoodMax() {
		return mood() >= MOOD_MAX;
	}

	public static boolean isMoodMin() {
		return mood() <= MOOD_MIN;
	}

	/** 変化前の値として記録する(アイテム使用時) */
	public static void copyToOldData(int mood) {
		sOldMood = mood;
	}

	/**
	 * 帰宅中(flag_home_coming、夜モードでない)なら、気分に応じた戻ってくるシナリオID("homecoming_段階名")
	 * @return シナリオID、無ければ ""
	 */
	public static String getHomeComingScenarioId() {
		SettingFlagInfo flags = MyApplication.getDataManager().settingFlagInfo();
		if (!flags.getFlag("flag_home_coming") || flags.getFlag("flag_night_mode")) return "";
		// Example: a mood of 85 is MID_HIGH, which gives homecoming_mid_high. Locale.ROOT keeps
		// the lower-casing independent of the device language.
		return "homecoming_" + getMoodType().name().toLowerCase(Locale.ROOT);
	}

	private static int mood() {
		Integer g = PersistentDataManager.getGokigen();
		// With no stored value, the default 50 falls in MEDIUM.
		return g != null ? g : MOOD_DEFAULT;
	}

	private static MoodType typeOf(int mood) {
		// Example: 85 fails HIGH at 120 and passes MID_HIGH at 80. A negative value matches no
		// band and reaches the LOW fallback.
		for (MoodType type : MoodType.values()) {
			if (mood >= type.mFrom) return type;
		}
		return MoodType.LOW;
	}

	private MoodMeter() {}
}
