/*
 * Bundles every saved field for the hand-off between DataManager and SaveDataManager. Gson writes
 * all of its fields, the package-private ones included, as one JSON object.
 */
package com.velnotra.common;

import java.util.ArrayList;

/**
 * セーブデータ一式(DataManager ⇔ SaveDataManager の受け渡し)
 */
public class SaveInfo {
	public int saveVersion;
	public int modelID;
	public String _userPlaceName;
	public String _wasuremonoList;
	public String _sessionId;

	/**
	 * These are package-private so SaveDataManager in the same package can copy them directly.
	 */
	UserNameInfo userNameInfo;
	BootInfo bootInfo;
	DateInfo birthdayInfo;
	GarbageDayInfo garbageDayInfo;
	SettingFlagInfo settingFlagInfo;
	SettingParameterInfo settingParameterInfo;
	ArrayList<Long> readNotice;
	ArrayList<Integer> morningStamp;
	ArrayList<Integer> pajamaHistory;
	ArrayList<Integer> inductionHistory;
	ArrayList<Integer> changeMoodHistory;

	/**
	 * The argument order differs from the field order: userName comes before the place and
	 * wasuremono strings, and sessionId comes last.
	 */
	public SaveInfo(int saveVersion, int modelID, UserNameInfo userName, String userPlaceName, String wasuremonoList,
			BootInfo boot, DateInfo birthday, GarbageDayInfo garbageDay, SettingFlagInfo settingFlag,
			SettingParameterInfo settingParameter, ArrayList<Long> readNotice, ArrayList<Integer> morningStamp,
			ArrayList<Integer> pajamaHistory, ArrayList<Integer> inductionHistory, ArrayList<Integer> changeMoodHistory,
			String sessionId) {
		this.saveVersion = saveVersion;
		this.modelID = modelID;
		this.userNameInfo = userName;
		this._userPlaceName = userPlaceName;
		this._wasuremonoList = wasuremonoList;
		this.bootInfo = boot;
		this.birthdayInfo = birthday;
		this.garbageDayInfo = garbageDay;
		this.settingFlagInfo = settingFlag;
		this.settingParameterInfo = settingParameter;
		this.readNotice = readNotice;
		this.morningStamp = morningStamp;
		this.pajamaHistory = pajamaHistory;
		this.inductionHistory = inductionHistory;
		this.changeMoodHistory = changeMoodHistory;
		this._sessionId = sessionId;
	}

	/**
	 * The accessors return the stored objects themselves, so changes made through them are written
	 * at the next saveBaseData.
	 */
	public UserNameInfo userNameInfo() { return userNameInfo; }
	public BootInfo bootInfo() { return bootInfo; }
	public DateInfo birthdayInfo() { return birthdayInfo; }
	public GarbageDayInfo garbageDayInfo() { return garbageDayInfo; }
	public SettingFlagInfo settingFlagInfo() { return settingFlagInfo; }
	public SettingParameterInfo settingParameterInfo() { return settingParameterInfo; }
	public ArrayList<Long> readNoticeInfo() { return readNotice; }
	public ArrayList<Integer> morningStampInfo() { return morningStamp; }
	public ArrayList<Integer> pajamaHistory() { return pajamaHistory; }
	public ArrayList<Integer> inductionHistory() { return inductionHistory; }
	public ArrayList<Integer> changeMoodHistory() { return changeMoodHistory; }
}
