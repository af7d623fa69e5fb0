/*
 * Runs the main screen: it prepares persistent storage, detects a launch from an alarm, builds the
 * main view and its view model, and creates the dialogue client manager. It then starts a chain of
 * asynchronous server calls: start or migrate the session, request server time, then initialise
 * gokigen, items and the monthly event. The three results of that chain meet in
 * checkIfSetupIsFinished, which either backs up flags or logs what failed. While resumed, a 100 ms
 * timer posts frameMove to the main thread, which does nothing while the app is hidden or an OBB
 * mount is running. As the OoyController, most methods look up the client manager by package name
 * and forward the call, usually after a ToastUtil notice.
 */
package com.velnotra.megumi;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.debug.hv.ViewServer;
import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.access.DataAccessManager.GokigenAccessListener;
import com.zenvito.lagclient.access.DataAccessManager.ItemResultListener;
import com.zenvito.lagclient.access.DataAccessManager.ServerDateTimeAccessListener;
import com.zenvito.lagclient.access.DataAccessManager.SessionAccessListener;
import com.zenvito.lagclient.cache.BackupProgressCache;
import com.zenvito.lagclient.cache.CacheReactor;
import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.DummyItemInfo;
import com.zenvito.lagclient.event.ItemType;
import com.velnotra.common.AnalyticsUtil;
import com.velnotra.common.Common;
import com.velnotra.common.ConnectivityActionReceiver;
import com.velnotra.common.DataManager;
import com.velnotra.common.ObbManager;
import com.velnotra.common.ToastUtil;
import com.velnotra.event.ItemDelivery;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.event.SessionMigration;
import com.velnotra.megumi.app.LAppDefine;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.controller.OoyControllerSingletonHolder;
import com.velnotra.megumi.app.ui.AlertDialogFragment;
import com.velnotra.megumi.app.ui.DialogFragmentBase;
import com.velnotra.megumi.app.ui.EventMenuActivity;
import com.velnotra.megumi.app.ui.ItemMenuActivity;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView;
import com.velnotra.megumi.app.ui.ModelChangeDialog;
import com.velnotra.megumi.app.ui.ModelChangeDialogListener;
import com.velnotra.megumi.app.ui.PajamaMode;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.ooy_service_lib.ooy_shift.model.ShiftDto;
import com.sony.csx.ooy_service_lib.ooy_user.model.UserDto;
import com.sony.csx.sagent.client.api.client_state.SAgentClientState;
import com.sony.csx.sagent.client.api.dialog_param.DialogParam;
import com.sony.csx.sagent.client.client_debug.ClientDebug;
import com.sony.csx.sagent.client.client_debug.ClientDebugFactory;
import com.sony.csx.sagent.client.client_debug.ClientDebugOnNotifyListener;
import com.sony.csx.sagent.client.ooy_manager.OoyClientManagerFactory;
import com.sony.csx.sagent.client.ooy_manager.OoyEventTypeUtil;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiEventType;
import com.sony.csx.sagent.client.ooy_manager.tts.TTSStreamType;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoParam;
import com.sony.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.sony.csx.sagent.recipe.common.component_config.AndroidComponentConfigLoader;
import com.sony.csx.sagent.util.common.SAgentException;
import com.sony.csx.sagent.util.component_config.ComponentConfig;
import com.sony.csx.sagent.util.preference.PreferenceFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.live2d.utils.android.FileManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * メインアクティビティ
 */
public class VelnotraMegumiMainActivity extends Activity implements OoyController {
	/**
	 * Request codes given to startActivityForResult. onActivityResult has a branch for
	 * REQUEST_MAIN_MENU, REQUEST_TALK_OPEN_MENU, REQUEST_SCENARIO_CHECK_SUBSCRIPTION and
	 * REQUEST_DEBUG_MENU. Any request code still passes through the later resultCode switch there.
	 */
	public static final int REQUEST_APPLICATION_UPDATE = 2;
	public static final int REQUEST_BUY_SUBSCRIPTION = 5;
	public static final int REQUEST_CHECK_SUBSCRIPTION = 4;
	public static final int REQUEST_CODE_REMINDER_BOOT = 100;
	public static final int REQUEST_DEBUG_MENU = 6;
	public static final int REQUEST_MAIN_MENU = 0;
	public static final int REQUEST_SCENARIO_CHECK_SUBSCRIPTION = 3;
	public static final int REQUEST_TALK_OPEN_MENU = 1;

	private static final Logger LOGGER = LoggerFactory.getLogger(
			VelnotraMegumiMainActivity.class.getSimpleName());

	/**	メインView */
	private VelnotraMegumiMainView	mView; 						
	
	/** Viewからの反応を格納する構造体 */
	private OoyViewModel mViewModel = null;	
	
	/**
	 * Set by onConfigurationChanged and consumed by the next frameMove, which recomputes the UI
	 * scale once and clears it.
	 */
	private boolean 		mbScreenRotation = false;			// 画面サイズの変更フラグ
	/**
	 * True only after an alarm launch that did not come from the recent-apps history. onResume
	 * uses it once to add the lock-screen flags, then clears it.
	 */
	private boolean			mbAlarmBoot = false;			// アラーム起動フラグ
	/**
	 * While true, frameMove skips all per-frame work. onResume sets it before starting the OBB
	 * mount, and the mount's finish callback clears it whether or not the mount succeeded.
	 */
	private boolean 		mbObbMounting = false;				// Obbマウント中

	/** タイマー */
	private Timer timer = null;
	/**
	 * Created during construction on the main thread, so it is bound to the main looper. The Timer
	 * thread posts frameMove through it, which makes view-model frame work run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Set in onResume and cleared in onPause before the timer is cancelled, so any frameMove still
	 * queued on the handler after pausing does nothing.
	 */
	private boolean			 mAppVisible = false;				//! アプリの状態(表示)
	
	/**
	 * Static so that the static exit() can reach the live activity. Set in the constructor and
	 * cleared in onDestroy.
	 */
	private static Activity	instance;				//! Activitiyのインスタンス

	/**
	 * Application-wide managers taken at field initialisation. onDestroy calls delete() on both
	 * and nulls these fields, and the next onCreate re-creates them through the isCreated checks.
	 */
	private DataManager mData	 	= MyApplication.getDataManager();	// My Apllication Data
	private Common      mCmn	 	= MyApplication.getCommon();		// My Apllication Common

	/**
	 * Locale setting captured in onCreate. ooyLocaleSetting compares the stored setting against
	 * it, so the client manager is reinitialised only when the setting has changed.
	 */
	private int mSetLocale = 0;
	public final int HOME_COMING_PROB = 20;

	/** Start up ヘルパークラス */
	Boolean
			mIsGokigenDefaultSet,				//!< ごきげんデータは未設定の場合true
			mIsEventInitializeSucceeded,		//!< イベントの初期化に成功したか
			mIsItemDefaultSet;					//!< アイテムは未取得の場合true
	/**
	 * Stays null until onCreate tries setup, then becomes true when setup returns false or throws
	 * DataBrokenException. onCreate treats null and true the same way: it shows the failure dialog
	 * and never starts a session. The three Booleans above start as null and are filled in by
	 * their startup callbacks.
	 */
	private Boolean isDataBroken = null;		//!< データが壊れていた場合 true

	/**
	 * コンストラクタ
	 */
	public VelnotraMegumiMainActivity() {
		// Runs before onCreate, so exit() can reach this instance for its whole lifetime.
		instance = this;	// Activitiyインスタンス格納

		// デバック表示初期化
		if (LAppDefine.DEBUG_LOG) {
			Log.d("", "==============================================\n");
			Log.d("", "   Live2D Sample  \n");
			Log.d("", "==============================================\n");
		}
	}

