/*
 * Holds the app's shared runtime data. create reads persisted flags from shared preferences,
 * decodes four item JSON resources plus a consume-menu JSON from scrambled assets, loads or builds
 * the base save record through the save-data manager, runs the boot-time bookkeeping, and loads
 * the motion, talk, subtitle, NG-word, fortune and night-story tables. Most setters change the
 * in-memory save fields (boot info, setting flags and parameters, date-stamp histories) and then
 * call saveBaseData, which repacks every field into a SaveInfo, writes it back and mirrors a few
 * values into preferences. The item, model and subscription lookups scan ContentValues rows by
 * pipe-delimited column keys. create must run before any accessor, because the save fields and
 * lists stay null until then; delete releases them again.
 */
package com.velnotra.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.CostumeItem;
import com.velnotra.megumi.app.ui.mood.MoodMeter;
import com.velnotra.script.MotionTalkList;
import com.velnotra.script.SubtitleTextList;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataManager
{
	/**
	 * Log tag built from the fully qualified class name; modelIDToUseStatus uses it.
	 */
	private final static String TAG = DataManager.class.getName();

	// -- フラグ系
	private boolean mbCreated = false;				// 作成済?
	
	/**
	 * These four flags are read by loadCommonData and written by saveCommonData. Other code sets
	 * them directly, so a change is persisted only when saveCommonData is called afterwards.
	 */
	public boolean mbIsToastViewFlag = false;			// トースト表示　機能更新初回起動
	public boolean mbIsAlarmSpotFlag = false;			// キャラクターの喜怒哀楽フラグ

	/**
	 * Defaults to true both here and as the preference fallback in loadCommonData, so a fresh
	 * install reads as already settled.
	 */
	public boolean mbIsBillingFlag = true;				// 決済終わったかフラグ

	public boolean mbIsScenarioNewFlag = true;			// シナリオ新着フラグ
	/**
	 * Not read or written by this class's preference methods, so it resets to false with each new
	 * instance.
	 */
	public boolean mbIsLoadSoundSDCard = false;					//サウンドデータをSDカードに落としたかどうかのフラグ

	
	
	// -- 共通アトリビュート
	private UserNameInfo _userNameInfo;					// ユーザー名情報

	private PlaceInfo _userPlace;						// ユーザー居場所情報
	/**
	 * Copied from the save record in buildBaseSaveData; on a new record it starts from
	 * R.string.default_user_place.
	 */
	public String _userPlaceName;						// ユーザー居場所

	/**
	 * An empty string means no items; setWasuremonoFlag compares it against "", so it must never
	 * be null when boot runs.
	 */
	public String _wasuremonoList;						// 忘れ物リスト

	
	/**
	 * Taken from the save record and handed back unchanged by saveBaseData; nothing here modifies
	 * it.
	 */
	private int _saveVersion;							// セーブデータバージョン
	/**
	 * The stored model selection; modelID() can return a different id while pajama or try-on mode
	 * is active.
	 */
	private int _modelID;								// モデルID

	/**
	 * These fields alias the objects inside the SaveInfo filled by buildBaseSaveData. Changes made
	 * through them are written out on the next saveBaseData.
	 */
	private GarbageDayInfo _garbageDay = null;			// ゴミ出し日情報
	private BootInfo _bootInfo = null;					// 起動情報
	private DateInfo _birthdayInfo = null;				// 誕生日情報
	private SettingFlagInfo _settingFlag = null;		// 各種ON/OFF設定情報
	private SettingParameterInfo _settingParam = null;	// 各種パラメータ設定情報
	/**
	 * Ids of notices already read; setServiceNotice drops any incoming notice whose id is listed
	 * here.
	 */
	private ArrayList<Long> _readNotice = null;			// 既読のお知らせの情報
	/**
	 * Like the other history lists, entries are day integers from calenderConvertToInteger, and
	 * contains() checks keep at most one entry per day.
	 */
	private ArrayList<Integer> _morningStamp = null;	// 毎朝挨拶スタンプの日付リスト(yyyyMMdd)
	private ArrayList<Integer> _pajamaHistory = null;	// 着替え実行した日付(誘導音声再生に使用)
	private ArrayList<Integer> _inductionHistory = null;	// 誘導した日付
	private ArrayList<Integer> _changeMoodHistory = null;	// メーター変更の誘導音声
	/**
	 * Null or empty means no backed-up session; getSessionId and isSessionIdBuckUpped treat both
	 * the same way.
	 */
	private String _sessionId = null;					//セッションID

	/**
	 * Obtained from MyApplication in create; it must be created before buildBaseSaveData uses it.
	 */
	private SaveDataManager saveDataMgr = null;			// セーブデータ管理のポインタ
	
	/**
	 * Holds the value buildBaseSaveData returned, which is true when the save manager had to
	 * create a new record.
	 */
	private boolean _isBootFirst =false;				// 初回起動判定フラグ
	/**
	 * Reset to false in each create; this class does not read it afterwards.
	 */
	private boolean _isCheckAppSubscription = false;	// 定期支払い済みフラグ

	// 各種リスト情報
	private ArrayList<EventActionInfo> _motionTable;	// モーション＆サウンドリスト
	private MotionTalkList _motionTalkList;				// モーションしながらセリフのリスト
	private SubtitleTextList _subtitleTextList;				// 字幕機能用に、発声タイプのセリフとモーションタイプの対応リスト
	/**
	 * Only the first row of the NG word CSV, wrapped by Arrays.asList, so the list has a fixed
	 * size and add or remove throws.
	 */
	private List<String> _NGWordList = null;			// NGワードリスト
	
	private UranaiDataInfo _uranaiData = null;			// 占いのデータ管理クラス
	private NightStoryInfo _nightStory = null;			// おやすみストーリー情報

	/**
	 * A plain runtime flag; this class never persists it.
	 */
	public boolean mbIsMainBGChange = false;			// メイン画面背景の変更フラグ
	
	// お知らせ・ランダム会話用情報
	private ArrayList<ServiceNoticeItem> _serviceNotice = null;	// お知らせリスト


	/**
	 * Reset to false at the end of every create.
	 */
	public boolean mbIsOdekakeMode = false;				// おでかけモードファイルがあったときにtrue

	@Deprecated
	public boolean mbIsOnline = false;					// (旧用法)オンライン状態
	
	/**
	 * Like the next two flags, this is transient session state that the preference and save
	 * methods never persist.
	 */
	public boolean mEventBeginFlag = false;				// イベントボタンからスタートしたらtrue
	
	public boolean mCancelDisabled = false;				// もう１ランクあげるボタンからスタートしたらtrue
	
	public boolean mInductionFlag = false;				//特定選択肢選択して次のStateがAlarmStateのときtrue

	/**
	 * コンストラクタ
	 */
	public DataManager()
	{
		
	}
	
	/**
	 * 初期化生成関数<br>
	 * フレームワークに組み込まれたときに呼び出される
	 * @param context				コンテキスト
	 * @param bootFlag				true : 起動時処理を行う
	 * @return　　常に true
	 */

	public boolean create(Context context, boolean bootFlag)
	{
		// Set before any loading so isCreated reports true while the rest of setup runs; delete
		// uses this flag to decide whether there is anything to release.
		mbCreated = true;

		// Cleared on every create, so a subscription check is expected again after each start.
		_isCheckAppSubscription = false;	//定期支払いチェックフラグ

		// Preference flags load first and independently of the save record, so they are valid even
		// if later steps fail.
		loadCommonData(context);

		// Keyed by asset path; getItemList and the other accessors look entries up with the same
		// constants.
		baseList = new HashMap<String, ResourceJson>();
		// Covers only the four list files in baseListFilename; the consume menu is decoded
		// separately below into typed objects.
		for (String filename : baseListFilename) {
			String readString = null;
			try {
				// Each asset is unscrambled with a key taken from the package name's hashCode and
				// then decoded as UTF-8.
				readString = new String(Analyze.readScrambleData(
					context,
					filename,
					context.getApplicationContext().getPackageName().hashCode()),
					"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 decoding throws, readString stays null and a ResourceJson is still
				// stored for that path.
				e.printStackTrace();
			}
			baseList.put(filename, new ResourceJson(readString));
		}

		// Gson maps the consume-menu JSON onto ItemPageDescriptorList by field name (items, id,
		// no).
		Gson gson = new Gson();
		String readString = null;
		try {
			final byte[] bytes = Analyze.readScrambleData(
				context,
				JSON_CONSUME_ITEM_MENU_LIST,
				context.getApplicationContext().getPackageName().hashCode());
			readString = new String(bytes, "UTF-8");
		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
		// When decoding failed, mItemPageList stays null; that is why getConsumeItemMenuList is
		// marked @Nullable.
		if( readString != null ) {
			mItemPageList = gson.fromJson( readString, ItemPageDescriptorList.class );
		}


		// セーブデータ準備処理
		saveDataMgr = MyApplication.getSaveDataManager();
		// The save manager must be ready before buildBaseSaveData asks it to load or create the
		// record.
		saveDataMgr.create(context);

		// Must run before bootProc, which reads _bootInfo, _settingFlag, _settingParam and the
		// history lists set here.
		_isBootFirst = buildBaseSaveData(context); //ベースデータを構築する(新規データはここにも設定が入っていく)

		// With bootFlag false, the daily flag refresh, the boot counters and the save they trigger
		// are all skipped.
		if (bootFlag)
			bootProc(context, _isBootFirst);

		// モーション＆サウンドテーブル
		initEventList(context);

		// モーションしながらセリフの入っているTalkListの初期化
		initMotionTalkList(context);

		// 字幕の為に使う、モーションしながらセリフから発声セリフを参照する機能の初期化
		initSubtitleTextList(context);

		// NGワードリスト初期化
		initNGWordList(context);

		// Loaded after the save data, like the other tables, though none of these init steps reads
		// the save fields.
		initUranaiData( context );							// 占いデータの初期化
		initNightStoryData( context );						// おやすみストーリー情報の初期化
		

		// Any earlier notice list is dropped; setServiceNotice must be called again to repopulate
		// it.
		_serviceNotice = null;
		mbIsOdekakeMode = false;
		
		// No step above reports failure through this value.
		return true;
	}

	/**
	 * リソース削除
	 */
	public void delete()
	{
		// Guarded so that calling delete twice, or before create, does nothing.
		if (mbCreated) {
			// baseDataの削除
			baseList.clear();
			// After this, getItemList and the other list accessors would throw until create runs
			// again.
			baseList = null;

			_userNameInfo = null;
			_userPlace = null;
			// Holders with their own delete are released through it before the reference is
			// dropped.
			_garbageDay.delete();
			_garbageDay = null;
			_bootInfo = null;
			_birthdayInfo = null;
			_settingFlag.delete();
			_settingFlag = null;
			_settingParam.delete();
			_settingParam = null;
			_readNotice.clear();
			_readNotice = null;
			_morningStamp.clear();
			_morningStamp = null;
			_pajamaHistory.clear();
			_pajamaHistory = null;
			// The shared save manager is only un-referenced here, not torn down.
			saveDataMgr = null;

			// リストの削除
			_motionTable.clear();
			_motionTable = null;
			_motionTalkList.allClear();
			_motionTalkList = null;
			_subtitleTextList.allClear();
			_subtitleTextList = null;
			_NGWordList = null;
			_uranaiData.delete();
			_uranaiData = null;
			_nightStory.delete();
			_nightStory = null;
			
			// お知らせリスト
			if( _serviceNotice != null ) {
				_serviceNotice.clear();
				_serviceNotice = null;
			}
						
			// Cleared last so a second delete becomes a no-op.
			mbCreated = false;			// 作成済フラグ解除
		}
	}


	/**
	 * 起動時処理<br>
	 * 内部でテーブル更新を行う
	 */
	private void bootProc(Context context, boolean isCreate)
	{
		// -- 必要データの取得
		Calendar cal = Calendar.getInstance();
		// One snapshot of the current time is used for every comparison below, so all checks agree
		// on "now".
		DateInfo nowDate = new DateInfo(cal.getTimeInMillis());		// 現在時刻/日付

		// 今日のフラグ等初期化
		setWasuremonoFlag();	// 忘れ物フラグ
		// Daily flags are recomputed before the save at the end. The costume check reads baseList,
		// which create has already loaded.
		setMorningStampNum();	// 朝起しスタンプ回数
		setGarbageDayFlag();		// ゴミ出し日フラグ/回数
		setPurchasePleaseCostumeFlag();	// 購入して下さい回数

		// 初回起動テーブル更新
		if (isCreate)
			setFirstBoot(nowDate.getTimeInMillis());


		// - 気分メーターの変更(分、直接_bootInfoを書き換えるな)
		if( ! _bootInfo.lastBoot().compareHM(nowDate) && isCreate == false ) {
			// Mood decays only on a later boot whose last-boot hour and minute differ from now;
			// the first boot is excluded.
			long lastMillis = _bootInfo.lastBoot().getTimeInMillis();
			// A last-boot stamp at or before the fixed boundary (for example 0) skips the decay
			// entirely.
			if( checkIsValidTime( lastMillis ) ) {
				// Working on copies leaves _bootInfo untouched until its last-boot time is
				// overwritten at the end of the method.
				DateInfo nowLastDate = new DateInfo( _bootInfo.lastBoot().getTimeInMillis() );	// 最終起動時刻(既存データを参照すると後で変更したとき整合抜けが出るのでインスタンスを別に生成）
				DateInfo nowDayDate = new DateInfo( nowDate.getTimeInMillis() );
				long millisDiff = nowDayDate.getTimeInMillis() - nowLastDate.getTimeInMillis();		// 前回起動からの経過時間
				// Example: last boot 1500 minutes ago, with an interval of 720, gives 1500/720 =
				// 2, so the mood drops by 2.
				long minuteDiff = TimeUnit.MILLISECONDS.toMinutes( millisDiff );
				// Strictly greater than: 720 minutes exactly, or 700, leaves the mood unchanged.
				if( minuteDiff > MOOD_REDUCTION_INTERVAL_MINUTE ) {
					// Integer division floors first, then the result is negated, so the change is
					// a whole non-positive step count.
					int addMoodValue = (int)( minuteDiff / MOOD_REDUCTION_INTERVAL_MINUTE ) * -1;
					MoodMeter.addMoodValue( addMoodValue );
				}
			}
		}

		// 日付を過ぎていた
		if(!_bootInfo.lastBoot().compareYMD(nowDate)) {
			if (!isCreate) {
				// 起動日を設定
				DateInfo nowFastDate = new DateInfo(_bootInfo.fastBoot().getTimeInMillis());
				nowFastDate.setHour(0); nowFastDate.setMinute(0);
				DateInfo nowDayDate = new DateInfo(nowDate.getTimeInMillis());
				nowDayDate.setHour(0); nowDayDate.setMinute(1);
				long millisDiff = nowDayDate.getTimeInMillis() - nowFastDate.getTimeInMillis();		// 初回起動からの経過時間
				// A clock set before the first boot gives a difference of zero or less. Forcing 1
				// ms makes toDays return 0, so the count becomes 1.
				if (millisDiff <= 0) { millisDiff = 1; }
				// Example: first boot three days ago gives 3 days plus 1 minute, toDays gives 3,
				// and the increment makes 4; day one is the first-boot day, as in setFirstBoot.
				_bootInfo.lapsedDayCount = (int) TimeUnit.MILLISECONDS.toDays(millisDiff);
				_bootInfo.lapsedDayCount++;
			}
			// A new day resets the counter to 0, and each later boot that day adds one, so it
			// counts the extra boots after the first.
			_bootInfo.bootDayCount = 0;		// 起動回数
		}else {
			_bootInfo.bootDayCount++;
		}
		// Updated only after both comparisons above, because they need the previous last-boot
		// time.
		_bootInfo.lastBoot().setTimeInMillis(nowDate.getTimeInMillis());		// 現在時刻設定

		// Restaurant mode and try-on mode never carry over a restart; both are lowered on each
		// boot before saving.
		settingFlagInfo().setFlag( "flag_restaurant_mode", false );
		
		// テスト起動時フラグを下げる
		settingFlagInfo().setFlag( "flag_try_on_costume_mode", false );

		// セーブデータの更新
		saveBaseData(context);

		// The save inside this method persists every boot-time change made above.
		return;
	}

	/**
	 * 初回起動テーブル更新<br>
	 * 初回起動日の設定を行う
	 */
	public void setFirstBoot(long time)
	{
		// The first-boot day counts as day 1, which matches the elapsed-day arithmetic in
		// bootProc.
		_bootInfo.fastBoot().setTimeInMillis(time);
		_bootInfo.lapsedDayCount = 1;
	}

	/**
	 * 12 hours converted to 720 minutes; the mood loses one step per full interval since the last
	 * boot.
	 */
	public static final long MOOD_REDUCTION_INTERVAL_MINUTE = TimeUnit.HOURS.toMinutes(12);	// 12時間

	/**
	 * 不正な時刻データを判定する
	 * @param time
	 * @return true=データOK false=値が異常
	 */
	public static boolean checkIsValidTime( long time ) {
		// The boundary starts from the current time. Calendar.set with six arguments leaves
		// MILLISECOND unchanged, so the boundary can shift by under a second.
		Calendar twentyOneCentury = Calendar.getInstance();
		twentyOneCentury.set( 2015, 1, 1, 0, 0, 0);	// 2015年2月1日を境界に設定
		long twentyOneMillis = twentyOneCentury.getTimeInMillis();
		// Strict comparison, so a time equal to the boundary counts as invalid.
		return twentyOneMillis < time;
	}
	
	/**
	 * 作成済か正否を得る
	 * @return				true : 作成済
	 */
	public boolean isCreated()
	{
		return mbCreated;
	}


	/**
	 * Passes a SaveInfo filled with defaults to the save manager. The manager either fills it from
	 * stored data or keeps the defaults for a new record, and reports which case happened. Every
	 * field then aliases the objects inside that SaveInfo.
	 */
	private boolean buildBaseSaveData(Context context)
	{
		// 作成データ準備
		SaveInfo si = new SaveInfo(0,0,
				new UserNameInfo(),
				context.getString(R.string.default_user_place),		// 居場所は仮に設定
				"",
				new BootInfo(),
				new DateInfo(),
				new GarbageDayInfo(),
				new SettingFlagInfo(),
				new SettingParameterInfo(),
				new ArrayList<Long>(),
				new ArrayList<Integer>(),
				new ArrayList<Integer>(),
				new ArrayList<Integer>(),
				new ArrayList<Integer>(),
				""
		);
		// セーブデータ用意
		boolean isNewCreate = saveDataMgr.buildBaseSaveData(context, si);

		// 機能データ側にアクセスできる用にポインタ設定
		_saveVersion = si.saveVersion;					// セーブデータのバージョン
		// The objects are shared, not copied, so later changes through these fields are what
		// saveBaseData writes back.
		_modelID = si.modelID;
		_userNameInfo = si.userNameInfo();				// ユーザ名
		_userPlaceName = si._userPlaceName;				// ユーザ居場所
		_wasuremonoList = si._wasuremonoList;			// 忘れ物リスト

		_garbageDay = si.garbageDayInfo();				// ゴミ捨て日
		_bootInfo = si.bootInfo();						// 起動テーブル
		_birthdayInfo = si.birthdayInfo();				// 誕生日
		_settingFlag = si.settingFlagInfo();			// 設定フラグテーブル
		_settingParam = si.settingParameterInfo();		// 設定パラメータテーブル
		_readNotice = si.readNoticeInfo();				// 既読のお知らせ情報
		_morningStamp = si.morningStampInfo();			// 毎朝スタンプ
		_pajamaHistory = si.pajamaHistory();			// 着替えスタンプ
		_inductionHistory = si.inductionHistory();		// 誘導スタンプ
		_changeMoodHistory = si.changeMoodHistory();	// メーター変更誘導
		_sessionId = si._sessionId;

		// True means a new record was created, which create passes to bootProc as the first-boot
		// case.
		return isNewCreate;
	}


	/**
	 * Rebuilds a SaveInfo from the current fields in the same constructor order as
	 * buildBaseSaveData, writes it, then refreshes the preference mirrors.
	 */
	public void saveBaseData(Context context)
	{
		SaveInfo si = new SaveInfo(
				_saveVersion,
				_modelID,
				_userNameInfo,
				_userPlaceName,
				_wasuremonoList,
				_bootInfo,
				_birthdayInfo,
				_garbageDay,
				_settingFlag,
				_settingParam,
				_readNotice,
				_morningStamp,
				_pajamaHistory,
				_inductionHistory,
				_changeMoodHistory,
				_sessionId
			);

		saveDataMgr.saveBaseData(context, si);

		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The snooze count is mirrored into preferences so that code reading only preferences sees
		// the current value.
		editor.putInt("common_alarm_snooze_num", _settingParam.getParam("param_alarm_snooze_num"));
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();

		savePreferencesBootMode( context );
	}

	/**
	 * Missing keys fall back to false for toast and alarm-spot, and to true for billing and
	 * scenario-new.
	 */
	public void loadCommonData(Context context) {
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// データ取得
		mbIsToastViewFlag = pref.getBoolean("common_IsToastViewFlag", false);

		mbIsAlarmSpotFlag = pref.getBoolean("common_IsAlarmSpotFlag", false);

		mbIsBillingFlag = pref.getBoolean("common_IsBillingFlag", true);

		mbIsScenarioNewFlag = pref.getBoolean("common_IsScenarioNewFlag", true);
	}

	/**
	 * Writes all four flags in one synchronous commit; call it after changing any of them.
	 */
	public void saveCommonData(Context context) {
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// データ保存
		editor.putBoolean("common_IsToastViewFlag", mbIsToastViewFlag);
		editor.putBoolean("common_IsAlarmSpotFlag", mbIsAlarmSpotFlag);
		editor.putBoolean("common_IsBillingFlag", mbIsBillingFlag);
		editor.putBoolean("common_IsScenarioNewFlag", mbIsScenarioNewFlag);
		editor.commit();
	}

	/**
	 * Static and asynchronous (apply), so it works without a DataManager instance, but the write
	 * may still be pending on return.
	 */
	public static void setModelChangeMode(Context context, boolean flag){
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("common_IsModelChangeModeFlag", flag);
		editor.apply();
	}

	/**
	 * Returns false when the key has never been written.
	 */
	public static boolean getModelChangeMode(Context context) {
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return pref.getBoolean("common_IsModelChangeModeFlag", false);
	}

	/**
	 * Mirrors the outing-mode and night-mode flags into preferences; saveBaseData calls it on
	 * every save.
	 */
	public void savePreferencesBootMode( Context context ) {
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean( "common_boot_mode_odekake", _settingFlag.getFlag( "flag_odekake_mode" ) );
		editor.putBoolean( "common_boot_mode_night", _settingFlag.getFlag( "flag_night_mode" ) );
		editor.commit();
	}

	/**
	 * 初回起動日から現在までの日数
	 */
	public long getCourseDaysFromFirstBoot() {
		// Both calendars are cut back to local midnight before subtracting, and toDays floors. The
		// first-boot day gives 0, the next day 1, and a first boot in the future gives a negative
		// value.
		Calendar current = Calendar.getInstance();
		current.set(Calendar.MILLISECOND, 0);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.HOUR_OF_DAY, 0);
		Calendar firstBoot = Calendar.getInstance();
		firstBoot.setTimeInMillis(_bootInfo.fastBoot().getTimeInMillis());
		firstBoot.set(Calendar.MILLISECOND, 0);
		firstBoot.set(Calendar.SECOND, 0);
		firstBoot.set(Calendar.MINUTE, 0);
		firstBoot.set(Calendar.HOUR_OF_DAY, 0);
		final long days = TimeUnit.MILLISECONDS.toDays(current.getTimeInMillis() - firstBoot.getTimeInMillis());
		return days;
	}

	/**
	 * 今日　まだ変更に誘導されていないか？
	 */
	public boolean isTodayInduction(){
		// True while today's day integer is absent from the induction history.
		Calendar cal = Calendar.getInstance();
		int now = calenderConvertToInteger(cal);
		return (!_inductionHistory.contains(now));
	}

	/**
	 * 誘導　履歴を記録
	 */
	public void recordInductionHistory(Context context) {
		// Repeated calls on the same day neither add an entry nor save again.
		int setTime = getTodayWithInteger();
		if (!_inductionHistory.contains(setTime)) {
			_inductionHistory.add(setTime);
			saveBaseData( context );
		}
	}

	/**
	 * スクリプトアラームデータ設定
	 * @param context            コンテキスト
	 * @param dto                アラームデータ
	 * @param snooze_reset        true:スヌーズ回数を０にする
	 */
	public void setScriptAlarmData( Context context, AlarmDto dto, boolean snooze_reset) {
		// The private overload only edits settings, so this wrapper persists them right away.
		setScriptAlarmData(dto, snooze_reset);

		saveBaseData( context );
	}

	/**
	 * スクリプト週末アラームデータ設定
	 * @param context            コンテキスト
	 */
	public void setScriptTalkAlarmData(Context context ) {
		// The next weekly alarm is looked up here and again inside setScriptTalkWeekAlarmData;
		// each call queries AlarmUtil on its own.
		AlarmDto nextPlaydto = AlarmUtil.getNextPlayWeekAlarmDto(0);
		savePreferencesAlarmTime(context, nextPlaydto);

		// Recomputes the weekly flag before the save so both land in the same write.
		setScriptTalkWeekAlarmData();

		saveBaseData( context );
	}

	/**
	 * 次に一番近いアラーム時間をアラームのプリファレンスに保存
	 */
	private void savePreferencesAlarmTime(Context context, AlarmDto dto) {
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();


		// With no alarm, the setting is off, hour and minute are stored as -1 sentinels and the
		// week value as 0.
		if (dto != null) {
			editor.putBoolean("common_alarm_setting", dto.isCheckFlags());
			// The hour and minute come as strings; a non-numeric value throws
			// NumberFormatException before commit.
			editor.putInt("common_alarm_time_hour", Integer.parseInt(dto.getWakeHour()));
			editor.putInt("common_alarm_time_minute", Integer.parseInt(dto.getWakeMinute()));
			editor.putInt("common_alarm_time_week", AlarmUtil.getAlarmWeek(dto));

		} else {
			editor.putBoolean("common_alarm_setting", false);
			editor.putInt("common_alarm_time_hour", -1);
			editor.putInt("common_alarm_time_minute", -1);
			editor.putInt("common_alarm_time_week", 0);
		}
		editor.commit();
	}


	/**
	 * スクリプトアラームデータ設定
	 * @param alarmDto			アラームデータ
	 * @param snooze_reset		true:スヌーズ回数を０にする
	 */
	private void setScriptAlarmData( AlarmDto alarmDto, boolean snooze_reset )
	{
		// アラームデータを生成
		int hour = 0;
		// A null alarm keeps these zero defaults, so the stored time becomes 00:00 with the
		// setting flag off.
		int minute = 0;
		int snooze = 0;
		boolean isSet = false;
		if( alarmDto != null ) {
			hour = Integer.parseInt( alarmDto.getWakeHour() );
			minute = Integer.parseInt( alarmDto.getWakeMinute() );
			snooze = alarmDto.getSnoozeTime();
			isSet = alarmDto.isCheckFlags();
		}
		// アラームデータを設定
		settingParameterInfo().setParam( "param_alarm_time_hour", hour );
		settingParameterInfo().setParam( "param_alarm_time_minute", minute );
		// The snooze count is reset only when the caller asks; otherwise a running count survives
		// a time change.
		if( snooze_reset )
			settingParameterInfo().setParam( "param_alarm_snooze_num", 0 );				// スヌーズ回数初期化
		// When snooze is zero or less, only the snooze flag is lowered; the previously stored
		// snooze interval stays.
		if( snooze > 0 ) {
			settingParameterInfo().setParam( "param_alarm_time_snooze", snooze );			// スヌーズ時間分
			settingFlagInfo().setFlag( "flag_alarm_snooze", true );
		}else {
			settingFlagInfo().setFlag( "flag_alarm_snooze", false );
		}
		settingFlagInfo().setFlag( "flag_alarm_setting" , isSet );					// アラーム設定フラグ

	}

	/**
	 * スクリプト週末アラームデータ設定
	 *
	 */
	public void setScriptTalkWeekAlarmData() {

		// Argument 0, as at the other call sites; the flag simply records whether any next weekly
		// alarm exists.
		AlarmDto dto = AlarmUtil.getNextPlayWeekAlarmDto(0);
		if (dto != null) {
			settingFlagInfo().setFlag( "flag_alarm_setting_week", true );
		} else {
			settingFlagInfo().setFlag( "flag_alarm_setting_week", false );
		}

	}

	/**
	 * 週末アラーム　表示用テキスト 取得
	 * @param localeType 0:JP 1:EN
	 * @return テキスト
	 */
	public String getWeekAlarmDataText(int localeType) {
		AlarmDto dto = AlarmUtil.getNextPlayWeekAlarmDto(0);
		String text;
		// No weekly alarm gives an empty string rather than null.
		if (dto == null) {
			text = "";
		} else {
			StringBuilder sb = new StringBuilder();
			// The list is read with the Japanese name at index 0 and the English at index 1. Any
			// other size omits the weekday but keeps the leading space.
			ArrayList<String> weekdays = AlarmUtil.getWeekdayString(dto);
			if (localeType == 0){	// 日本
				if (weekdays.size() == 2) { sb.append(weekdays.get(0)); }
				sb.append(" ");
				// Japanese order: AM/PM marker, 12-hour value, hour suffix, minute as stored
				// without padding, minute suffix.
				sb.append(Analyze.getAMPM(0, Integer.parseInt(dto.getWakeHour())));
				sb.append(" ");
				sb.append(Analyze.changeHourDayToAMPM(Integer.parseInt(dto.getWakeHour())));
				sb.append("時");
				sb.append(dto.getWakeMinute());
				sb.append("分");
			} else {				// 米国
				if (weekdays.size() == 2) { sb.append(weekdays.get(1)); }
				sb.append(" ");
				sb.append(Analyze.changeHourDayToAMPM(Integer.parseInt(dto.getWakeHour())));
				sb.append(":");
				// English form pads the minute to two digits, so "5" prints as "05", and puts the
				// AM/PM marker last.
				sb.append(String.format("%1$02d", Integer.parseInt(dto.getWakeMinute())));
				sb.append(" ");
				// localeType itself is passed here, while the Japanese branch passes 0.
				sb.append(Analyze.getAMPM(localeType, Integer.parseInt(dto.getWakeHour())));
			}
			text =  sb.toString();
		}
		return text;
	}
	
	/**
	 * InheritedCodeの受け渡し
	 * SAgent 側で機種変更されたときに取得・保存したもの
	 *
	 * @return InheritedCode
	 */
	@NonNull
	public String getInheritedCode() {
		// A missing code becomes an empty string, so the @NonNull contract holds.
		String code = PersistentDataManager.getSessionChangeCode();
		if (code == null) {
			Log.d( "getInheritedCode", "機種変更コードが保存されていません.");
			code = "";
		}
		return code;
	}
	
	/**
	 * 初回起動か　判定
	 * @return 初回起動の場合、true 以外は false
	 */
	public boolean isBootFirst()
	{
		// Fixed when create runs; it does not change later in the session.
		return _isBootFirst;
	}
	
	// エンディング済か調べる
	public boolean isTutorialEnd()
	{
		return settingFlagInfo().getFlag( "flag_tutorial_end" );
	}

	/**
	 * モーションテーブル初期化
	 * @param context				コンテキスト
	 * @return						true : 正常 false : 異常
	 */
	private boolean initEventList(Context context)
	{
		// Always reports success; the result of create does not depend on it.
		_motionTable = Analyze.createMotionTableInfo( context );

		return true;
	}

	/**
	 *　モーションしながらセリフリスト構築
	 */
	private boolean initMotionTalkList(Context context)
	{
		// Rows come from the scrambled CSV and are handed whole to MotionTalkList.
		ArrayList<String[]> readString = Analyze.readCsvScramble(context, "script/motion_talk_list.csv_scr");
		_motionTalkList = new MotionTalkList(readString);

		return true;
	}

	/**
	 * 字幕用変換データ初期化
	 */
	private boolean initSubtitleTextList(Context context)
	{
		// Same CSV loading as the motion talk list, from a separate subtitle asset.
		ArrayList<String[]> readString = Analyze.readCsvScramble(context, "script/subtitle.csv_scr");
		_subtitleTextList = new SubtitleTextList(readString);

		return true;
	}

	private boolean initNGWordList(Context context)
	{
		// Only row 0 of the CSV is used; every entry in that row is one NG word.
		_NGWordList = Arrays.asList(Analyze.readCsv(context, "script/NGword_CSV").get(0));
		return true;
	}

	/**
	 * 占いデータの初期化
	 * 占いデータは更新日を持っているので、存在しなければ新規作成、更新日が変更されていたら更新など
	 */
	private void initUranaiData( Context context )
	{
		// A new instance on each create; checkUranaiData reconciles it with stored data.
		_uranaiData = new UranaiDataInfo();
		_uranaiData.checkUranaiData( context );
		return;
	}

	/**
	 * おやすみストーリーの設定
	 */
	private void initNightStoryData( Context context )
	{
		// Built fresh on every create, like the fortune data.
		_nightStory = new NightStoryInfo();
		_nightStory.setNightStoryData(context);
		return;
	}

	/**
	 *　お知らせデータをセット
	 */
	public void setServiceNotice( List<ServiceNoticeItem> listItem )
	{
		// The previous list is always discarded, even when the new input turns out empty.
		if( _serviceNotice != null ) {
			_serviceNotice.clear();
			_serviceNotice = null;
		}

		boolean notice = false;

		if( listItem == null )
			notice = false;
		else if( listItem.size() <= 0 )
			notice = false;
		else {
			// 既読のお知らせは除外
			_serviceNotice = new ArrayList<ServiceNoticeItem>();

			// Notices whose ids are in _readNotice are skipped. If every one is read,
			// _serviceNotice ends as an empty list, not null, and notice stays false.
			for( int i = 0; i < listItem.size(); i++ ) {
				if( ! _readNotice.contains( listItem.get( i ).getId() ) ) {

					_serviceNotice.add( listItem.get( i ) );
					notice = true;
				}
			}
		}

		// Both branches reset the play count to 0. The notice count is the number of unread items
		// kept, or 0.
		if( notice ) {
			// お知らせ・リマインダ再生回数を保存
			settingParameterInfo().setParam("param_notice_num", _serviceNotice.size());				// お知らせ側の数
			settingParameterInfo().setParam("param_notice_play_num", 0);			// 再生回数を初期化
			settingFlagInfo().setFlag( "flag_service_notice", true );
		}else {
			settingParameterInfo().setParam("param_notice_num", 0);				// お知らせ側の数
			settingParameterInfo().setParam("param_notice_play_num", 0);			// 再生回数を初期化
			settingFlagInfo().setFlag( "flag_service_notice", false );
		}

		return;
	}

	/**
	 * お知らせのテキストを返す
	 * @param index		インデックス値
	 * @return			内容テキスト
	 */
	public String getServiceNoticeText( int index )
	{
		// Type 0 selects the part before the first colon.
		return getServiceNoticeText( index, 0 );
	}

	/**
	 * お知らせのテキストを返す
	 * @param index		インデックス値
	 * @param type		テキストタイプ
	 * @return			内容テキスト
	 */
	public String getServiceNoticeText( int index, int type )
	{
		// A missing list or an index past the end yields a single full-width space instead of
		// null.
		String text;

		if( _serviceNotice == null )
			text = "　";
		else if( index >= _serviceNotice.size() )
			text = "　";
		else {
			// Splits on an ASCII or a full-width colon; limit 0 drops trailing empty parts.
			// Example: "A：B" gives "A" for type 0 and "B" otherwise; "A" alone gives "A" for both.
			String[] messageList = _serviceNotice.get( index ).getDescription().split( "[:：]",0 );
			if( type == 0 ) text = messageList[0];
			else {
				if( messageList.length >= 2 )
					text = messageList[1];
				else
					text = messageList[0];
			}
		}

		return text;
	}

	/**
	 * お知らせのIDを返す
	 * @param index		インデックス値
	 * @return			お知らせID　なし＝-1
	 */
	public long getServiceNoticeID( int index )
	{
		// -1 marks no list or an index past the end.
		long id = -1;

		if( _serviceNotice != null ) {
			if( index < _serviceNotice.size() )
				id = _serviceNotice.get( index ).getId();
		}

		return id;
	}

	/**
	 * 既読したお知らせのIDを記録する
	 * @param targetID				対象ID
	 */
	public void setReadServiceNoticeID( long targetID )
	{
		// 通常物(10,000未満)、以上はイレギュラーな物
		if( targetID >= 10000 )
			_readNotice.add( targetID );

		// Only ids of 10000 and above are recorded; smaller ids are ignored. Duplicates are
		// appended again, and nothing is saved here, so a later saveBaseData must persist the
		// change.
		return;
	}

	/**
	 * アクセント付き名前
	 * 名前の後に敬称は付けない
	 * @return			アクセント付き名前
	 */
	public String userAccentName()
	{
		StringBuilder sbuf = new StringBuilder();

		// nameAccent is a character offset into the name. Example: "abcd" with accent 2 becomes
		// "ab＾cd". An accent of 0 or less adds no marker, and one past the length throws.
		sbuf.append(_userNameInfo.userName);
		if( _userNameInfo.nameAccent > 0 )
			sbuf.insert( _userNameInfo.nameAccent, "＾");
		String name = new String(sbuf);
		return name;
	}

	/**
	 * アクセント付き名前 + 敬称
	 * 名前の後に設定された敬称が付いた文字を生成
	 * @return			アクセント付き名前+敬称文字列
	 */
	public String userAccentNameSetType()
	{
		StringBuilder sbuf = new StringBuilder();

		// The honorific follows the name, so the same offset still points inside the name part.
		sbuf.append(userNameSetType());
		if( _userNameInfo.nameAccent > 0 )
			sbuf.insert( _userNameInfo.nameAccent, "＾");
		String name = new String(sbuf);
		return name;
	}

	/**
	 * 名前 + 敬称
	 * 名前の後に設定された敬称が付いた文字を生成
	 * @return			名前+敬称文字列
     */
	public String userNameSetType()
	{
		// Locale type 0 selects the Japanese honorific.
		return userNameSetType(0);
	}

	/**
	 * 名前 + 敬称
	 * 名前の後に設定された敬称が付いた文字を生成
	 * @param locale_type			ロケールタイプ 0:JP
	 * @return			名前+敬称文字列
	 */
	public String userNameSetType(int locale_type)
	{
		// The stored int type is mapped through the enum's own valueOf(int); any locale type other
		// than 0 appends the English form.
		UserNameInfo.eNAME_TYPE nameType = UserNameInfo.eNAME_TYPE.valueOf( _userNameInfo.nameType );

		StringBuilder sbuf = new StringBuilder();
		sbuf.append( _userNameInfo.userName );
		if( locale_type == 0 )
			sbuf.append(nameType.getType());
		else
			sbuf.append(nameType.getTypeEn());

		return sbuf.toString();
	}

	/**
	 * ゴミ出し日フラグ設定
	 */
	public void setGarbageDayFlag()
	{
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and GarbageDayInfo is indexed by that
		// value.
		int today = cal.get(Calendar.DAY_OF_WEEK);			// 日曜日=1,土曜日=7
		int garbageDay = _garbageDay.getGarbageDayData( today );

		boolean flag = false;
		// Any garbage type other than GOMI_NON raises the flag for today.
		if (garbageDay != GarbageDayInfo.eGOMI_TYPE.GOMI_NON.getId()) {
			flag = true;
		}else {
			flag = false;
		}

		// フラグ設定
		_settingFlag.setFlag("flag_garbage_today", flag );
	}

	/**
	 * 忘れ物フラグ設定<br>
	 * 忘れ物リストの有無でフラグを設定する
	 */
	public void setWasuremonoFlag()
	{

		// 忘れ物リストから編集
		boolean flag = false;
		// The empty string means no items; anything else, even whitespace, raises the flag.
		if(_wasuremonoList.equals("")) {
			flag = false;
		}else {
			flag = true;
		}

		// フラグ設定
		_settingFlag.setFlag("flag_wasuremono", flag);
	}

	/**
	 * 毎朝スタンプ回数の取得と設定
	 */
	public void setMorningStampNum()
	{
		// Counts every stamp ever stored, not only recent ones.
		_settingParam.setParam( "param_stamp_morning_num", morningStampInfo().size() );
	}

	/**
	 * 「購入して下さい」の設定
	 */
	public void setPurchasePleaseCostumeFlag(){
		// Example: 10 costumes stored and 12 in the list now, so 12 is stored and the flag is
		// raised if anything is unbought. Equal counts leave the flag as it was, and this method
		// never lowers it.
		int allCostumeNum = getItemList().data.size();
		int saveAllCostumeNum = _settingParam.getParam( "param_all_costume_num" );
		if (saveAllCostumeNum < allCostumeNum){
			_settingParam.setParam( "param_all_costume_num", allCostumeNum );

			if (!isAllPurchaseCostumeItem()){
				_settingFlag.setFlag( "flag_buy_please_costume", true );
			}
		}
	}

	/**
	 * プロダクトID→アイテム名
	 * @param productID
	 * @return
	 */
	public String otherProductIDToItemName( String productID ) {

		// Searches the subscription list; the first matching row wins and null means no match.
		String key = "|プロダクトID|";
		String result = null;

		// プロダクトIDが合うものを検索
		for( ContentValues cv : getOtherItemList().data ) {
			if( cv.containsKey( key ) ) {
				if( productID.equals( cv.getAsString( key ) ) ) {
					result = cv.getAsString( "|アイテム名|" );
					break;
				}
			}
		}

		return result;
	}

	public String productIDToItemName( String productID )
	{
		// Same search as otherProductIDToItemName, but over the main item list.
		String key = "|プロダクトID|";
		String result = null;

		// プロダクトIDが合うものを検索
		for( ContentValues cv : getItemList().data ) {
			if( cv.containsKey( key ) ) {
				if( productID.equals( cv.getAsString( key ) ) ) {
					result = cv.getAsString( "|アイテム名|" );
					break;
				}
			}
		}

		return result;
	}

	/**
	 * モデル数取得
	 * @return			モデル数
	 */
	public int getModelDataNum()
	{
		// Row count of the model list; getChangeModelNextID uses it as the modulus.
		return getItemModelList().data.size();
	}
	
	/**
	 * モデル変更の次のIDを取得
	 * @return モデルID　なし＝0
	 */
	public int getChangeModelNextID(){
		// Example with 5 models and current id 2: the scan checks 3 and 4. Current id 4 wraps to 0
		// and checks 0 through 4. If no usable id is found, 0 is returned.
		int id = _modelID + 1;
		int modelNum = getModelDataNum();
		id %= modelNum;
		int nextID=0;
		for( int i = id; i < modelNum; i++ ){
			boolean itemUse = modelIDToUseStatus(i);
			if(itemUse){
				nextID = i;
				break;
			}
		}
		return nextID;
	}

	/**
	 * itemModelListから"モデルID"取得
	 * @param itemName アイテム名
	 * @return			モデルID　なし＝0
	 */
	public int itemNameIDToModelID( String itemName )
	{
		// Returns 0 when no row has this item name.
		int id=0;
		String key = "|アイテム名|";

		// IDが一致するものを検索して登録
		for( ContentValues cv : getItemModelList().data ) {
			if( cv.containsKey( key ) ) {
				if( itemName.equals( cv.getAsString( key ) ) ) {
					id = cv.getAsInteger( "|モデルID|" );
					break;
				}
			}
		}

		return id;
	}


	/**
	 * itemName から sleepModelName を得る.
	 *
	 * @param itemName アイテム名
	 * @return       寝姿衣装名、 見つからなかった・設定されていない場合は null.
	 */
	@Nullable
	public String itemNameIDToSleepItemName( String itemName )
	{
		// The first row whose item name matches decides the result, even when its sleep column is
		// absent.
		String key = "|アイテム名|";

		// IDが一致するものを検索して登録
		for( ContentValues cv : getItemList().data ) {
			if( cv.containsKey( key ) ) {
				if( itemName.equals( cv.getAsString( key ) ) ) {
					return cv.getAsString( "|寝姿衣装名|" );
				}
			}
		}

		return null;
	}



	/**
	 * ModelListからフォーマルモデルか調べる
	 * @param modelName			モデル名
	 * @return					true : フォーマルモデル
	 */
	public boolean isFormalModel( String modelName )
	{
		// Compares the stored name against the argument, so a null modelName simply finds no
		// match.
		boolean ret = false;
		String key = "|アイテム名|";

		// 一致するものを検索
		for( ContentValues cv : getItemModelList().data ) {
			if( cv.containsKey( key ) ) {
				if( cv.getAsString( key ).equals( modelName ) ) {
					ret = cv.getAsBoolean( "|isFormal|" );
					break;
				}
			}
		}

		return ret;
	}


	/**
	 * modelIDからアイテム名取得
	 * @param modelID			モデルID
	 * @return					アイテム名
	 */
	public String modelIDToItemName( int modelID )
	{
		// The stored model id is unboxed for the == comparison; null means no row matched.
		String itemName = null;
		String key = "|モデルID|";

		// IDが一致するものを検索して登録
		for( ContentValues cv : getItemModelList().data ) {
			if( cv.containsKey( key ) ) {
				if( cv.getAsInteger( key ) == modelID ) {
					itemName = cv.getAsString( "|アイテム名|" );
					break;
				}
			}
		}

		return itemName;
	}


	/**
	 * ItemModelListからモデルデータファイル名取得
	 * @return            モデルデータファイル名
	 */
	public String modelIDToModelFileName( int modelID )
	{
		// Reads the model info file name column of the first row with this model id.
		String modelFileName = null;
		String key = "|モデルID|";

		// IDが一致するものを検索して登録
		for( ContentValues cv : getItemModelList().data ) {
			if( cv.containsKey( key ) ) {
				if( cv.getAsInteger( key )  == modelID ) {
					modelFileName = cv.getAsString( "|モデル情報ファイル名|" );
					break;
				}
			}
		}

		return modelFileName;
	}

	/**
	 * ItemModelListから衣装データファイル名取得
	 * @param modelID			モデルID
	 * @return					モデルデータファイル名
	 */
	public String modelIDToItemData( int modelID )
	{
		// Matches on model id and reads the model info file name column, the same column as
		// modelIDToModelFileName.
		String itemFileName = null;
		String key = "|モデルID|";

		// IDが一致するものを検索して登録
		for( ContentValues cv : getItemModelList().data ) {
			if( cv.containsKey( key ) ) {
				if( cv.getAsInteger( key ) == modelID ) {
					itemFileName = cv.getAsString( "|モデル情報ファイル名|" );
					break;
				}
			}
		}

		return itemFileName;
	}

	/**
	 * 購入時のアイテムのリストを取得
	 * @param context:コンテキスト
	 * @return 衣装アイテムのリスト
     */

	public ArrayList<CostumeItem> getCostumeItemList(Context context) {
		// Builds a new list on each call, one CostumeItem per item-list row, in list order.
		ArrayList<CostumeItem> costumeItems = new ArrayList<CostumeItem>();
		for (ContentValues cv : getItemList().data) {
			costumeItems.add(new CostumeItem(context, cv));
		}
		return costumeItems;
	}

	/**
	 * イベントIDからイベントボタンで購入可能なコスチュームのアイテム名を取得
	 *
	 * @param context コンテキスト
	 * @param eventInfo 現在発生中のイベント
	 * @return アイテム名　見つからなければ空文字を返す
     */
	public String eventIdToReleaseItemName(Context context, MonthlyEventInfo eventInfo) {
		int eventId = eventInfo.EVENT_ID;
		CostumeItem targetItem = null;
		for (CostumeItem item : getCostumeItemList(context)) {
			String releaseData = item.getReleaseDay();
			// Only items whose release day mentions EventStart can be tied to an event.
			if (!releaseData.contains("EventStart")) {
				continue;
			}
			// The token after the first underscore is the event id, e.g. "EventStart_3" gives 3.
			String[] eventStr = releaseData.split("_");
			int compareId = Integer.parseInt(eventStr[1]);
			// An id outside 1 to 12 throws and aborts the whole lookup, even if a later item would
			// have matched.
			if (compareId < 1 || 12 < compareId) {
				throw new RuntimeException("アイテムリストから取得したイベントIDが不正です");
			}
			if (eventId == compareId) {
				targetItem = item;
				break;
			}
		}
		// Empty string when no costume matches the event.
		return targetItem == null ? "" : targetItem.getItemName();
	}

	/**
	 * 衣装を全部購入しているか調べる
	 * プロダクトIDが空のアイテム、解放条件がベータのアイテムは除外する
	 *
	 * @return true:全部購入している/false:まだ商品がある
     */
	public boolean isAllPurchaseCostumeItem(){
		// Free items (empty product id) and beta items are skipped. An empty list counts as all
		// purchased.
		PurchaseInfo purchaseItem = MyApplication.getSaveDataManager().getPurchasedItem();

		boolean allFlag = true;
		for (ContentValues cv : getItemList().data) {
			if (cv.getAsString("|プロダクトID|").equals("")) {
				continue;
			}
			if (cv.getAsString("|解放条件|").equals("ベータ")){
				if (settingFlagInfo().getFlag("flag_beta_tester")){
				}
				continue;
			}
			// The first unbought item ends the scan with false.
			if (!purchaseItem.isPurchased( cv.getAsString("|アイテム名|"))){
				allFlag = false;
				break;
			}
		}

		return allFlag;
	}

	/**
	 * modelIDから使用可否を得る
	 * @param modelID				モデルID
	 * @return						true : 使用可 false : 使用不可
	 */
	public boolean modelIDToUseStatus( int modelID )
	{
		// Resolves model id, then item name, then item row, then release, product and purchase
		// state. Each missing link returns false.
		boolean rc = false;
		
		PurchaseInfo purchase = MyApplication.getSaveDataManager().getPurchasedItem();		// 購入済リスト
		ContentValues itemdata = null;
		String itemName = modelIDToItemName( modelID );

		String key = "|アイテム名|";
		boolean status = false;

		if( itemName != null ) {
			// アイテム属性の取得
			for( ContentValues cv : getItemList().data ) {
				if( cv.containsKey( key ) ) {
					if( itemName.equals( cv.getAsString( key ) ) ) {
						itemdata = cv;
						break;
					}
				}
			}
			if( itemdata == null) {
				Log.d( TAG, "[modelIDToUseStatus] アイテムが存在しません. modelID:" + modelID );
				return rc;
			}

			Resources res = MyApplication.getContext().getResources();
			// The column keys come from string resources, so those resources must match the JSON
			// column names.
			if( ! itemdata.containsKey( res.getString( R.string.purchase_product_id ) ) ) {
				Log.e(TAG, "[modelIDToUseStatus] アイテムのプロダクトキーが存在しません。 modelID:" + modelID );
				return rc;
			}

			// 公開条件
			if( ! itemdata.getAsString( res.getString( R.string.purchase_item_release ) ).equals( "非公開" ) ) {
				// プロダクトIDの存在、購入済か調べる
				if( itemdata.getAsString( res.getString( R.string.purchase_product_id ) ).equals( "" ) )
					status = true;
				else {
					// ベータテスターは承認で使用可
					if( itemdata.getAsString( "|解放条件|" ).equals( "ベータ" ) ) {
						if( settingFlagInfo().getFlag( "flag_beta_tester" ) )
							status = true;
					}else {
						if( purchase.isPurchased( itemdata.getAsString( "|アイテム名|" ) ) )
							status = true;
						else
							status = false;
					}
				}

				rc = status;
			}
		}

		return rc;
	}




	/**
	 * アラーム設定フラグを取得
	 */
	public boolean getAlarmFlag()
	{
		// Read straight from the flag table, so it reflects the last setScriptAlarmData call even
		// if that was never saved.
		boolean flag = _settingFlag.getFlag("flag_alarm_setting");

		return flag;
	}

	/**
	 * 毎朝スタンプ<br>
	 *
	 */
	public void setMorningStamp(Context context)
	{
		// 現在の時間を整数変換して、毎朝スタンプリストに追加
		int time = getTodayWithInteger();

		// One stamp per day. The count parameter is refreshed before the save so both persist
		// together.
		if(!getPressStamp(time)) {
			_morningStamp.add(time);
			setMorningStampNum();
			saveBaseData(context);
		}
	}

	/**
	 * 朝起しスタンプを押せるか判定
	 * @return					true : 押せる false : 押せない
	 */
	public boolean stampPressableCheck()
	{
		// Pressable only when today is unstamped, the free-edition cap is not reached and today is
		// not before the first-boot day.
		boolean pressable = false;

		if( ! getPressStamp( getTodayWithInteger() ) ) {
			// The free edition stops at 7 stamps in total, not 7 per period.
			if( Common.isFreeEdition && _morningStamp.size() >= 7 ) {}		// 朝起しスタンプは無料版では７個まで
			else {
				pressable = checkFirstBootTimeAfter();
			}
		}

		return pressable;
	}

	/**
	 * 現在の日付と初回起動日を比較して、初回起動日以降かを返す<br>
	 * false=初回起動日前　true=初回起動日以降
	 */
	public boolean checkFirstBootTimeAfter()
	{
		// Compares the calendar day only, by cutting both times back to midnight.
		boolean flag = false;

		// -- 現在時刻の取得
		Calendar current = Calendar.getInstance();
		current.set( Calendar.MILLISECOND, 0 );			// ミリ秒を消す
		current.set( Calendar.SECOND, 0 );			// 秒を消す
		current.set( Calendar.MINUTE, 0 );			// 分を消す
		current.set( Calendar.HOUR_OF_DAY, 0 );			// 時を消す

		// -- 初回起動時刻の取得
		Calendar firstBoot = Calendar.getInstance();
		firstBoot.setTimeInMillis( _bootInfo.fastBoot().getTimeInMillis() );
		firstBoot.set( Calendar.MILLISECOND, 0 );			// ミリ秒を消す
		firstBoot.set( Calendar.SECOND, 0 );			// 秒を消す
		firstBoot.set( Calendar.MINUTE, 0 );			// 分を消す
		firstBoot.set( Calendar.HOUR_OF_DAY, 0 );			// 時を消す

		// The first-boot day itself counts as after.
		if( current.compareTo( firstBoot ) < 0 ) {
			flag = false;	// 時刻前
		}else {
			flag = true;	// 時刻後
		}

		return flag;
	}

	/**
	 * 毎朝スタンプ<br>
	 * 指定日付に朝起しスタンプが押されているか判定する<br>
	 * @param time			確認する日付
	 * @return 				false : 未設定 true : 設定済
	 */
	public boolean getPressStamp(int time)
	{
		// A plain contains on the day integers, so the value must come from
		// calenderConvertToInteger.
		return _morningStamp.contains(time);
	}

	/*
	 * 現在のカレンダー日付を整数に変換
	 */
	public int getTodayWithInteger()
	{
		// 現在の時間を整数変換
		Calendar cal = Calendar.getInstance();
		// Uses the device's current local date.
		return calenderConvertToInteger( cal );
	}

	/**
	 * カレンダーから日付を整数変換
	 * @param cal					処理したいカレンダーデータ
	 * @return						日付の整数データ
	 */
	public static int calenderConvertToInteger( Calendar cal ) {
		// Builds year*10000 + (month+1)*100 + day. MONTH is zero-based, hence the +1, and the
		// results sort in date order.
		int time = (cal.get(Calendar.YEAR) * 10000);
		time += ((cal.get(Calendar.MONTH)+1) * 100);
		time += cal.get(Calendar.DAY_OF_MONTH);
		return time;
	}

	/**
	 * 着替え履歴　記録
	 */
	public void recordPajamaHistory( Context context ) {
		// One entry per day; later calls that day change nothing.
		int setTime = getTodayWithInteger();
		if (!_pajamaHistory.contains(setTime)) {
			_pajamaHistory.add(setTime);

			// Raised only on the first record of the day; this class never lowers it.
			_settingFlag.setFlag( "flag_today_pajama_showed", true );

			saveBaseData(context);
		}
	}

	/**
	 * 「今日」着替えボタン実行したか？
	 * @return
	 */
	public boolean getTodayPajamaShowed() {
		// Reads the history, not the flag, so it stays correct after a restart.
		int setTime = getTodayWithInteger();
		return _pajamaHistory.contains(setTime);
	}

	/**
	 * 気分変更の誘導セリフ　記録
	 */
	public void recordUtteranceChangeMood( Context context ) {
		// Same once-per-day record and save as the other history lists.
		int setTime = getTodayWithInteger();
		if (!_changeMoodHistory.contains(setTime)) {
			_changeMoodHistory.add(setTime);
			saveBaseData(context);
		}
	}

	/**
	 * 気分メーター変更の誘導セリフを実行するか判断
	 * 条件：初回起動日以降&今日未実行
	 * @return セリフを実行する場合、true 以外は false
     */
	public boolean isUtteranceChangeMood() {

		// True only when today is on or after the first-boot day and no entry for today exists
		// yet.
		boolean flag = false;
		//初回起動日より前
		if (!checkFirstBootTimeAfter()) {
			return flag;
		}

		int setTime = getTodayWithInteger();
		//本日実行済み
		if (_changeMoodHistory.contains(setTime)) {

			return flag;
		}

		//全ての条件をクリアしている
		flag = true;
		return flag;
	}

	/**
	 * 夜モード 終了予定時刻(TimeInMillis)を設定、プリファレンスに保存する。
	 * @param context
     */
	public void setNightModeEndTime(Context context) {
		// ms * sec * min * hour
		long TEN_HOURS = 1000 * 60 * 60 * 10;
		// 1000*60*60*10 = 36,000,000 ms, which still fits in int arithmetic before widening to
		// long.
		long endTime = System.currentTimeMillis() + TEN_HOURS;
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// apply writes asynchronously under a key taken from a string resource.
		editor.putLong(context.getString(R.string.preference_nightmode_end), endTime);
		editor.apply();
	}

	/**
	 * 夜モードの終了予定時刻と現在時刻を比較して、終了すべき時間か判定
	 * 夜モードが既にDISABLEDの場合もtrueを返す
	 * @param context
	 * @return 夜モードの終了予定時刻を過ぎている場合true
     */
	public boolean isNightModeEndTime(Context context) {
		// When night mode is already off, the answer is "ended" without reading preferences.
		boolean endFlag = true;
		if (_settingFlag.getFlag("flag_night_mode")) {
			String prefName = context.getString(R.string.preference_name);
			SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			long endTime = pref.getLong(context.getString(R.string.preference_nightmode_end), 0);
			// A missing end time (stored as 0) counts as ended; an end time equal to now still
			// counts as running.
			if (endTime != 0 && endTime >= System.currentTimeMillis()) {
				endFlag = false;
			}
		}
		return endFlag;
	}

	/**
	 * パジャマ待機モード 終了予定時刻(TimeInMillis)を設定、プリファレンスに保存する。
	 * @param context
     */
	public void setPajamaWaitModeEndTime(Context context) {
		// ミリ秒 * 秒
		final long FIVE_SECONDS = 5 * 1000;

		// The wait mode ends 5000 ms from now.
		long endTime = System.currentTimeMillis() + FIVE_SECONDS;
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(context.getString(R.string.preference_pajama_wait_mode_end), endTime);
		editor.apply();

		return;
	}

	/**
	 * パジャマモード待機モードの終了予定時刻と現在時刻を比較して、終了すべき時間か判定
	 * @param context
	 * @return パジャマモードの終了予定時刻を過ぎている場合true
	 */
	public boolean isPajamaWaitModeEndTime(Context context) {
		// Same end-time test as night mode, keyed to the wait-mode flag and preference.
		boolean endFlag = true;
		if (_settingFlag.getFlag("flag_pajama_wait_mode")) {
			String prefName = context.getString(R.string.preference_name);
			SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			long endTime = pref.getLong(context.getString(R.string.preference_pajama_wait_mode_end), 0);
			if (endTime != 0 && endTime >= System.currentTimeMillis()) {
				endFlag = false;
			}
		}
		return endFlag;
	}

	/**
	 * パジャマモード 終了予定時刻(TimeInMillis)を設定、プリファレンスに保存する。
	 * 10時間後に自動解除
	 * @param context
     */
	public void setPajamaModeEndTime(Context context) {
		// ミリ秒 * 秒 * 分 * 時間
		long endTime = System.currentTimeMillis() + (10 * 60 * 60 * 1000);
		String prefName = context.getString(R.string.preference_name);
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The end time is now plus 36,000,000 ms (10 hours), written asynchronously.
		editor.putLong(context.getString(R.string.preference_pajama_mode_end), endTime);
		editor.apply();

		return;
	}

	/**
	 * パジャマモードの終了予定時刻と現在時刻を比較して、終了すべき時間か判定
	 * パジャマモードが既にDISABLEDの場合もtrueを返す
	 * @param context
	 * @return パジャマモードの終了予定時刻を過ぎている場合true
	 */
	public boolean isPajamaModeEndTime(Context context) {
		// Off mode, or no stored end time, both count as ended.
		boolean endFlag = true;
		if (_settingFlag.getFlag("flag_pajama_mode")) {
			String prefName = context.getString(R.string.preference_name);
			SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			long endTime = pref.getLong(context.getString(R.string.preference_pajama_mode_end), 0);
			if (endTime != 0 && endTime >= System.currentTimeMillis()) {
				endFlag = false;
			}
		}
		return endFlag;
	}

	/**
	 * 字幕設定値　取得
	 */
	public int getSubtitleSetting(){
		// Raw parameter value; the meaning of each value is defined by its callers.
		int type= settingParameterInfo().getParam("subtitle_setting");

		return type;
	}
	/**
	 * OOYサービス言語設定　取得
	 * 0=日本/1=英語
	 */
	public int getOOYLocaleSetting(){
		int type= settingParameterInfo().getParam("ooy_locale_setting");

		return type;
	}

	// -- データ側アクセッサ
	public ResourceJson getItemList() {
		// baseList is null before create and after delete, so these lookups need a created
		// instance.
		return baseList.get(JSON_ITEM_LIST);
	}

	public ResourceJson getItemMenuList() {
		return baseList.get(JSON_ITEM_MENU_LIST);
	}

	/**
	 * Null when the consume-menu asset could not be decoded in create.
	 */
	@Nullable
	public ItemPageDescriptorList getConsumeItemMenuList() {
		return mItemPageList;
	}

	/**
	 * Backed by the subscription list file.
	 */
	public ResourceJson getOtherItemList() {
		return baseList.get(JSON_SUBSCRIPTION_LIST);
	}

	public ResourceJson getItemModelList() {
		return baseList.get(JSON_ITEM_MODEL_LIST);
	}

	public ArrayList<EventActionInfo> motionTable()
	{
		return _motionTable;
	}

	public MotionTalkList motionTalkList()
	{
		return _motionTalkList;
	}

	public SubtitleTextList subtitleTextList()
	{
		return _subtitleTextList;
	}

	public List<String> NGWordList()
	{
		return _NGWordList;
	}

	public UranaiDataInfo uranaiDataInfo()
	{
		return _uranaiData;
	}

	public NightStoryInfo nightStoryInfo()
	{
		return _nightStory;
	}

	/**
	 * Changes only memory; a later saveBaseData persists it.
	 */
	public void setModelID( int id ) {_modelID = id;}

	public void setUserName(String name)
	{
		// These setters write into the shared UserNameInfo and are persisted by the next
		// saveBaseData.
		_userNameInfo.userName = name;
	}

	public String userName()
	{
		return _userNameInfo.userName;
	}

	public void setUserNameAccent( int nameAccent )
	{
		_userNameInfo.nameAccent = nameAccent;
	}

	public int UserNameAccent() {
		return _userNameInfo.nameAccent;
	}

	public void setUserNameType( int type )
	{
		_userNameInfo.nameType = type;
	}

	/**
	 * 寝姿モードか.
	 *
	 * @return     true: 寝姿モード.
	 */
	public boolean isPajamaMode()
	{
		// Pajama mode decides which model modelID() returns.
		return settingFlagInfo().getFlag( "flag_pajama_mode" );
	}

	/**
	 * テスト着せ替えモードか
	 * @return
	 */
	public boolean isTryOnCostumeMode(){
		return settingFlagInfo().getFlag("flag_try_on_costume_mode");
	}

	//テスト着せ替え中のmodelID
	private int _try_on_ModelID = 0;

	/**
	 * テスト用モデルIDを設定
	 * @param modelId
     */
	public void setTryOnCostumeModelID(int modelId){
		// Not persisted and starts at 0; it only matters while the try-on flag is set.
		_try_on_ModelID = modelId;
	}

	/**
	 * 寝姿が選択されているか　確認
	 * @return
     */
	public boolean  hasSleepModel(){
		// Uses the stored model, not modelID(), so the result ignores pajama and try-on mode.
		String itemName = modelIDToItemName( _modelID );
		String sleepModelName = itemNameIDToSleepItemName( itemName );
		return ((sleepModelName != null) && (!sleepModelName.isEmpty()));
	}

	public int getSleepModelID( int id ) {
		String itemName = modelIDToItemName( id );
		String sleepItemName = itemNameIDToSleepItemName( itemName );
		// When the item has no sleep item, the null name goes to itemNameIDToModelID.
		int sleepModelId = itemNameIDToModelID( sleepItemName );
		return sleepModelId;
	}

	/**
	 * 現在のモデルを返す.
	 * isPajamaMode() == true の時には寝姿衣装に一致するModelIDに変換して返す
	 *
	 * @return   modelID.
     */
	public int modelID()
	{
		// Pajama mode takes precedence over try-on mode; otherwise the stored id is returned.
		int result = isPajamaMode()
			? getSleepModelID( _modelID )
			: isTryOnCostumeMode() ? _try_on_ModelID : _modelID;

		return result;
	}

	public int UserNameType()
	{
		return _userNameInfo.nameType;
	}

	public PlaceInfo userPlace() { return _userPlace; }

	public BootInfo bootInfo()
	{
		return _bootInfo;
	}

	public DateInfo birthdayInfo()
	{
		return _birthdayInfo;
	}

	public GarbageDayInfo garbageDayInfo()
	{
		return _garbageDay;
	}

	public SettingFlagInfo settingFlagInfo()
	{
		return _settingFlag;
	}

	public SettingParameterInfo settingParameterInfo()
	{
		return _settingParam;
	}

	public ArrayList<Integer> morningStampInfo() { return _morningStamp; }
	/**
	 * Replaces the list reference only: neither the stamp count parameter nor the save record is
	 * updated here.
	 */
	public void overrideMorningStampInfo(ArrayList<Integer> stamp) {
		_morningStamp = stamp;
	}

	//<editor-fold desc="debug support">

	public void setDebugCalender(@NonNull Context context, @Nullable Calendar calendar) {
	}

	@Nullable
	public Calendar getDebugCalender() {
		// Always returns null.
		return null;
	}

	//</editor-fold>


	//<editor-fold desc="Pin">

	/**
	 * ピンが使用された状態になっているか取得.
	 *
	 * @param index   ピン番号 0 ~ 30
	 * @return  ピンが使用された状態の時は true それ以外は false.
	 */
	public boolean isPinConsumed(int index) {
		// Bit 31 is the sign bit, so only indexes 0 to 30 are allowed.
		if (index < 0 || index > 30) {
			throw new IllegalArgumentException();
		}
		int param = _settingParam.getParam("param_pin_consumed");
		// -1 is treated as an uninitialized field and makes both pin methods throw.
		if (param == -1) {
			throw new IllegalStateException();
		}

		// Example: index 3 gives mask 8; a stored value of 10 (binary 1010) & 8 = 8 > 0, so the
		// pin is consumed.
		int bitField = 1 << index;
		return (param & bitField) > 0;
	}

	/**
	 * 指定したピンを使用された状態にする.
	 *
	 * @param index   ピン番号 0 ~ 30
	 */
	public void setPinConsumed(Context c, int index) {
		if (index < 0 || index > 30) {
			throw new IllegalArgumentException();
		}
		int param = _settingParam.getParam("param_pin_consumed");
		if (param == -1) {
			throw new IllegalStateException();
		}

		int bitField = 1 << index;
		// OR makes repeated calls idempotent; the new value is saved immediately.
		param |= bitField;
		_settingParam.setParam("param_pin_consumed", param);
		saveBaseData(c);
	}

	/**
	 * 使用されているピンの状態を取得.
	 *
	 * @return  使用されているピンが1にセットされたbitfield.
	 */
	public int getAllPinConsumed() {
		// Reads through MyApplication's DataManager rather than this instance; negative values,
		// including -1, are reported as 0.
		int pin = MyApplication.getDataManager().settingParameterInfo().getParam("param_pin_consumed");
		if (pin < 0) {
			pin = 0;
		}
		return pin;
	}
	//</editor-fold>

	//<editor-fold desc="Session ID">

	/**
	 * 旧セッションとしてセーブされた、セッションIDは存在するか.
	 */
	public boolean isSessionIdBuckUpped() {
		// True only for a non-empty stored id.
		return (_sessionId != null && !_sessionId.isEmpty());
	}

	/**
	 * セーブされているセッションIDを取得する.
	 * セッションIDが保存されていないときは、空文字列を取得する.
	 *
	 * @return セッションID.
	 */
	@NonNull
	public String getSessionId() {
		// Null is mapped to an empty string to keep the @NonNull contract.
		return (_sessionId == null) ? "" : _sessionId;
	}

	/**
	 * Null is stored as an empty string, and the record is saved at once.
	 */
	public void setSessionId(Context c, @Nullable String sid) {
		if (sid == null) {
			_sessionId = "";
		} else {
			_sessionId = sid;
		}
		saveBaseData(c);
	}
	//</editor-fold>

	//<editor-fold desc="Automatic Data Migration">

	/**
	 * ２進数のフラグをbitfieldにして返す。
	 *
	 * @return   ビットにフラグが埋め込まれたbitfield.
     */
	public int getSomeFlagBitField() {
		SettingFlagInfo flags = settingFlagInfo();
		// Bit 0 is the tutorial-end flag and bit 1 the manual-read flag; both set gives 3.
		int result = 0;
		if( flags.getFlag( "flag_tutorial_end" ) )          {result |= 1 << 0;}
		if( flags.getFlag( "flag_event_manual_read" ) )     {result |= 1 << 1;}
		return result;
	}

	/**
	 * ２進数のフラグをbitfieldにして設定する。
	 *
	 * @param bits ビットにフラグが埋め込まれたbitfield.
	 */
	public void setSomeFlagBitField(int bits) {
		SettingFlagInfo flags = settingFlagInfo();
		// Only raises flags. Zero bits leave existing flags unchanged, and nothing is saved here.
		if( (bits & (1 << 0)) > 0 ) {flags.setFlag( "flag_tutorial_end", true );}
		if( (bits & (1 << 1)) > 0 ) {flags.setFlag( "flag_event_manual_read", true );}
	}
	//</editor-fold>


	private final String JSON_ITEM_LIST = "item/item_list.json_scr";					// アイテムリスト
	private final String JSON_ITEM_MENU_LIST = "item/item_menu_list.json_scr";			// アイテムメニューリスト
	private final String JSON_ITEM_MODEL_LIST = "item/item_model_list.json_scr";		// アイテムモデルリスト
	private final String JSON_SUBSCRIPTION_LIST = "item/sub_item_list.json_scr";		// 定期支払いリスト
	private final String JSON_CONSUME_ITEM_MENU_LIST = "item/item_consume_menu_list.json_scr";		// 機能ポップアップメニュー
	private Map<String, ResourceJson> baseList = null;
	/**
	 * create loads exactly these four files into baseList; the consume menu is left out because it
	 * is parsed separately.
	 */
	private final String[] baseListFilename = {
		JSON_ITEM_LIST,
		JSON_ITEM_MENU_LIST,
		JSON_ITEM_MODEL_LIST,
		JSON_SUBSCRIPTION_LIST,
	};

	// ItemPagerActivity (ポップアップメニュー)
	private ItemPageDescriptorList mItemPageList;

	/**
	 * Gson target for the consume menu; the field names must match the JSON keys.
	 */
	public static final class ItemPageDescriptorList {

		public ItemPageDescriptor[][] items;
	}

	/**
	 * One entry in the nested items array, with a numeric id and a string no.
	 */
	public static final class ItemPageDescriptor {

		public int id;
		public String no;
	}

}
