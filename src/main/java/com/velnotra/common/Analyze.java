/*
 * Reads CSV assets line by line into string arrays and builds the motion table from those rows.
 * Also formats time and speech text: AM/PM labels, 12-hour hours, the @lapsed_days placeholder,
 * and SSML break and prosody tags.
 */
package com.velnotra.common;

import android.content.Context;

import com.velnotra.megumi.app.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * アセット読み込みとシナリオ文字列の解析
 */
public final class Analyze {
	private static final String MOTION_TABLE_FILE = "script/motion_table.csv";	// モーションID,開始モーション,繰り返しモーション

	/** SSML の prosody 値 */
	public enum Prosody {
		/**
		 * Each constant carries the attribute value text that prosody() writes into the tag.
		 */
		X_LOW("x-low"), LOW("low"), MEDIUM("medium"), HIGH("high"), X_HIGH("x-high");

		private final String mValue;

		Prosody(String value) { mValue = value; }
	}

	/**
	 * スクランブルされたアセット。このビルドでは復号しないので常に空。
	 */
	public static byte[] readScrambleData(Context context, String assetPath, int key) {
		return new byte[0];
	}

	/**
	 * スクランブルされたファイル(OBB内)。このビルドでは復号しないので常に空。
	 */
	public static byte[] readScrambleDataLocal(Context context, String path, int key) {
		return new byte[0];
	}

	/**
	 * スクランブルされたCSVアセット。このビルドでは復号しないので常に空。
	 */
	public static ArrayList<String[]> readCsvScramble(Context context, String assetPath) {
		return new ArrayList<String[]>();
	}

	/** CSVアセット(UTF-8、1行1レコード、カンマ区切り、空行は除く) */
	public static ArrayList<String[]> readCsv(Context context, String assetPath) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines holding only whitespace are skipped. The -1 limit keeps trailing empty
				// fields, so "a,," gives ["a", "", ""]. Quotes are not handled, so a comma always
				// splits a field.
				if (!line.trim().isEmpty()) rows.add(line.split(",", -1));
			}
		} catch (IOException e) {
			// A missing or unreadable asset ends as an unchecked exception that carries the asset
			// path.
			throw new IllegalStateException(assetPath, e);
		}
		return rows;
	}

	/** モーションテーブル */
	public static ArrayList<EventActionInfo> createMotionTableInfo(Context context) {
		ArrayList<EventActionInfo> table = new ArrayList<EventActionInfo>();
		for (String[] row : readCsv(context, MOTION_TABLE_FILE)) {
			// Each row needs at least three columns, or the indexing throws; any extra columns are
			// ignored.
			table.add(new EventActionInfo(row[0], row[1], row[2]));
		}
		return table;
	}

	/** 午前/午後(UI言語) */
	public static String getAMPM(Context context, int hour) {
		return getAMPM(Common.getUILocaleID(context), hour);
	}

	/** @param localeType 0:日本語 それ以外:英語 */
	public static String getAMPM(int localeType, int hour) {
		// Hour 12 counts as afternoon and hour 0 as morning.
		boolean am = hour < 12;
		if (localeType == 0) return am ? "午前" : "午後";
		return am ? "AM" : "PM";
	}

	/** 24時間制の時 → 12時間制の時(0時・12時は12) */
	public static int changeHourDayToAMPM(int hour) {
		int h = hour % 12;
		// For example, 0 gives 12, 12 gives 12, 13 gives 1 and 23 gives 11.
		return h == 0 ? 12 : h;
	}

	/** 会話テキストの置き換え(@lapsed_days → 初回起動からの日数) */
	public static String scenarioMessageAnalyze(Context context, String message) {
		// Every occurrence is replaced. The count comes from DataManager's boot info; context is
		// not used.
		return message.replace("@lapsed_days", String.valueOf(MyApplication.getDataManager().bootInfo().lapsedDayCount));
	}

	/**
	 * 字幕・選択肢テキストの置き換え
	 * @param language 字幕設定(-1:なし 0:日本語 それ以外:英語)。置き換えは言語によらず同じ
	 */
	public static String scenarioSubtitleAnalyze(Context context, int language, String message) {
		return scenarioMessageAnalyze(context, message);
	}

	/** 文の区切り(。)の後に間を入れる */
	public static String putBreak(String text, int milliseconds) {
		// Only the full-width period is matched. For example, "はい。いいえ" with 300 becomes "はい。<break
		// time="300ms"/>いいえ".
		return text.replace("。", "。<break time=\"" + milliseconds + "ms\"/>");
	}

	public static String encloseWithProsodyVolume(String text, Prosody value) {
		return prosody("volume", text, value);
	}

	public static String encloseWithProsodyPitch(String text, Prosody value) {
		return prosody("pitch", text, value);
	}

	public static String encloseWithProsodyRange(String text, Prosody value) {
		return prosody("range", text, value);
	}

	private static String prosody(String attribute, String text, Prosody value) {
		// The text goes in unescaped, so it may hold other SSML tags, and nested calls stack tags.
		// For example, pitch with HIGH on "hi" gives <prosody pitch="high">hi</prosody>.
		return "<prosody " + attribute + "=\"" + value.mValue + "\">" + text + "</prosody>";
	}

	private Analyze() {}
}
