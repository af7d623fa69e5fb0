/*
 * Holds a user's name with an accent position and an honorific picked by index into eNAME_TYPE,
 * whose constants carry the suffix text.
 */
package com.velnotra.common;

/**
 * ユーザー名情報
 */
public class UserNameInfo {

	/** 敬称 */
	public enum eNAME_TYPE {
		NAME_NON("", ""),
		NAME_SAN("さん", ""),
		NAME_KUN("くん", ""),
		NAME_CHAN("ちゃん", "");

		private final String mType;
		private final String mTypeEn;

		eNAME_TYPE(String type, String typeEn) {
			mType = type;
			mTypeEn = typeEn;
		}

		public String getType() { return mType; }

		public String getTypeEn() { return mTypeEn; }

		public static eNAME_TYPE valueOf(int index) {
			// Any index outside 0..3, negative or too large, falls back to NAME_NON instead of
			// throwing; for example 4 gives NAME_NON.
			return (index >= 0 && index < values().length) ? values()[index] : NAME_NON;
		}
	}

	public String userName = "";
	/** アクセント記号を入れる位置(0=なし) */
	public int nameAccent = 0;
	/** 敬称({@link eNAME_TYPE} の順番) */
	public int nameType = 0;
}
