/*
 * Immutable script item for a choice prompt. It holds the text ids and jump tags of up to three
 * answers, plus ignore, title and message entries, a flag with a millisecond limit for running out
 * of time, and an icon name. Every part is set once by the package-private constructors and read
 * through accessors.
 */
package com.velnotra.script;

/**
 * 選択肢アイテム(SELECT/SELECTTIME/DIALOG/DIALOGTIME)
 */
public class ScriptItemSelect {

	/** 選択肢1つ分: 表示する文言IDと選んだ時のジャンプ先タグ(空=シナリオ終了) */
	public static class InfoSelect {
		private final String mMessage;
		private final String mID;

		InfoSelect(String message, String id) {
			mMessage = message;
			mID = id;
		}

		/** 選択肢文言ID({@link ScriptItemManager#getSelectMessage}) */
		public String selectMessage() { return mMessage; }
		/** ジャンプ先タグ */
		public String selectID() { return mID; }
	}

	/** 選択肢一式(無い物は null) */
	public static class Select {
		/**
		 * Any of the six slots may be null, so read selectID or selectMessage only after a null
		 * check.
		 */
		private final InfoSelect mA, mB, mC, mIgnore, mTitle, mMessage;

		Select(InfoSelect a, InfoSelect b, InfoSelect c, InfoSelect ignore, InfoSelect title, InfoSelect message) {
			mA = a;
			mB = b;
			mC = c;
			mIgnore = ignore;
			mTitle = title;
			mMessage = message;
		}

		public InfoSelect selectA() { return mA; }
		public InfoSelect selectB() { return mB; }
		public InfoSelect selectC() { return mC; }
		/** 時間切れ時 */
		public InfoSelect ignore() { return mIgnore; }
		public InfoSelect title() { return mTitle; }
		public InfoSelect message() { return mMessage; }
	}

	private final String mSentence;
	private final Select mSelect;
	private final boolean mIsIgnore;
	private final long mIgnoreTime;
	private final String mIcon;

	/**
	 * Stores the given Select as is; it is shared, not copied.
	 */
	ScriptItemSelect(String sentence, Select select, boolean isIgnore, long ignoreTime, String icon) {
		mSentence = sentence;
		mSelect = select;
		mIsIgnore = isIgnore;
		mIgnoreTime = ignoreTime;
		mIcon = icon;
	}

	/** 同時に開始するOOYリクエスト名(無ければ "") */
	public String sentence() { return mSentence; }
	public Select select() { return mSelect; }
	/** 時間切れ(ignore)のある選択肢か */
	public boolean isIgnore() { return mIsIgnore; }
	/** 時間切れまでのミリ秒 */
	public long ignoreTime() { return mIgnoreTime; }
	/** イベントダイアログのアイコン名 */
	public String icon() { return mIcon; }
}
