/*
 * Keeps two Gson JSON strings in a private preferences file, one for the base SaveInfo and one for
 * the PurchaseInfo. create loads purchases into the live object that getPurchasedItem hands out.
 * saveBaseData writes that object back together with the given SaveInfo, so purchase changes are
 * stored only at the next save.
 */
package com.velnotra.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * セーブデータ(SaveInfo と購入情報)をアプリ専用のプリファレンスに JSON で保存する
 */
public class SaveDataManager {
	private static final String PREF_NAME = "save_data";
	private static final String KEY_BASE = "base_data";
	private static final String KEY_PURCHASE = "purchase_data";

	private final Gson mGson = new Gson();
	private PurchaseInfo mPurchase = new PurchaseInfo();

	public void create(Context context) {
		PurchaseInfo stored = read(context, KEY_PURCHASE, PurchaseInfo.class);
		// Missing or unreadable purchase data starts an empty record.
		mPurchase = stored != null ? stored : new PurchaseInfo();
	}

	/**
	 * 保存済みのデータを si に読み込む
	 * @return true : 保存データが無い(初回起動、si は既定値のまま)
	 */
	public boolean buildBaseSaveData(Context context, SaveInfo si) {
		SaveInfo stored = read(context, KEY_BASE, SaveInfo.class);
		// An unreadable save is treated like no save, which reports a first boot.
		if (stored == null) return true;

		// These ints are copied as stored. The reference fields below are copied only when
		// present, so a field absent from the stored JSON keeps si's default.
		si.saveVersion = stored.saveVersion;
		si.modelID = stored.modelID;
		if (stored._userPlaceName != null) si._userPlaceName = stored._userPlaceName;
		if (stored._wasuremonoList != null) si._wasuremonoList = stored._wasuremonoList;
		if (stored._sessionId != null) si._sessionId = stored._sessionId;
		if (stored.userNameInfo != null) si.userNameInfo = stored.userNameInfo;
		if (stored.bootInfo != null) si.bootInfo = stored.bootInfo;
		if (stored.birthdayInfo != null) si.birthdayInfo = stored.birthdayInfo;
		if (stored.garbageDayInfo != null) si.garbageDayInfo = stored.garbageDayInfo;
		if (stored.settingFlagInfo != null) si.settingFlagInfo = stored.settingFlagInfo;
		if (stored.settingParameterInfo != null) si.settingParameterInfo = stored.settingParameterInfo;
		if (stored.readNotice != null) si.readNotice = stored.readNotice;
		if (stored.morningStamp != null) si.morningStamp = stored.morningStamp;
		if (stored.pajamaHistory != null) si.pajamaHistory = stored.pajamaHistory;
		if (stored.inductionHistory != null) si.inductionHistory = stored.inductionHistory;
		if (stored.changeMoodHistory != null) si.changeMoodHistory = stored.changeMoodHistory;
		return false;
	}

	/** SaveInfo と購入情報を保存 */
	public void saveBaseData(Context context, SaveInfo si) {
		// commit writes both keys synchronously in one edit.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_BASE, mGson.toJson(si))
				.putString(KEY_PURCHASE, mGson.toJson(mPurchase))
				.commit();
	}

	public PurchaseInfo getPurchasedItem() {
		return mPurchase;
	}

	/** 保存が無い・読めない場合は null */
	private <T> T read(Context context, String key, Class<T> type) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String json = pref.getString(key, null);
		if (json == null) return null;
		try {
			// SaveInfo has no no-argument constructor, so its fields missing from the JSON come
			// back null or 0.
			return mGson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