	/**
	 * 起動中のアプリを終了する
	 */
	public static void exit() {
		// Does nothing when no activity is alive. Otherwise the toast uses the application
		// context, so it can outlive the finishing activity.
		if(instance != null) {
			String 	toastMsg = instance.getString(R.string.auto_finish_toast);
			Toast.makeText(instance.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
			instance.finish();
		}
	}

	/**
	 * アクティビティが再度呼ばれた場合
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent() calls see the newest launch intent, not the one the activity was first
		// created with.
		this.setIntent(intent);	// 保持しているインテントを置き換える
	}

	/**
	 * 生成時に呼ばれる処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {	// 画面復帰時は前回の状態が保存されているためログに記録しない
			AnalyticsUtil.sendScreenToAnalytics("MainActivity");
		}

		boolean createStorageSuccessfully = false;
		// Setup can report failure in two ways, a false return or a DataBrokenException. Both end
		// with isDataBroken set to true; the exception is also reported to analytics.
		try {
			createStorageSuccessfully = PersistentDataManager.setup(this);
			isDataBroken = createStorageSuccessfully == false;
		} catch (DataBrokenException e) {
			e.printStackTrace();
			isDataBroken = true;
			AnalyticsUtil.sendExceptionToAnalytics(this, e, true);
		}

		// 引き継ぎ中の ユーザなら モデルコードで復元
		if (Common.isFreeEdition && !mData.getInheritedCode().isEmpty()) {
			// A free-edition user who still holds an inherited code starts in model-change mode,
			// so data is restored through the model code.
			DataManager.setModelChangeMode(this, true);
		}

		// アラームからの起動か判別
		Intent intent = getIntent();
		// Both flags are reset on every creation, so values left from an earlier instance never
		// carry over.
		mbAlarmBoot    = false;
		mbObbMounting  = false;
		// An alarm launch is recognised only by the presence of an extra whose key comes from a
		// string resource; its value is not read.
		if(intent != null && intent.hasExtra(getString(R.string.boot_alarm))){
			// アラームからの起動の場合、アプリ画面をロックできるようにする

			// CPU起床
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. The lock is held
			// with a 10 ms timeout while the window flags are applied.
			@SuppressWarnings("deprecation")
            PowerManager.WakeLock wakelock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
							PowerManager.ACQUIRE_CAUSES_WAKEUP |
							PowerManager.ON_AFTER_RELEASE,
					"disableLock"
			);
			wakelock.acquire(10);

			//スリープ解除 + キーガード解除
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED	|
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON		|
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON		|
							WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
			);
			// Once the lock is released, the window flags added above keep the screen on and show
			// the activity over the keyguard.
			wakelock.release();
			
			// アラーム起動フラグ有効化
			mbAlarmBoot = true;
			
			// 履歴から起動された場合は動作無効
			if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
				// A relaunch from recent apps still carries the original alarm extra. Clearing the
				// flag and removing the extra stops it being treated as a new alarm.
				mbAlarmBoot = false;
				intent.removeExtra(getString(R.string.boot_alarm));
			}
		}
		
		// タイトル表示無効化
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// キーボード表示無効化
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// ボリューム調整(MUSIC)[効果音など]
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Initialised with the application context before the view is created.
		FileManager.init(getApplicationContext());
		
		// 画面表示無効化
		setVisible(false);
		
		// 各種マネージャ初期化
		if(!mCmn.isCreated()) mCmn.create(getApplicationContext(), true);				// My Common
		// Created only when needed, because the managers live at application level and may survive
		// from an earlier instance of this activity.
		if(!mData.isCreated()) mData.create(getApplicationContext(), true);				// My Apllication Data
		// Baseline for ooyLocaleSetting after returning from a menu.
		mSetLocale = mData.getOOYLocaleSetting();

		// ここで初期化処理
		PajamaMode.init(this);

		// Viewを生成
		mView = new VelnotraMegumiMainView(this, null);
		// The view must exist before setClientManager runs, because that method hands the new view
		// model to mView.
		mView.setup(this);
		
		// ContentViewにviewを設定
		setContentView(mView);

		// 画面表示有効化
		setVisible(true);

		// コントローラ設定
		OoyControllerSingletonHolder.setOoyController(this);
		
		//コンポーネント・コンフィグの作成 ・ BindするService を設定 ・ upload_service を有効に
		setClientManager(getApplicationContext());

		// アラームからの起動か判別
		mView.setAlarmBootStatus(intent);

		//回転時の情報を初期化
		mbScreenRotation = false;

		// Registers the window with ViewServer. onResume marks it focused and onDestroy removes
		// it.
		ViewServer.get(this).addWindow(this);

		// Registered before any DataAccessManager request is made here. onDestroy unregisters only
		// when the activity is finishing.
		DataAccessManager.register(this);

		// This check runs after the view and client manager are built, so the dialog can be shown,
		// but the whole session startup chain is skipped.
		if (isDataBroken == null || isDataBroken == true) {
			mView.showPdmSetupFailedDialog();
			AnalyticsUtil.sendScreenToAnalytics("PdmSetupFailedDialog@onCreate");
			return;
		}

		// Resumes an interrupted migration, whose result arrives in mSessionMigration. Otherwise
		// it runs the monthly first process and starts the session, whose result arrives in
		// mStartSession.
		if (SessionMigration.isInProgress()) {
			// The migration path stops the startup animation. On the normal path mStartSession
			// resumes it after the session result comes back.
			mView.cancelStartUpAnim();
			SessionMigration.resume(this.mSessionMigration);
		} else {
			// 引き継ぎリクエスト処理 (＋月変更確認)
			MonthlyEvent.execFirstProcess();
			// 引き継ぎ等でセッションIDが確定した後処理
			DataAccessManager.startSession(mData.getSessionId(), this.mStartSession);
		}
	}

	// onCreate で PersistentDataManager#setup に失敗したか
	@Nullable
	public Boolean isDataMightBroken() { return isDataBroken; }


	/**
	 * Shows the dialog with an empty code string.
	 */
	public void showModelChangeDialog(ModelChangeDialog.Type tag) {
		showModelChangeDialog(tag, "");
	}
	/**
	 * The fragment tag is the enum name, so each dialog type gets its own tag.
	 */
	public void showModelChangeDialog(ModelChangeDialog.Type tag, String code) {
		FragmentManager manager = getFragmentManager();
		ModelChangeDialog dialog = ModelChangeDialog.newInstance(code, mModelChangeDialogListener);
		dialog.show(manager, tag.name());
	}
	/**
	 * Only success and retry act. Success finishes the activity; retry resumes the migration with
	 * the same listener, which opens a new dialog for the next result.
	 */
	private final ModelChangeDialogListener mModelChangeDialogListener = new ModelChangeDialogListener() {

		@Override
		public void inputtedModelChangeCode(String code) {}

		@Override
		public void modelChangeExecution() {}

		@Override
		public void modelChangeSuccess() {
			finish();
		}

		@Override
		public void modelChangeRetry() {
			SessionMigration.resume(VelnotraMegumiMainActivity.this.mSessionMigration);
		}

		@Override
		public void modelChangeCancel() {}

	};
	/**
	 * Maps each migration outcome to a model-change dialog type. ServerError and
	 * NetworkErrorAtGetUserData open retry dialogs, whose retry action returns here through
	 * modelChangeRetry. ServerError and the two cannot-continue cases also pass an extra string to
	 * the dialog.
	 */
	private final SessionMigration.MigrationResultListener mSessionMigration = new SessionMigration.MigrationResultListener() {

		@Override
		public void onMigrationResult(SessionMigration.Reason r) {
			// The reason name is logged before the dialog opens, so every outcome is recorded,
			// including OK.
			AnalyticsUtil.sendEventToAnalytics("SessionMigration", r.name());
			switch (r) {
				case OK:            showModelChangeDialog(ModelChangeDialog.Type.SUCCESS_MAIN_ACTIVITY);       break;
				case InputMismatch: showModelChangeDialog(ModelChangeDialog.Type.ERROR_INPUT);                 break;
				case CodeUsedAlready: showModelChangeDialog(ModelChangeDialog.Type.ERROR_CODE_USED_ALREADY);   break;
				case CodeOutOfDate: showModelChangeDialog(ModelChangeDialog.Type.ERROR_CODE_OUT_OF_DATE);      break;
				case CodeIsNotNewest: showModelChangeDialog(ModelChangeDialog.Type.ERROR_CODE_IS_NOT_NEWEST);  break;
				case AccountMismatch: showModelChangeDialog(ModelChangeDialog.Type.ERROR_ACCOUNT_MISMATCH);    break;
				case ServerError:   showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_RETRY, "（DB エラー）"); break;
				case NetworkErrorAtIssueNewCode:    showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_CANNOT_CONTINUE, "（session_id 受信エラー）"); break;
				case NetworkErrorAtGetUserData:
					showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_RETRY);
					break;
				case InternalError: showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_CANNOT_CONTINUE, "（レジュームデータ喪失）"); break;
			}
		}

	};

	/**
	 * Restarts migration from the server using the current session id; the result goes through
	 * mSessionMigration like any other migration.
	 */
	public void forceRestoreFromServer(String action) {
		SessionMigration.forceRestoreFromServer(mData.getSessionId(), mSessionMigration);
		AnalyticsUtil.sendEventToAnalytics("Restore", action);
	}

	/**
	 * Resumes the startup animation at once rather than waiting for the new-session result, which
	 * mCompletelyNewSession handles.
	 */
	public void startCompletelyNewSession(String action) {
		DataAccessManager.completelyNewSession(mCompletelyNewSession);
		AnalyticsUtil.sendEventToAnalytics("NewSession", action);
		mView.resumeStartUpAnim();
	}

	/**
	 * Handles the startSession result. Success and a backup SID mismatch both register the id with
	 * the server, request server time, store the listener's mNewSessionId and resume the
	 * animation; a mismatch is also logged. Restore-recommended shows the storage failure dialog.
	 * An existing registered key shows the already-registered dialog. No registered key starts a
	 * brand-new session. Any other result shows the cannot-recover dialog.
	 */
	private final SessionAccessListener mStartSession = new SessionAccessListener() {

		@Override
		public void onAccess(int result) {
			if(DataAccessManager.isSuccess(result)) {
				// 定常処理
				{
					// Passes false here; the brand-new session path passes true.
					SessionMigration.registerIdToServer(false);
					DataAccessManager.requestServerDateTime(VelnotraMegumiMainActivity.this.mRequestServerDateTime);
					// The session id is stored after the server-time request has been issued, and
					// that request carries the rest of the startup chain.
					VelnotraMegumiMainActivity.this.mData.setSessionId(VelnotraMegumiMainActivity.this, mNewSessionId);
					// 起動アニメ
					mView.resumeStartUpAnim();
				}
			} else if (result == DataAccessManager.RESULT_BACKUP_SID_MISMATCH) {
				// SID が不一致な場合は書き込みを許可，フローは同様
				SessionMigration.registerIdToServer(false);
				// Same steps as the success branch. The mismatch is allowed to write and is only
				// logged to analytics.
				DataAccessManager.requestServerDateTime(VelnotraMegumiMainActivity.this.mRequestServerDateTime);
				VelnotraMegumiMainActivity.this.mData.setSessionId(VelnotraMegumiMainActivity.this, mNewSessionId);
				AnalyticsUtil.sendEventToAnalytics("Session", "SidBkupMismatch");
				// 起動アニメ
				mView.resumeStartUpAnim();

			} else if (result == DataAccessManager.RESULT_RECOMMENDED_TO_RESTORE) {
				// No further startup step runs on this branch or the two dialog branches below;
				// the chain continues only through the dialogs' own actions.
				mView.showPdmSetupFailedDialog();
				AnalyticsUtil.sendScreenToAnalytics("PdmSetupFailedDialog@onAccess");
			} else if (result == DataAccessManager.RESULT_REGISTERED_KEY_EXISTS) {
				mView.showAlreadySessionRegisteredDialog(mNewSessionId);
				AnalyticsUtil.sendScreenToAnalytics("AlreadySessionRegisteredDialog");
			} else if (result == DataAccessManager.RESULT_NO_REGISTERED_KEY) {
				startCompletelyNewSession("CompletelyNew");
			} else {
				mView.showPdmSetupFailedAndCannotRecoverDialog();
				AnalyticsUtil.sendScreenToAnalytics("CannotRecoverDialog");
			}
		}

	};
	/**
	 * On failure nothing more happens here: no dialog and no server-time request. As a result the
	 * gokigen, item and event setup, and checkIfSetupIsFinished, never run on this path.
	 */
	private final SessionAccessListener mCompletelyNewSession = new SessionAccessListener() {
		@Override public void onAccess(int result) {
			// 定常処理
			if(DataAccessManager.isSuccess(result)) {
				// Passes true to the registration, unlike the resumed-session path.
				SessionMigration.registerIdToServer(true);
				DataAccessManager.requestServerDateTime(VelnotraMegumiMainActivity.this.mRequestServerDateTime);
				VelnotraMegumiMainActivity.this.mData.setSessionId(VelnotraMegumiMainActivity.this, mNewSessionId);
			}
		}
	};
	/**
	 * Continues whether or not the time request succeeded; on failure the app keeps running on
	 * local time. It starts gokigen and item initialisation. The paid edition also sets up the
	 * monthly event and checks for delivered items. In the free edition MonthlyEvent.setup is not
	 * called here, so mIsEventInitializeSucceeded is not set on this path and
	 * checkIfSetupIsFinished returns early.
	 */
	private final ServerDateTimeAccessListener mRequestServerDateTime = new ServerDateTimeAccessListener() {
		@Override public void onAccess(int result) {
			// 成功かどうかに関係なく続行する
			if(DataAccessManager.isSuccess(result)) {} // ローカル時刻で動作継続

			DataAccessManager.initGokigen(50, mInitGokigen);
			if (Common.isFreeEdition) {
				// The id and count arrays pair by index: 10201 gets 5 and 10202 gets 5. The paid
				// branch below pairs its five ids with 1 each and passes true.
				DataAccessManager.initItems(new int[] { 10201, 10202 }, new int[] { 5, 5 }, false, mInitItem);
			} else {
				MonthlyEvent.setup(mMonthlyEventSetup);
				DataAccessManager.initItems(new int[] { 10201, 10202, 10203, 10204, 10205 }, new int[] { 1, 1, 1, 1, 1 }, true, mInitItem);
				VelnotraMegumiMainActivity.this.checkDeliveryItem(false);
			}

			// Free edition only. The test passes once the day count from first boot plus one
			// reaches 7, for example a count of 6 gives 7. The user must also have no inherited
			// code. Gokigen, items and the morning stamp are then backed up, and a session change
			// code is requested. This check runs on every startup that gets this far.
			if (Common.isFreeEdition &&
					(mData.getCourseDaysFromFirstBoot() + 1) >= 7 &&
					mData.getInheritedCode().isEmpty()) {
				DataAccessManager.backupGokigen(null);
				DataAccessManager.backUpItems(null);
				DummyItemInfo stamp = new DummyItemInfo();
				stamp.setStamp(mData.morningStampInfo());
				// Sends the stamp with pin and flag set to 0 and no result listener.
				DataAccessManager.backupStamp(stamp, 0, 0, null);
				DataAccessManager.requestSessionChangeCode(mSessionChangeCode);
			}
		}
	};
	/**
	 * Stores the listener's mIsDefault as the gokigen result, then checks whether all three
	 * results have arrived.
	 */
	private final GokigenAccessListener mInitGokigen = new GokigenAccessListener() {
		@Override public void onAccess(int result) {
			VelnotraMegumiMainActivity.this.mIsGokigenDefaultSet = mIsDefault;
			VelnotraMegumiMainActivity.this.checkIfSetupIsFinished();
		}
	};
	/**
	 * The success argument is ignored. Success means the event service and the event data are both
	 * available.
	 */
	MonthlyEvent.SetupListener mMonthlyEventSetup = new MonthlyEvent.SetupListener() {
		@Override public void onSetupFinished(boolean success) {
			VelnotraMegumiMainActivity.this.mIsEventInitializeSucceeded = MonthlyEvent.isServiceAvailable() && MonthlyEvent.isDataAvailable() ;
			VelnotraMegumiMainActivity.this.checkIfSetupIsFinished();
		}
	};
	/**
	 * Records whether items are still at their defaults, then joins the shared completion check.
	 */
	private final ItemResultListener mInitItem = new ItemResultListener() {
		@Override public void onAccess(int result) {
			VelnotraMegumiMainActivity.this.mIsItemDefaultSet = mIsDefault;
			VelnotraMegumiMainActivity.this.checkIfSetupIsFinished();
		}
	};
	/**
	 * Model-change mode is switched on only when the change-code request succeeds; failures are
	 * ignored.
	 */
	private final SessionAccessListener mSessionChangeCode = new SessionAccessListener() {
		@Override
		public void onAccess(int result) {
			if (DataAccessManager.isSuccess(result)) {
				DataManager.setModelChangeMode(VelnotraMegumiMainActivity.this, true);
			}
		}
	};

	/**
	 * Each of the three callbacks calls this, in any order, and it returns until all three results
	 * are non-null. The all-good case is gokigen not default, event succeeded and items not
	 * default; that only backs up flags. Otherwise it logs the failed parts joined by '|'. For
	 * example, default gokigen plus unavailable event data and nothing else wrong gives
	 * "Gokigen|Event".
	 */
	private void checkIfSetupIsFinished() {
		// 3 つとも結果が揃うまで待つ
		if (mIsGokigenDefaultSet == null || mIsEventInitializeSucceeded == null || mIsItemDefaultSet == null) { return; }

		if (mIsGokigenDefaultSet == false && mIsEventInitializeSucceeded == true && mIsItemDefaultSet == false) {
			// すべて正常ならフラグだけバックアップし，イベントログは送らない
			backupFlags();
		} else {
			// 失敗・未設定の項目を記録する
			StringBuilder builder = new StringBuilder();
			// Auto-unboxing cannot fail here, because the null check above guarantees all three
			// values are set.
			if (mIsGokigenDefaultSet) { builder.append("Gokigen"); }
			// Server and Event come from the live MonthlyEvent checks, not from the stored
			// Boolean, so each part of the event failure is named separately.
			if (!MonthlyEvent.isServiceAvailable()) { if (builder.length() > 0) { builder.append('|'); } builder.append("Server"); }
			if (!MonthlyEvent.isDataAvailable()) { if (builder.length() > 0) { builder.append('|'); } builder.append("Event"); }
			if (mIsItemDefaultSet) { if (builder.length() > 0) { builder.append('|'); } builder.append("Item"); }
			AnalyticsUtil.sendEventToAnalytics("Setup", builder.toString());
		}
	}

	/**
	 * Compares the last backed-up pin and flag bits in the cache with the local values and writes
	 * to the server only when either differs or no cache exists. For example, a cache of 3 and 0x5
	 * against local 3 and 0x5 sends nothing, while local flags of 0x7 trigger a write.
	 */
	private static void backupFlags () {
		new CacheReactor<BackupProgressCache>(MyApplication.getContext()) {
			@Override public void onRead(BackupProgressCache result) { // (最後の) 前回バックアップ値とローカル値が等しいなら，書き込み要求しない
				DataManager d = MyApplication.getDataManager();
				int pin = d.getAllPinConsumed();
				int flag = d.getSomeFlagBitField();
				if (result.getSerialBits() != pin || result.getSettingFlagBits() != flag) {
					writeToServer(pin, flag);
				}
			}
			@Override public void onNoCache() {
				DataManager d = MyApplication.getDataManager();
				int pin = d.getAllPinConsumed();
				int flag = d.getSomeFlagBitField();
				writeToServer(pin, flag);
			}
		}.read();
	}
	/**
	 * Sends only pin and flag, with a null stamp. The cache is updated only after the server
	 * reports success, so a failed write leaves the old cache and the next backupFlags tries
	 * again.
	 */
	private static void writeToServer(final int pin, final int flag) {
		DataAccessManager.backupStamp(null, pin, flag, new ItemResultListener() {
			@Override
			public void onAccess(int innerResult) {
				if (DataAccessManager.isSuccess(innerResult)) { writeCache(pin, flag); }
			}
		});
	}
	/**
	 * An empty anonymous subclass used only to write the new progress record.
	 */
	private static void writeCache(int pin, int flag) {
		new CacheReactor<BackupProgressCache>(MyApplication.getContext()) {}.write(new BackupProgressCache(pin, flag));
	}

	/**
	 * A forced check passes a delay of 0; otherwise it passes null. The returned timeout is
	 * printed, and the debug text shows a checking placeholder until mDeliveryListener replaces
	 * it.
	 */
	public void checkDeliveryItem(boolean forceShowing) {
		long timeout = ItemDelivery.beginProcess(mDeliveryListener, forceShowing ? (long)0 : null);
		ItemDelivery.printDelay(timeout);
		printDeliveryItemForDebug("＜確認中＞");
	}
	/**
	 * Event GUI state 2 is turned on only when items were delivered and the pajama-mode flag is
	 * off; otherwise it is turned off. The debug text always shows the message, which may be null.
	 */
	private final ItemDelivery.OnResultListener mDeliveryListener = new ItemDelivery.OnResultListener() {
		@Override
		public void onResult(boolean wereItemsDelivered, @Nullable String messageForDialog) {
			printDeliveryItemForDebug(messageForDialog);
			if (wereItemsDelivered && !mData.settingFlagInfo().getFlag("flag_pajama_mode")) {
				MonthlyEvent.changeEventGUIState(mView, 2, true);
			} else {
				MonthlyEvent.changeEventGUIState(mView, 2, false);
			}
		}
	};
	/**
	 * The dialog appears only when pajama mode is off and the built message is not empty. Event
	 * GUI state 2 is cleared in every case.
	 */
	public void showDeliveryItemDialog() {
		if (!mData.settingFlagInfo().getFlag("flag_pajama_mode")) {
			String msg = ItemDelivery.buildMessage(false, false);
			if (!msg.isEmpty()) {
				AlertDialogFragment f = AlertDialogFragment.newInstance();
				f.setIcon(DialogFragmentBase.Icon.Sakura);
				f.setMessage(msg);
				f.setPositiveButton(R.string.message_ok, null);
				f.show(getFragmentManager(), "DeliveryItemDialog");
			}
		}
		MonthlyEvent.changeEventGUIState(mView, 2, false);
	}
	/**
	 * Looks the debug TextView up by id on each call.
	 */
	private void printDeliveryItemForDebug(String msg) {
		TextView t = (TextView) findViewById(R.id.debug_item_delivery_text);
		t.setText(msg);
	}
	/**
	 * Ignores the backup result.
	 */
	MonthlyEvent.BackupListener mBackupListener = new MonthlyEvent.BackupListener() {
		@Override public void onBackupFinished(boolean success) {}
	};

	/**
	 * スクリーンサイズの変更
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only sets the flag. The resize happens on the next frameMove tick, which runs only while
		// the activity is resumed and the OBB mount is done.
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
		   newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
		{
			mbScreenRotation = true;
		}
	}
	
	/**
	 * スクリーンサイズの設定
	 * 
	 */
	private void uiScreenSizeSet() {
		// Scales a 720x1280 design to the visible frame. Portrait 1080x1920 gives both ratios 1.5
		// and, since 1280*1.5 ≤ 1920, a scale of 1.5. In landscape 1920x1080 the rotation width
		// becomes 1080*0.5625 = 607, ratioW is 607/720 ≈ 0.843 and ratioH is 0.84375. Because
		// 720*0.84375 = 607.5 > 607, the rotation scale uses ratioW.
		Configuration config = getResources().getConfiguration();
		Rect 		  rectScreenSize = new Rect();
		Window 		  window = getWindow();
		short 		  screenSizeWidth  = 0;
		short 		  screenSizeHeight = 0;
		short 		  normalSizeWidth  = 0;
		short		  normalSizeHeight = 0;
		float 		  ratioW = 0.0f;
		float 		  ratioH = 0.0f;

		// 端末の画面サイズ取得
    	window.getDecorView().getWindowVisibleDisplayFrame(rectScreenSize);
    	// Width is the frame's right edge, and height is bottom minus top, so the area above the
    	// visible frame is excluded.
    	screenSizeWidth  = (short)rectScreenSize.right;
    	screenSizeHeight = (short)(rectScreenSize.bottom - rectScreenSize.top);
    	
    	// Short and long sides regardless of orientation, so the base ratios always compare
    	// against the portrait design size.
    	normalSizeWidth  = (short)Math.min(screenSizeWidth, screenSizeHeight);
    	normalSizeHeight = (short)Math.max(screenSizeWidth, screenSizeHeight);

		// UIの標準サイズ(720 x 1280) の比率を求める
    	ratioW = (float)normalSizeWidth  / 720.0f;
    	// Each ratio is the short or long side over the design size of 720 or 1280.
    	ratioH = (float)normalSizeHeight / 1280.0f;

		// 画面の描画サイズ(宽)がゲーム画面(720)比率のUIの高さより小さい場合、幅基準でUI描画を行う。
		if(1280.0f * ratioW <= screenSizeHeight) {
			// ゲーム画面の幅大小関係を基準にゲーム倍率を決める
	    	mCmn.g_fScreenScaleW = ratioW; 
	    	// The width ratio is used when the design height scaled by it still fits the actual
	    	// height; otherwise the height ratio is used, so the UI fits on both axes. Only the
	    	// value used differs; both axes always get the same scale.
	    	mCmn.g_fScreenScaleH = ratioW;
		} else {
	    	mCmn.g_fScreenScaleW = ratioH; 
	    	mCmn.g_fScreenScaleH = ratioH;
		}

    	// 回転時、基準サイズの設定
    	// 縦横比の設定
    	final float UI_DEFAULT_SIZE_LOW_RATIO = 0.5625f;
    	
    	// Landscape: the UI keeps a portrait aspect, so its width is derived from the short side
    	// times 0.5625 (720/1280) and does not fill the screen.
    	if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		// 縦画面から横画面に切り替わった
    		mCmn.g_nScreenSizeWidth  = (short) (Math.max(screenSizeWidth, screenSizeHeight));
    		mCmn.g_nScreenSizeHeight = (short) (Math.min(screenSizeWidth, screenSizeHeight));
    		
    		//　回転時はUIをゆがめないために、高さ基準で幅を設定する
    		mCmn.g_nScreenSizeWidth = (short) (mCmn.g_nScreenSizeHeight * UI_DEFAULT_SIZE_LOW_RATIO);
    		
    		// Ratios are recomputed from the narrowed landscape UI box, not from the full screen.
    		ratioW = (float)mCmn.g_nScreenSizeWidth  / 720.0f;
        	ratioH = (float)mCmn.g_nScreenSizeHeight / 1280.0f;
    		
    		// 画面サイズ(高)がゲーム画面(720)比率のUIの幅より小さい場合、高さ基準でUI描画を行う。
    		if(720.0f * ratioH <= mCmn.g_nScreenSizeWidth) {
        		// ゲーム画面の幅大小関係を基準にゲーム倍率を決める
        		mCmn.g_fRotationScreenScaleW = ratioH;
        		// Uses the height ratio when the design width scaled by it fits inside the derived
        		// width; otherwise the width ratio. Both axes share one value, which keeps the
        		// aspect ratio.
        		mCmn.g_fRotationScreenScaleH = ratioH;
        	} else {
        		mCmn.g_fRotationScreenScaleW = ratioW;
        		mCmn.g_fRotationScreenScaleH = ratioW;
        	}
    	} else {
    		// 横画面から縦画面に切り替わった
    		// 縦画面サイズ
    		
    		mCmn.g_nScreenSizeWidth  = (short) (Math.min(screenSizeWidth, screenSizeHeight));
    		// Portrait: the box is simply the short side by the long side of the visible frame.
    		mCmn.g_nScreenSizeHeight = (short) (Math.max(screenSizeWidth, screenSizeHeight));
    		
    		// Ratios for the rotation scale, computed the same way as the base scale above.
    		ratioW = (float)mCmn.g_nScreenSizeWidth  / 720.0f;
        	ratioH = (float)mCmn.g_nScreenSizeHeight / 1280.0f;
    		
    		// 画面の描画サイズ(宽)がゲーム画面(720)比率のUIの高さより小さい場合、幅基準でUI描画を行う。
    		if(1280.0f * ratioW <= mCmn.g_nScreenSizeHeight) {
        		// ゲーム画面の幅大小関係を基準にゲーム倍率を決める
        		mCmn.g_fRotationScreenScaleW = ratioW;
        		// The same fit test as the base scale, applied to the portrait box.
        		mCmn.g_fRotationScreenScaleH = ratioW;
        	} else {
        		mCmn.g_fRotationScreenScaleW = ratioH;
        		mCmn.g_fRotationScreenScaleH = ratioH;
        	}
    	}
    	
    	// Guards against mView being null before creation and after onDestroy clears it.
    	if(mView != null) {
    		mView.resetUISize();
    		mView.requestLayout();
    	}
	}

	/**
	 * フォーカスが当たった場合
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both focus gain and loss, so the sizes are refreshed whenever the window's
		// visible frame may have changed.
		uiScreenSizeSet();
	}

	//! コネクション制御
	/**
	 *  アクティビティが再開した際に呼ばれる処理
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Uses the view's connectivity listener. onPause unregisters it, so the listener is active
		// only while resumed.
		ConnectivityActionReceiver.registerReceiver(this, this.mView.mConnListener);

		// Refreshes the monthly event on every resume, with no listener.
		MonthlyEvent.update(null);

		// ロック画面表示
		if (mbAlarmBoot) {
			// Alarm launch: the lock-screen flags are added once and the flag is cleared, so later
			// resumes fall through to the shared alarm flag or plain keep-screen-on.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							|WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
			);
			mbAlarmBoot = false;
		} else if (mCmn.mbAlarmFlag) {
			// The shared alarm flag in Common is not cleared here, so these flags are added again
			// on every resume while it stays set.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED	|
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON		|
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON		|
							WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
			);
		} else {
			// addFlags only adds flags. Any lock-screen flags set earlier stay on the window,
			// because nothing here clears them.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Registers this activity again if the holder no longer has a controller.
		if(OoyControllerSingletonHolder.getOoyController() == null){
			OoyControllerSingletonHolder.setOoyController(this);
		}
		
		// コンポーネントコンフィグの作成
		if(mViewModel == null) setClientManager(getApplicationContext());

	    // mViewModel is non-null here, because setClientManager creates it in onCreate or just
	    // above.
	    mViewModel.onResume();

	    // Bluetooth headset control is activated only once the view model reports that it is
	    // initialised. onPause deactivates it under the same check.
	    if (mViewModel.isInitialize()) {
	    	activateBluetoothHeadsetControl();
	    }
	    
	    //! 自動終了タイマーの開始
		MyApplication.getAutoFinishManager().autoTimerStart();

		// アドオンの設定
		mbObbMounting = true;
		// The mount flag is set before mounting starts, so frameMove waits until the callback,
		// whether the mount succeeds or fails.
		ObbManager.obbMount(this, new ObbManager.onMountFinishListener() {
			@Override
			public void onFinish(boolean isSuccess) {
				if (isSuccess) {
					DbgLog.d("OBB finish -> successful");
				} else {
					DbgLog.d("OBB finish -> failed");
				}

				mbObbMounting = false;	// フレーム処理開始

			}
		});

		// タイマーを設定
		mAppVisible = true;
		// A new daemon Timer is made on each resume, because the one cancelled in onPause cannot
		// schedule again. A 100 ms delay and period give about ten ticks a second. The tick only
		// posts work to the handler.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// ポスト
				handler.post( new Runnable() {
					@Override
					public void run() {
						frameMove();
					}
				});
			}

		},100,100);

		// Marks this window as focused in ViewServer on every resume.
		ViewServer.get(this).setFocusedWindow(this);
	}
	
	/**
	 * アクティビティが停止された時に呼ばれる処理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ConnectivityActionReceiver.unregisterReceiver();
		mAppVisible = false;
		// mAppVisible is cleared before cancel, so a frameMove already posted to the handler still
		// runs once but does nothing.
		timer.cancel();
		// The Timer is discarded after cancel and purge; the next resume builds a new one.
		timer.purge();
	    
		//! 自動終了タイマーの停止
		MyApplication.getAutoFinishManager().autoTimerStop();	// 停止

	    // ViewModelの一時停止
	    mViewModel.onPause();
	    
	    // Speech is stopped only while the client is actually speaking, and only after the view
	    // model has initialised.
	    if (mViewModel.isInitialize()) {
	    	// 停止
	    	if(mViewModel.getClientManagerState() == SAgentClientState.SPEAKING){
	    		stopSpeak();	// 発話停止
	    	}
	    	deactivateBluetoothHeadsetControl();
	    }
	    
	    // 音楽の停止
	    if (mCmn.m_SPBgm != null) {
	    	// Background music is stopped only if it exists and is playing.
	    	if(mCmn.m_SPBgm.isSoundPlay()) {
	    		mCmn.m_SPBgm.soundStop(false);
	    	}
	    }
	}

	/**
	 * アクティビティが停止された時に呼ばれる処理
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the view model on every stop. The auto-finish timer is stopped again here as well
		// as in onPause.
		mViewModel.stop();

		//! 自動終了タイマーの停止
		MyApplication.getAutoFinishManager().autoTimerStop();	// 停止
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Forwards the restart to the view.
		mView.onRestart();
	}

	@Override
	public void onDestroy() {
		// Teardown order: cancel item delivery, remove the window from ViewServer, stop speech,
		// and dispose the client manager, debug client and preference factory while the activity
		// is still alive. Then super.onDestroy runs, and the view model and managers are released
		// after it.
		ItemDelivery.cancel();

		ViewServer.get(this).removeWindow(this);

        // 発話中の発話を終了
		stopSpeak();
		
		String sessionName = this.getApplicationContext().getPackageName();

		// The manager is fetched again for each call. The disposals mirror what setClientManager
		// created under the same session name.
		if(OoyClientManagerFactory.getClientManager(sessionName)  != null) {
		    OoyClientManagerFactory.getClientManager(sessionName).terminate();
		    OoyClientManagerFactory.getClientManager(sessionName).stopSpeak();
		    OoyClientManagerFactory.disposeClientManager(sessionName);
		    ClientDebugFactory.disposeClientDebug(sessionName);
		    PreferenceFactory.destroyFactory();
		}

		super.onDestroy();

		// ここで各メンバを解放する
		mViewModel.onDestroy();
		mViewModel = null;
		// Deletes the application-wide managers; a later onCreate re-creates them.
		mData.delete();
		mCmn.delete();
		mData = null;
		mCmn  = null;
		mView = null;
		// nullをすれば解放する
		instance = null;

		if (isFinishing()) {
			// Unregisters only when finishing; a destroy that is not a finish keeps the
			// registration.
			DataAccessManager.unregister(this);
		}
	}
	
	/**
	 * タッチイベント
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch goes to views through super, but that result is ignored and onTouchEvent's
		// result is returned. Every touch restarts the auto-finish countdown.
		super.dispatchTouchEvent(ev);
		
		//! 自動終了のカウンタ開始
		MyApplication.getAutoFinishManager().autoTimerStart();	// カウンタ開始
	    return onTouchEvent(ev);
		
	}
	
	/**
	 * キーイベント
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		//! 自動終了のカウンタ開始
		MyApplication.getAutoFinishManager().autoTimerStart();	// カウンタ開始
		// Any key also restarts the auto-finish countdown before normal dispatch.
		return super.dispatchKeyEvent(ev);
	}


	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Search and the digit keys 1 to 9 are always consumed (true); other keys go to super.
		boolean decide = true;

		switch(keycode){
			case KeyEvent.KEYCODE_SEARCH:
				mView.onPressedSearchKey();
				break;
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				// The raw KEYCODE value is passed, not the digit it stands for.
				mView.onPressedNumberKey(keycode);
				break;
			default:
				decide = super.onKeyDown(keycode, event);
				break;
		}

		return decide;
	}

	//! タイマーのフレーム毎の処理
	/***********************************************
	/ コンポーネント制御
	/**********************************************/

	private void frameMove() {
		// Runs on the main thread through the handler. The order is: any pending resize, then the
		// view model's frame, then the auto-finish check.
		if(mAppVisible && !mbObbMounting) 
		{
			//! Activityの時間の管理
			{
				if(mbScreenRotation){
					uiScreenSizeSet();
					mbScreenRotation = false;
				}
			}
			
			//! ViewModelのフレーム処理
			{
			    mViewModel.frameMove();
			}
			
			//! 自動終了の監視
			{
				MyApplication.getAutoFinishManager().checkTimer();
			}
		}
	}

	/***********************************************
	/ イベントメニュー制御
	/**********************************************/
	public void openEventMenu() {
		// Uses REQUEST_MAIN_MENU, so the result goes through the main-menu branch of
		// onActivityResult.
		Intent intent = new Intent(this, EventMenuActivity.class);
		startActivityForResult(intent, REQUEST_MAIN_MENU);
	}

	/***********************************************
	/ アイテムメニューの制御
	/**********************************************/
	public void openEventItemMenu(@NonNull ItemType requestOpenItemType) {
		// Defaults to REQUEST_MAIN_MENU as the request code.
		openEventItemMenu(requestOpenItemType, REQUEST_MAIN_MENU);
	}

	public void openEventItemMenu(@NonNull ItemType requestOpenItemType, int requestCode) {
		Intent intent = new Intent (this, ItemMenuActivity.class);
		// Opens page 5. The item menu reopened from onActivityResult opens page 4 instead.
		intent.putExtra(ItemMenuActivity.EXTRA_OPEN_SHOW_PAGE, 5);
		// With NONE no dialog extra is added; any other type is passed by its enum name.
		if (!requestOpenItemType.equals(ItemType.NONE)) {
			intent.putExtra(ItemMenuActivity.EXTRA_OPEN_OPEN_DIALOG, requestOpenItemType.name());
		}
		startActivityForResult(intent, requestCode);
	}

	/***********************************************
	/ サブメニューからの復帰時に呼ばれるメソッド
	/**********************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two independent switches: the first handles the menu that returned, and the second lets
		// any returning activity ask for another menu.
		switch (requestCode) {
		case REQUEST_MAIN_MENU:			// 通常メニューからの復帰
			// Any locale change made in the menu is applied before a scenario is queued.
			ooyLocaleSetting();
			// playScenarioID takes priority over change_costume; both values go to
			// setPlayScenarioID.
			if(data != null && data.hasExtra("playScenarioID")) {
				mView.setPlayScenarioID(data.getStringExtra("playScenarioID"));
			} else if (data != null && data.hasExtra("change_costume")) {
				mView.setPlayScenarioID(data.getStringExtra("change_costume"));
			}
			// Any non-null result from the main menu clears the pajama-wait flag and saves base
			// data, whatever extras it carries.
			if (data != null) {
				mData.settingFlagInfo().setFlag("flag_pajama_wait_mode", false);
				mData.saveBaseData(VelnotraMegumiMainActivity.this);
			}
			break;

		case REQUEST_TALK_OPEN_MENU:
			if(data != null && data.hasExtra("playScenarioID")) {
				mView.setPlayScenarioID(data.getStringExtra("playScenarioID"));
			} else if (data != null && data.hasExtra("change_costume")) {
				mView.setPlayScenarioID(data.getStringExtra("change_costume"));
			}
			// Runs even when no data came back.
			mView.returnMenuActivity();
			break;
		case REQUEST_SCENARIO_CHECK_SUBSCRIPTION:
			mView.returnMenuActivity();
			break;
			case REQUEST_DEBUG_MENU:
				ooyLocaleSetting();
				if(data != null && data.hasExtra("playScenarioID")) {
					mView.setPlayScenarioID(data.getStringExtra("playScenarioID"));
				} else if (data != null && data.hasExtra("change_costume")) {
					mView.setPlayScenarioID(data.getStringExtra("change_costume"));
				}
				break;
		}

		// 別メニューを開く要求
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Only results carrying open_menu reopen a menu; values other than event and item are
			// ignored.
			if (data == null || !data.hasExtra("open_menu")) {
				break;
			}
			
			// Reopened menus use REQUEST_MAIN_MENU, so their own results go through the main-menu
			// branch again.
			if (data.getStringExtra("open_menu").equals("event")) {
				// イベント画面
				Intent intent = new Intent(getApplication(), EventMenuActivity.class);
                startActivityForResult(intent, REQUEST_MAIN_MENU);		// サブメニューを開く
			}
			else if(data.getStringExtra("open_menu").equals("item")) {
				// All アイテムメニュー
				Intent intent = new Intent(getApplication(), ItemMenuActivity.class);
				// The item menu reopened here starts at page 4.
				intent.putExtra(ItemMenuActivity.EXTRA_OPEN_SHOW_PAGE, 4);
				startActivityForResult(intent, REQUEST_MAIN_MENU);
			}
			break;
		}
	}
	
	/**
	 * Does nothing while the stored setting matches the snapshot. Otherwise it updates the
	 * snapshot and reinitialises the client: 0 gives Locale.JAPAN and any other value gives
	 * Locale.US. For example, a change from 0 to 1 reinitialises with Locale.US.
	 */
	private void ooyLocaleSetting(){
		if(mSetLocale != mData.getOOYLocaleSetting())
		{
			mSetLocale = mData.getOOYLocaleSetting();
			Locale loc = Locale.JAPAN;	
			if(mData.getOOYLocaleSetting() != 0) {
				// 英語
				loc = Locale.US;
			}
			initialize(loc);
		}
	}

	/***********************************************
	/ コンポーネント制御処理
	/**********************************************/

	/**
	 * コンポーネントコンフィグの作成、ClientManagerエンジンのConfigurationと個別Componentの設定開始
	 */
	private void setClientManager(Context context) {
		
		// View用の構造体を生成
		mViewModel = new OoyViewModel(context, this);
		
		// Viewに構造体を登録
		mView.setViewModel(mViewModel, this);

	    //PreferenceFactoryの生成
		PreferenceFactory.createFactory(context, null);
	    
		//ClientDebugFactoryの生成
		String sessionName = context.getPackageName();

		// Each call creates a new view model and hands it to the view before the factories are
		// made. Client debug is created first; its onAttached callback starts the upload services.
		// The component config named by a string resource is then loaded and the client manager is
		// created with the view model. An SAgentException is passed to the view model as an error
		// code.
		try {
			ClientDebugFactory.createClientDebug(context, sessionName, new ClientDebugOnNotifyListener() {
				@Override
				public void onAttached(ClientDebug clientDebug) {
					// The periodic upload service is started by action name, then the upload
					// service is activated.
					Intent intent = new Intent("com.sony.csx.sagent.uploader.service.PeriodicUploadService");
					getApplicationContext().startService(intent);
					activateUploadService();
				}
			});
			String config_filename = getResources().getString(R.string.ooy_component_config_file_name);
			ComponentConfig compoConf_App = AndroidComponentConfigLoader.getDefault().load(context, config_filename);
			OoyClientManagerFactory.createClientManager(context, sessionName, compoConf_App, mViewModel);
		} catch (SAgentException e) {
			mViewModel.onError(e.getErrorcode());
		}
	}

	//! upload_service の有効化
	private void activateUploadService() {

		// Activates the upload service by action name through the application context.
		Intent uploadIntent = new Intent("com.sony.csx.sagent.client.upload_service.ACTIVATE");
		getApplicationContext().startService(uploadIntent);
	}
	
	/***********************************************
	/ OoyControllerの関数
	/**********************************************/
	
	//! 対話開始
	@Override
	public void start() {

		// ToastUtil is constructed only for its side effect; the instance is discarded. Dialogue
		// starts with no initial input and stops when waiting for the user.
		new ToastUtil(this.getApplicationContext(), "start\n対話の開始");

		DialogParam dialogParam = new DialogParam();
		dialogParam.setStopOnWaitForUser(true);
		OoyClientManagerFactory.getClientManager(getPackageName()).start(null, dialogParam);
	}

	//! 停止
	@Override
	public void stop() {
		
		new ToastUtil(this.getApplicationContext(), "stop\n対話の停止");
    	
		// stop and stopSpeak check that the manager exists before calling it; most other
		// forwarders here call it directly.
		if (OoyClientManagerFactory.getClientManager(getPackageName()) != null) {
	        OoyClientManagerFactory.getClientManager(getPackageName()).stop(false);
		}
	}
	
	//! キャンセル
	@Override
	public void cancel(boolean flag) {

		new ToastUtil(this.getApplicationContext(), "cancel\n対話の取り消し");

        // The flag argument is ignored; false is always passed.
        OoyClientManagerFactory.getClientManager(getPackageName()).cancel(false);
	}
	
	//! リピート
	@Override
	public void repeatLastPresentation() {
		// Asks the client manager to repeat its last presentation.
		new ToastUtil(this.getApplicationContext(), "repeatLastPresentation\n最終プレゼンテーションの繰り返し");

        OoyClientManagerFactory.getClientManager(getPackageName()).repeatLastPresentation();
	}
	
	//! 発話センテンスの投入
	@Override
	public void putSentence(String sentence) {
		// Stops when waiting for the user, as start() does.
		new ToastUtil(this.getApplicationContext(), "putSentence\n発話センテンスの投入");
		DialogParam dialogParam = new DialogParam();
		dialogParam.setStopOnWaitForUser(true);
        OoyClientManagerFactory.getClientManager(getPackageName()).putSentence(sentence, dialogParam);
	}

	//! 発話停止
	@Override
	public void stopTTS() {
		new ToastUtil(this.getApplicationContext(), "stopTTS\n対話の停止");

        // Passes true, while stop() passes false.
        OoyClientManagerFactory.getClientManager(getPackageName()).stop(true);
	}
	
	//! TTS発話開始
	@Override
	public void startSpeak(String text) {
		// The notice shows the view's last recognised sentence along with the text to speak.
		new ToastUtil(this.getApplicationContext(), "startSpeak\n" + mView.getRecSentence() + "\n\n" + text);

		OoyClientManagerFactory.getClientManager(this.getApplicationContext().getPackageName()).startSpeak(text);
	}
	
	//! TTS発話停止
	@Override
	public void stopSpeak() {
		new ToastUtil(this.getApplicationContext(), "stopSpeak\nTTS発話停止");

		if (OoyClientManagerFactory.getClientManager(getPackageName()) != null) {
			// Looks the manager up again through the application context's package name.
			OoyClientManagerFactory.getClientManager(this.getApplicationContext().getPackageName()).stopSpeak();
		}

	}

	//! TTS発話(読み指定)
	@Override
	public void startSpeakByYomi(String yomi) {
		// The notice shows the recognised sentence along with the reading.
		new ToastUtil(this.getApplicationContext(), "startSpeakByYomi\n" + mView.getRecSentence() + "\n\n" + yomi);
		
		OoyClientManagerFactory.getClientManager(this.getApplicationContext().getPackageName())
				.startSpeakByYomi(yomi);
	}
	
	//! TTSユーザ辞書の項目追加
	@Override
	public void addTextToSpeechUserLexItem(String midashi, String yomi) {
		// Adds one entry to the user lexicon, with midashi and yomi passed as given.
		new ToastUtil(this.getApplicationContext(), "addTextToSpeechUserLexItem\nTTSユーザ辞書の項目追加" + "\n" + "midashi:" + midashi + ", yomi:" + yomi);

		OoyClientManagerFactory.getClientManager(this.getApplicationContext().getPackageName())
				.addTextToSpeechUserLexItem(midashi, yomi);
	}
	
	//! TTSユーザ辞書の全項目削除
	@Override
	public void removeTextToSpeechUserLexAllItems() {
		// Removes every user lexicon entry.
		new ToastUtil(this.getApplicationContext(), "removeTextToSpeechUserLexAllItems\nTTSユーザ辞書の全項目削除");

		OoyClientManagerFactory.getClientManager(this.getApplicationContext().getPackageName())
				.removeTextToSpeechUserLexAllItems();
	}
	
	//! Bluetoothヘッドセット制御の有効化
	@Override
	public void activateBluetoothHeadsetControl() {
		
		// Any exception, including a missing manager, is caught and ignored, so activation can
		// fail silently. Deactivation below has no such guard.
		try { 
            new ToastUtil(getApplicationContext(), "activateBluetoothHeadsetControl\nオーディオフォーカスの取得");
			OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).activateBluetoothHeadsetControl();
		} catch (Exception e) {}
	}
	
	//! Bluetoothヘッドセット制御の無効化
	@Override
	public void deactivateBluetoothHeadsetControl() {
		new ToastUtil(getApplicationContext(), "deactivateBluetoothHeadsetControl\nオーディオフォーカスの開放");
        OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).deactivateBluetoothHeadsetControl();
	}
	
	//! バージョンアップ情報取得
	@Override
	public void getClientUpdateInfo() {
		// Forwards the update-info request to the client manager.
		new ToastUtil(getApplicationContext(), "getClientUpdateInfo\nクライアントのアップデート情報を取得する");
        OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).getClientUpdateInfo();
	}
	
	//! 告知配信情報の取得
	@Override
	public void getServiceNotice() {
		// Forwards the service-notice request to the client manager.
		new ToastUtil(getApplicationContext(), "getServiceNotice\nお知らせ情報の取得");
        OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).getServiceNotice();
	}

	//! 配信設定の取得
	@Override
	public void getClientAppConfig() {
		// Forwards the client-app-config request to the client manager.
		new ToastUtil(getApplicationContext(), "getClientAppConfig\nクライアントアプリ設定の取得");
        OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).getClientAppConfig();
	}
	
	//! イベントのロギング
	@Override
	public void logging(SAgentClientLoggingLog eventLog) {
		// Passes the event log through unchanged.
		new ToastUtil(getApplicationContext(),  "logging\nイベントのロギング");
        OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).logging(eventLog);
	}
	
	//! 共通API:サーバー時間取得要求リクエスト
	@Override
	public void getCurrentTime() {
		new ToastUtil(getApplicationContext(),  "getCurrentTime\nサーバーの現在時刻の取得");

		// Requests the current server time through the client manager.
		OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).getCurrentTime();
	}
	
	//! 共通API:アラーム情報のInsertリクエスト
	@Override
	public long alarmInsert(AlarmDto dto) {
		new ToastUtil(getApplicationContext(), "alarmInsert\nアラーム情報のInsertリクエスト");

		// The alarm insert, update and delete calls pass the application context and return the
		// manager's long result unchanged.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).alarmInsert(getApplicationContext(), dto);
	}
	
	//! 共通API:アラーム情報の更新リクエスト
	@Override
	public long alarmUpdate(AlarmDto dto) {
		new ToastUtil(getApplicationContext(), "alarmUpdate\nアラーム情報の更新リクエスト");

		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).alarmUpdate(getApplicationContext(), dto);
	}
	
	//! 共通API:アラーム情報の全取得リクエスト
	@Override
	public ArrayList<AlarmDto> alarmReadAll() {
		new ToastUtil(getApplicationContext(), "alarmReadAll\nアラーム情報を全て取得");

		// Returns the manager's list directly.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).alarmReadAll();
	}
	
	//! 共通API:他のアプリのアラーム情報の取得リクエスト
	@Override
	@Deprecated
	public ArrayList<AlarmDto> alarmOtherAppRead(String packageName) {
		// Deprecated forwarders like this one show no notice.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).alarmOtherAppRead(packageName);
	}
	
	//! 共通API:アラーム情報の取得リクエスト(idで指定)
	@Override
	public AlarmDto alarmReadForOneData(long alarmId) {
		new ToastUtil(getApplicationContext(), "alarmReadForOneData\n該当するアラームidのデータを取得");

		// Returns the manager's alarm for the given id.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).alarmReadForOneData(alarmId);
	}
	
	
	//! 共通API:アラーム情報の削除リクエスト
	@Override
	public long alarmDelete(AlarmDto dto) {
		new ToastUtil(getApplicationContext(), "alarmDelete\nアラーム情報の削除");

		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).alarmDelete(getApplicationContext(), dto);
	}
	
	//! 共通API:新規作成したAlarmDtoリクエスト
	@Override
	public AlarmDto newData() {
		new ToastUtil(getApplicationContext(), "newData\n新規アラームデータ");

		// Returns a new AlarmDto from the manager.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).newData();
	}

	//! 共通API:アラーム起動
	@Override
	public void setAlarm(AlarmDto dto) {
		new ToastUtil(getApplicationContext(), "setAlarm\n該当するアラームを起動待機させる");

		// Forwards the alarm to be armed.
		OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).setAlarm(dto);
	}

	//! 共通API:アラーム停止
	@Override
	public void stopAlarm(AlarmDto dto) {
		new ToastUtil(getApplicationContext(), "stopAlarm\n起動中のアラームを停止させる\n停止後は自動的に次回アラームをセットする");

		// Forwards the alarm to be stopped.
		OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).stopAlarm(dto);
	}
	
	//! 共通API:アラームキャンセル
	@Override
	public void cancelAlarm(AlarmDto dto) {
		new ToastUtil(getApplicationContext(), "cancelAlarm\n該当する目覚ましアラームをキャンセル");

		// Forwards the alarm to be cancelled.
		OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).cancelAlarm(dto);
	}
	
	//! 共通API:ユーザー情報のInsertリクエスト
	@Override
	public long userInsert(UserDto dto) {
		new ToastUtil(getApplicationContext(), "userInsert\nユーザー情報のInsertリクエスト");

		// User insert and update pass the application context and return the manager's result.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).userInsert(getApplicationContext(), dto);
	}
	
	//! 共通API:ユーザー情報の更新リクエスト
	@Override
	public long userUpdate(UserDto dto) {
		new ToastUtil(getApplicationContext(), "userUpdate\nユーザー情報の更新リクエスト");

		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).userUpdate(getApplicationContext(), dto);
	}
	
	//! 共通API:ユーザー情報の取得リクエスト
	@Override
	public UserDto userRead() {
		new ToastUtil(getApplicationContext(), "userRead\nユーザー情報を取得");

		// Returns the manager's user data.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).userRead();
	}
	
	//! 共通API:他のアプリのユーザー情報の取得リクエスト
	@Override
	@Deprecated
	public UserDto userOtherAppRead(String packageName) {
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).userOtherAppRead(packageName);
	}
	
	//! 共通API:出勤情報のInsertリクエスト
	@Override
	@Deprecated
	public long shiftInsert(ShiftDto dto) {
		new ToastUtil(getApplicationContext(), "shiftInsert\n出勤情報のInsertリクエスト");

		// Passes the application context, unlike the overloads below, which pass the caller's
		// context.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).shiftInsert(getApplicationContext(), dto);
	}
	
	//! 共通API:出勤情報の更新リクエスト
	@Override
	@Deprecated
	public long shiftUpdate(Context c, ShiftDto dto) {
		// Uses the caller's context c, not the application context.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).shiftUpdate(c, dto);
	}

	//! 共通API:出勤情報の曜日更新リクエスト
	@Override
	public long shiftUpdate(Context c, int wdNo, String timeStr) {
		new ToastUtil(getApplicationContext(), "shiftUpdate\n出勤情報の更新リクエスト");

		// Passes the weekday number and time string unchanged, with the caller's context.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).shiftUpdate(c, wdNo, timeStr);
	}
	
	//! 共通API:出勤情報の取得リクエスト
	@Override
	public ShiftDto shiftRead() {
		new ToastUtil(getApplicationContext(),  "shiftRead\n出勤情報を取得");

		// Returns the manager's shift data.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).shiftRead();
	}
	
	//! 共通API:他のアプリの出勤情報の取得リクエスト
	@Override
	@Deprecated
	public ShiftDto shiftOtherAppRead(String packageName) {
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).shiftOtherAppRead(packageName);
	}
	
	//! 共通API:インストール済みのOOY-APP名を取得するリクエスト
	@Override
	public ArrayList<String> appRead() {
		new ToastUtil(getApplicationContext(), "appRead\nインストール済みのOOY-APP名を取得");

		// Returns the manager's list of installed app names.
		return OoyClientManagerFactory.getClientManager(getApplicationContext().getPackageName()).appRead();
	}
	
	//! リマインダー開始
	@Override
	public void startReminder() {
		// The event request methods below show no notice.
		OoyClientManagerFactory.getClientManager(getPackageName()).requestEventForOoykmegumi(
				OoykmegumiEventType.REMINDER);
	}
	
	//! ユーザーへの確認開始
	@Override
	public void startConfirmToUser() {
		// Asks the client manager to start the confirmation to the user.
		OoyClientManagerFactory.getClientManager(getPackageName()).requestStartConfirmToUser();
	}
	
	//! アラームシナリオ開始
	@Override
	public void startAlarmScenario() {
		// Asks the client manager to start the alarm scenario.
		OoyClientManagerFactory.getClientManager(getPackageName()).requestStartAlarmScenario();
	}
	
	//! モーニング情報開始
	@Override
	public void startMorningInfo() {
		// Asks the client manager to start the morning info.
		OoyClientManagerFactory.getClientManager(getPackageName()).requestStartMorningInfo();
	}

	//! 質問開始確認
	@Override
	public void startConfirmStartQuestion() {
		OoyClientManagerFactory.getClientManager(getPackageName()).requestEventForOoykmegumi(
				OoykmegumiEventType.CONFIRM_START_QUESTION);
	}
	
	//! 指定番号の質問を開始（該当イベントがなければ false）
	@Override
	public boolean startQuestion(int questionNo) {
		// Builds the event name from the number, so 3 looks up "ooykmegumi_QUESTION3". If no enum
		// constant matches, nothing is requested and false is returned.
		boolean result = false;
		OoykmegumiEventType eventType = OoyEventTypeUtil.getEnum(
				OoykmegumiEventType.class, "ooykmegumi_QUESTION" + questionNo);
		if (eventType != null) {
			OoyClientManagerFactory.getClientManager(getPackageName()).requestEventForOoykmegumi(eventType);
			result = true;
		}
		return result;
	}
	
	//! SPI：wav再生の音量調整
    @Override
    public boolean SetVolumeforPlayWav(float volume) {
        // Returns the manager's result unchanged.
        return OoyClientManagerFactory.getClientManager(getPackageName()).SetVolumeforPlayWav(volume);
    }
	
	//! SPI：発話速度設定
    @Override
    public void setSpeedTTS(float speed) {
        // Passes the speed unchanged to the client manager.
        OoyClientManagerFactory.getClientManager(getPackageName()).setSpeedTTS(speed);
    }
	
    //! SPI：StreamType設定
    @Override
    public void setStreamTypeforPlayWav(TTSStreamType streamType){
        // Sets the stream type used for wav playback.
        OoyClientManagerFactory.getClientManager(getPackageName()).setStreamTypeforPlayWav(streamType);
    }
    
    //! SPI：天気情報請求
    @Override
    public void requestKyodoForecast(KyodoParam param){
    	// Passes the forecast parameters unchanged.
    	OoyClientManagerFactory.getClientManager(getPackageName()).requestKyodoForecast(param);
    }
    
    //! SPI：発話（ふりがな指定）
    @Override
    public void startSpeakPhonetic(String phonetic){
        // Speaks the given phonetic text through the client manager.
        OoyClientManagerFactory.getClientManager(getPackageName()).startSpeakPhonetic(phonetic);
    }
    
    @Override
    public void initialize(Locale locale){
    	// Goes through the view model with the current client manager; ooyLocaleSetting calls this
    	// when the locale setting changes.
    	this.mViewModel.initializeClientManager(OoyClientManagerFactory.getClientManager(getPackageName()), locale);
    }
}
