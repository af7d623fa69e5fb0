package com.velnotra.megumi.app.ui;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.event.ItemType;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.velnotra.common.AlarmUtil;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.event.EffectMovieFragment;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.controller.OoyControllerSingletonHolder;
import com.velnotra.megumi.app.ui.mood.MoodMeter;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.velnotra.script.MotionTalkInfo;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoLocation;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoParam;
import com.sony.csx.sagent.logging.log.SAgentClientLoggingLog;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 　メイン画面Viewクラス
 *
 */
public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver,View.OnClickListener{

	// スクリプト再生状態定数
	public enum eSCRIPT_PLAY_STATUS{
		SCRIPT_NON,						// スクリプト非再生中
		SCRIPT_SET_ID,				// スクリプト番号指定
		SCRIPT_SET,					// スクリプトセット
		SCRIPT_VOICE_WAIT,	// 音声再生待機
		SCRIPT_PLAY,				// スクリプト再生
		SCRIPT_SENTENCE_WAIT,			// 表示待機
		SCRIPT_SENTENCE_PLAY,		// 表示実行
		SCRIPT_SELECT,				// 選択肢表示
		SCRIPT_OOY_REQUEST,		// OOYリクエスト発行
		SCRIPT_MENU_OPEN,
		SCRIPT_CANGE_MODEL,			// モデル切り替え時のモーション再生
		SCRIPT_PLAY_WAIT,		// スクリプト再生待機
		SCRIPT_EVENT_WAIT,		// イベント待機
		SCRIPT_WAIT,			// イベント処理終了待機
		SCRIPT_NEXT,				// 次のスクリプトへ
		SCRIPT_END,
	}

	/** スクリプト再生ステータス(再生中・非再生中の判定にも使用) */
	public eSCRIPT_PLAY_STATUS mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;


    /** OOYクライアント */
    private OoyController mOoyClientController = null;

  	/** 起動したアラームID */
	private int mAlarmBootID = -1;

	private DataManager mData = MyApplication.getDataManager();
	private Common mCmn = MyApplication.getCommon();

	/**
	 * Set whenever a command changes persisted settings or flags.
	 */
	private boolean mbSaveFlag = false;

	private String playScenarioID = null;

    /** このviewを保持するアクティビティ. */
    private VelnotraMegumiMainActivity mActivity = null;

    /** ステータスアイコンを表示するview */
    private StatusIconPopUp mStatusIcon = null;

    /** カーテンの開閉を表示するview */
    private CurtainView mCurtainView = null;

    /** 画面全体をフェードイン/アウトさせるview */
    private FadeView mFadeView = null;

    /** イベント期間中のテーマを表示します。 */
    private EventThemePanel eventThemePanel = null;


    // システムコマンドを処理
	private void callSystem(String system){
		// コマンドがnullの場合はなにもせずに終了
		if(system == null){
			return;
		}
		// システムコマンドを分割 system = メイン,サブ
		String[] systemBuf = system.split(",", -1);
		String systemMain = systemBuf[0];
		String systemSub = "";
		if(systemBuf.length >= 2) {
			systemSub = systemBuf[1];
		}

		DbgLog.d(String.format("Main: %s Sub: %s ", systemMain, systemSub));

		// OOYコントローラの取得
		OoyController ooy = OoyControllerSingletonHolder.getOoyController();
		// Without a controller, no command runs and mScriptStatus keeps its previous value.
		if(ooy != null){
			// アプリ終了
			if("app_finish".equals(systemMain)){
				VelnotraMegumiMainActivity.exit();
				// The status still advances after exit() is requested.
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_stop".equals(systemMain)){	// 起床アラーム停止
				// -1 means no alarm started this view. In that case nothing is stopped, but the
				// alarm data is still refreshed.
				if(mAlarmBootID != -1){
					// アラーム番号からアラーム情報の取得
					AlarmDto dto = ooy.alarmReadForOneData(mAlarmBootID);
					if(dto != null){
						// アラームの停止
						ooy.stopAlarm(dto);
					}
				}
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_set".equals(systemMain)){
				// 設定されているアラームの最も間近のものを取得
				AlarmDto dto = AlarmUtil.getNextAlarmDto(0);
				if(dto != null){
					// アラームの設定
					ooy.setAlarm(dto);
				}
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_not_tomorro".equals(systemMain)){
				// 設定されているアラームの最も間近のものを取得
				AlarmDto dto = AlarmUtil.getNextAlarmDto(0);
				if(dto != null){
					// アラームのキャンセル
					ooy.cancelAlarm(dto);
				}
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_set_status".equals(systemMain)){
				// アラームデータアップデート
				alarmDataUpdate();
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("sound_play".equals(systemMain)){
				if("alarm_music".equals(systemSub)){	// アラーム
					// アラーム音楽を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/Good_morning_1(intro~sabi).ogg", 1.0f, alarmBgmListener);
				}
				else if("alarm_phone_call".equals(systemSub)){
					// 電話呼び出し着信音楽を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/bgm_phone_call.ogg", 1.0f, alarmBgmListener);
				}
				else if("morning_music".equals(systemSub)){
					// 朝BGM音楽を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/Good_morning_(sabi).ogg", 1.0f, alarmBgmListener);
				}
				else if("odekake_music".equals(systemSub)){
					// 外出BGMを再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/bgm_asuna02.ogg", 1.0f, alarmBgmListener);
				}
				else if("night_music".equals(systemSub)){
					// 夜BGMを再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/bgm_asuna03.ogg", 0.8f, alarmBgmListener);
				}
				else if("shower".equals(systemSub)){
					// シャワー音を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/shower.ogg", 1.0f, alarmBgmListener);
				}
				else if("shower_close".equals(systemSub)){
					// シャワーを閉める音を再生
					mCmn.m_SPBgm.soundPlay(mActivity.getApplicationContext(), "bgm/shower_close.ogg", 1.0f, alarmBgmListener);
				}
				// An unknown systemSub plays nothing, but the script still advances.
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("alarm_sound_stop".equals(systemMain)){
				// BGM再生中チェック
				if(mCmn.m_SPBgm.isSoundPlay())
				{
					// BGM再生停止
					mCmn.m_SPBgm.soundStop(true);
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("open_menu".equals(systemMain)){
				if("menu_top".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), TopMenuActivity.class);
					mActivity.startActivityForResult(intent, 1);
				}
				else if("menu_help".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), HelpMenuActivity.class);
					mActivity.startActivityForResult(intent, 1);
				}
				else if("menu_setting".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), SettingMenuActivity.class);
					mActivity.startActivityForResult(intent, 1);
				}
				else if("menu_costume".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), ItemMenuActivity.class);
					mActivity.startActivityForResult(intent, 1);
				}
				else if("menu_event_item".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), ItemMenuActivity.class);
					intent.putExtra("show_page", 5);
					mActivity.startActivityForResult(intent, 1);
				}
				else if("menu_costume_reminder".equals(systemSub)){
					Intent intent = new Intent(mActivity.getApplication(), ItemMenuActivity.class);
					intent.putExtra("open_status", "night_reminder");
					mActivity.startActivityForResult(intent, 1);
				}
				else if("menu_item_drink_bar".equals(systemSub)){
					// Unlike the other menu commands, this one goes through the activity rather
					// than starting an Intent here.
					mActivity.openEventItemMenu(ItemType.FAMIRES, 1);
				}

				// The status becomes SCRIPT_MENU_OPEN even when systemSub matches no menu and
				// nothing is opened.
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_MENU_OPEN;
			}
			else if("morning_info_select".equals(systemMain)){
				ooyRequestStart("requestStartMorningInfo"); 							// 情報リクエスト
				mStatusIcon.startIconAnimation(2, true);		// 情報ボタン点滅
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
			}
			else if("alarm_stamp_set".equals(systemMain)) {
				// The stamp, mood bonus and effect apply only once stampPressableCheck() allows
				// it. Otherwise the script just advances.
				if(mData.stampPressableCheck()){
					mData.setMorningStamp(mActivity);
					MoodMeter.addMoodValue(3 , false);
					EffectMovieSurfacePlayer.playLive2DEffect(EffectMovieSurfacePlayer.Kind.Lovely);
					MotionTalkInfo info = mData.motionTalkList().getMotionTalkInfo   ("mood_up");
					// When a motion with voice starts, playback waits for the voice; otherwise it
					// moves straight on.
					if (playScriptMotionStart(info)) {
						mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
					}
					else{
						mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
					}
				}
				else{
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("pajama_mode_record".equals(systemMain)) {
				mData.recordPajamaHistory(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("induction_record".equals(systemMain)) {
				mData.recordInductionHistory(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("change_costume".equals(systemMain)){
				if("id_next".equals(systemSub)){
					changeModel(-1);
				}
				else if("id_set".equals(systemSub)){
					changeModel(mData.modelID());
				}
				else if("id_next_set".equals(systemSub)){
					// Only stores the next model ID; unlike id_next and id_set, the shown model is
					// not changed here.
					mData.setModelID(mData.getChangeModelNextID());
				}
				else if("id_set_non_save".equals(systemSub)){
					changeModelNonSave(mData.modelID());
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("weather".equals(systemMain)){	// 天気予報
				KyodoLocation pointCode = KyodoLocation.getKyodoLocation(mData._userPlaceName);
				KyodoParam param = new KyodoParam();
				param.setPointCode(pointCode.getPointCode());
				if("today".equals(systemSub)){
					param.setForecastDate("TODAY");					// 今日天気予報指定
				}
				else if("tomorrow".equals(systemSub)){
					param.setForecastDate("TOMORROW");			// 明日天気予報指定
				}
				// This branch, service_log and service_notice_play_log call mOoyClientController,
				// not the ooy controller checked above. When systemSub is neither today nor
				// tomorrow, no forecast date is set on the request.
				mOoyClientController.requestKyodoForecast(param);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_VOICE_WAIT;
			}
			else if("odekake_mode_ui_set".equals(systemMain)){
				mData.mbIsOdekakeMode = mData.settingFlagInfo().getFlag("flag_odekake_mode");
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("timeset_night_mode".equals(systemMain)) {
				mData.setNightModeEndTime(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("timeset_pajama_wait_mode".equals(systemMain)) {
				mData.setPajamaWaitModeEndTime(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("timeset_pajama_mode".equals(systemMain)) {
				mData.setPajamaModeEndTime(mActivity);
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("sound_type_change".equals(systemMain)){
				if("alarm".equals(systemSub)) {
					 setStreamType(AudioManager.STREAM_ALARM);
				}else{
					 // Any systemSub other than "alarm", including an empty one, selects the music
					 // stream.
					 setStreamType(AudioManager.STREAM_MUSIC);
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("setting_check".equals(systemMain)){
				if("garbage".equals(systemSub)){
					mData.setGarbageDayFlag();
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("start_tutorial".equals(systemMain)){
				if(Common.getUILocaleID(mActivity.getApplicationContext()) != 0) {
					// Applies only when the UI locale ID is non-zero, and marks the settings for
					// saving.
					mData.settingParameterInfo().setParam("subtitle_setting", 10);
					mbSaveFlag = true;
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("end_tutorial".equals(systemMain)){
				mData.settingFlagInfo().setFlag("flag_tutorial_end", true);
				mData.mInductionFlag = false;
				mbSaveFlag = true;

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;

				// フリー版限定ボーナスダイアログ表示
				if(Common.isFreeEdition){
					FreeEditionBonusDialog.newInstance(mActivity).setListener(new FreeEditionBonusDialog.OnDialogFinishedListener(){
						@Override
						public void onFinish() {
							// ダイアログが閉じたら日本語以外の表示制御を行う
							if(Common.getUILocaleID(mActivity.getApplicationContext()) != 0){
								// In the free edition, the end of the non-Japanese tutorial waits
								// until the bonus dialog closes. Otherwise it runs at once below.
								endEnglishTutorial();
							}
						}}).show(mActivity.getFragmentManager(), "");
				}else{
					// 日本語以外の場合はここで表示制御を行う
					if(Common.getUILocaleID(mActivity.getApplicationContext()) != 0){
						endEnglishTutorial();
					}
				}
			}
			else if("service_notice".equals(systemMain)){
				ooyRequestStart("requestServiceNotice"); 							// サービスお知らせ取得
				mStatusIcon.startIconAnimation(0, true);		// 情報ボタン点滅
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
			}
			else if("version_check".equals(systemMain)){			//アプリバージョンチェック
				ooyRequestStart("requestVersionCheck");
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
			}
			else if("requestStartQuestion".equals(systemMain)){ //リクエスト開始
				if(Common.isFreeEdition){
					// The online or offline branch below always overwrites this value.
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
				if(mData.mbIsOnline == true){	// オンライン時
					ooyRequestStart("requestStartQuestion");
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_OOY_REQUEST;
				}
				else{
					showDialogFragment("OFFLINE");		// オフライン用ダイアログ表示
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("system_update_check".equals(systemMain)) {	// アップデートチェック
				// アップデートの有無を確認
				if(mCmn.isAppliVersionUpdate()){
					// 新バージョン案内シナリオを再生
					playScenarioID = "new_version_available";
					// playScenarioID carries the scenario to play together with SCRIPT_SET_ID.
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
				}
				else{
					// シナリオ再生完了
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("system_update_select".equals(systemMain)) {	// アップデート確認ダイアログ
				// アップデート確認ダイアログ表示
				showUpdateDialog();
				// OOYコマンドのキャンセル状態に戻す
				allCancelScenario();
			}
			else if("system_update".equals(systemMain)) {	// アップデートダイアログ
				showUpdateRequireDialog();
				// OOYコマンドのキャンセル状態に戻す
				allCancelScenario();
			}
			// サービスログ
			else if("service_log".equals(systemMain)) {
				mOoyClientController.logging(new SAgentClientLoggingLog(systemSub, ""));
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// お知らせ再生ログ
			else if("service_notice_play_log".equals(systemMain)) {
				// お知らせを読んだログ
				int count = mData.settingParameterInfo().getParam("param_notice_play_num");
				long id = mData.getServiceNoticeID(count);

				// -1 means no notice exists for this count. In that case nothing is logged or
				// saved.
				if(id != -1){
					mOoyClientController.logging(new SAgentClientLoggingLog("READ_SERVICE_NOTICE", String.valueOf(id)));
					mData.setReadServiceNoticeID(id);
					mbSaveFlag = true;
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("notification_set".equals(systemMain)) {	// 通知の発生
				if("reminder".equals(systemSub)) {
					// 通知の生成
					Intent intent = new Intent(mActivity.getApplicationContext(), VelnotraMegumiMainActivity.class);
					intent.putExtra(mActivity.getString(R.string.boot_alarm), true);
					intent.putExtra(mActivity.getString(R.string.start_boot_type), mActivity.getString(R.string.start_night_alarm_boot));
					// This may be -1 when no alarm started this view.
					intent.putExtra(mActivity.getString(R.string.alarm_dto), mAlarmBootID);
				    PendingIntent pending = PendingIntent.getActivity(mActivity, 100, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				    NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity.getApplicationContext());
				    builder.setContentIntent(pending);
				    builder.setTicker(mActivity.getString(R.string.notification_ticker_reminder));
				    builder.setSmallIcon(R.drawable.icon);
				    builder.setContentTitle(mActivity.getString(R.string.notification_title_reminder));
				    builder.setContentText(mActivity.getString(R.string.notification_text_reminder));
				    builder.setWhen(System.currentTimeMillis());
				    builder.setAutoCancel(true);
				    NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				    // Using a fixed notification ID means a new reminder replaces any earlier one
				    // still shown.
				    manager.notify(R.string.app_name, builder.build());
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("use_fashion".equals(systemMain)){		// 現在のアイテム着用状態取得
				int modelID = mData.itemNameIDToModelID(systemSub);
				boolean ifUse = mData.modelIDToUseStatus(modelID);

				mData.settingFlagInfo().setFlag("flag_free", ifUse);
				mbSaveFlag = true;

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// カーテンOpen/Close
			else if("curtain_move".equals(systemMain)) {
				// ON
				if("close".equals(systemSub)) {
					// カーテンをClose状態に変更する
					mCurtainView.close();
				}
				// OFF
				else if("open".equals(systemSub)) {
					// カーテンをOpen状態に変更する
					mCurtainView.open();
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("fade_out".equals(systemMain)) {
				// 画面を徐々に暗くする
				mFadeView.fadeOut();

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("fade_in".equals(systemMain)) {
				// 時間指定がある場合は指定時間、指定がない場合はデフォルトの時間でフェードインする
				// 画面を徐々に明るくする

				Pattern pattern = Pattern.compile("\\d");
				// find() succeeds if a digit appears anywhere in systemSub. An empty or digit-free
				// value falls back to the default fade-in duration.
				Matcher m1 = pattern.matcher(systemSub);
				if(m1.find()) {
					mFadeView.fadeIn(Integer.parseInt(systemSub));
				}else{
					mFadeView.fadeIn();
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("homecoming_mode".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					homeComingMode(true);
				}
				// OFF
				else if("false".equals(systemSub)) {
					homeComingMode(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("phone_disp".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					findViewById(R.id.phone).setVisibility(View.VISIBLE);
					findViewById(R.id.reminder).setVisibility(View.INVISIBLE);
				}
				// OFF
				else if("false".equals(systemSub)) {
					findViewById(R.id.phone).setVisibility(View.INVISIBLE);
					findViewById(R.id.reminder).setVisibility(View.VISIBLE);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("add_mood".equals(systemMain)) {
				// This branch does not assign mScriptStatus here. A non-numeric systemSub makes
				// parseInt throw NumberFormatException.
				int addValue = Integer.parseInt(systemSub);
				addMoodWithPlayEffect(addValue);
			}
			else if("add_mood_utterance".equals(systemMain)) {
				if(mData.isUtteranceChangeMood()) {
					mData.recordUtteranceChangeMood(mActivity);
					// The utterance is recorded before the mood changes. When
					// isUtteranceChangeMood() is false, the mood is left alone and the script
					// advances.
					int addValue = Integer.parseInt(systemSub);
					addMoodWithPlayEffect(addValue);
				} else {
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("famires_mode".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					FamiresMode(true);
				}
				// OFF
				else if("false".equals(systemSub)) {
					FamiresMode(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("pajama_mode".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					PajamaMode(true);
				}
				// OFF
				else if("false".equals(systemSub)) {
					PajamaMode(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// 横画面/縦画面
			else if("set_orientation".equals(systemMain)) {
				// 縦
				if("portrait".equals(systemSub)) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// 横
				else if("landscape".equals(systemSub)) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				// 解除
				else if("unspecified".equals(systemSub)) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			// フルスクリーン
			else if("fullscreen".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					// Any value other than "true" turns full screen off. Here an unknown systemSub
					// is not ignored, as it is in the on/off commands above.
					setFullScreen(true);
				}
				// OFF
				else{
					setFullScreen(false);
				}

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("inheriting".equals(systemMain)) {
				showInheritingDialog();

				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("event_update_info_dialog".equals(systemMain)) {
				MonthlyEventInfo event;
				if(MonthlyEvent.isAnyEventSelected()){
					event = MonthlyEvent.getSelectedEvent();
				}else{
					event = MonthlyEvent.getEventInPeriod();
				}
				String modelId = mData.eventIdToReleaseItemName(getContext(), event);
				boolean isFormal = false;
				// The model is only checked when a release item name exists. Otherwise isFormal
				// stays false and the update suggestion is shown.
				if(!modelId.isEmpty()){
					isFormal = mData.isFormalModel(modelId);
				}
				if(isFormal){
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				} else {
					showSuggestUpdateDialog(mActivity.getFragmentManager(), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
						}
					});
					// The dialog is only shown here; its dismiss listener runs later and moves the
					// status from SCRIPT_NON to SCRIPT_NEXT, so script playback is held until the
					// dialog closes.
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
				}
			}
			else if("early_event_clear_info".equals(systemMain)) {
				MonthlyEvent.showEarlyClearInfoDialog(getContext(), mActivity.getFragmentManager());
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("flag_induction".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					mData.mInductionFlag = true;
				}
				// OFF
				else{
					// As with fullscreen, any value other than "true" clears the flag.
					mData.mInductionFlag = false;
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("event_theme_panel".equals(systemMain)) {
				// ON
				if("true".equals(systemSub)) {
					MonthlyEventInfo event = MonthlyEvent.getEventInPeriod();
					// With no event in the current period, the panel gets an empty theme.
					String theme = event != null ? event.THEME_SHORT_JA : "";
					eventThemePanel.setEventTheme(theme);
					// The fade-in lasts 1000 ms.
					eventThemePanel.startFadeIn(1000L);
				} else	// OFF
				{
					eventThemePanel.startFadeOut();
				}
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
			else if("play_effect".equals(systemMain)) {
				// 		EventClear  //<arg>play_effect,event_clear</arg>
				EffectMovieSurfacePlayer.Kind kind = null;
				if("event_clear".equals(systemSub))
				{
					kind = EffectMovieSurfacePlayer.Kind.EventClear;
				}

				EffectMovieFragment.OnEffectFinishedListener listener = new EffectMovieFragment.OnEffectFinishedListener() {

					@Override
					public void onEffectFinished(EffectMovieSurfacePlayer.Kind kind) {
						if(MonthlyEvent.isSelectedEventInCurrentPeriod())
						{
							String message = VelnotraMegumiMainView.this.getContext().getString(R.string.event_early_clear_bonus_message, MonthlyEvent.getEarlyClearInfoString());

							AlertDialogFragment alertDialog = AlertDialogFragment.newInstance();
							alertDialog.setTitle(R.string.event_early_clear_info_title);
							alertDialog.setMessage(message);
							alertDialog.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
								}
							});
							alertDialog.show(mActivity.getFragmentManager(), "");
							// Holds playback while the bonus dialog is up; the OK button sets
							// SCRIPT_NEXT.
							mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
						}
						else
						{
							mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
						}
					}
				};

				if(kind != null)
				{
					// argb(127, 0, 0, 0) is black at about 50% opacity (127/255) behind the
					// effect.
					EffectMovieFragment.showAndStart(mActivity, R.id.main_layout_effect_most_fore, kind,listener, Color.argb(127, 0, 0, 0),1.0f);
					// Holds playback while the effect plays; the finished listener sets the next
					// status.
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NON;
				}
				else
				{
					mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			}
			else if("cancel_disabled".equals(systemMain)) {
				// Only the exact string "true" disables cancel; an empty or other value enables
				// it.
				boolean isDisabled = "true".equals(systemSub);
				mData.mCancelDisabled = isDisabled;
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
				}
			// 処理無し時
			else{
				mScriptStatus = eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			}
		}
	}
}
