/*
 * Receives alarm callbacks from its base broadcast receiver and turns each one into a start of
 * AlarmBootActivity in a new task. The extras carry the alarm ID as an int and a boot-type string
 * that tells the activity which path to take. Both live callbacks do nothing unless the EULA check
 * passes, and the alarm callback also does nothing while DataManager reports model change mode.
 * The going-out callback passes along the remaining time. The alarm callback picks snooze,
 * next-day reminder, plain alarm or going-out by testing those cases in that order, and wakes the
 * screen before starting the activity.
 */
package com.velnotra.megumi.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import com.velnotra.common.DataManager;
import com.velnotra.eula.Eula;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.ui.AlarmBootActivity;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.sagent.client.ooy_manager.BaseOoyBroadcastReciver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * アラーム起動レシーバクラス．
 *
 * @extends BaseOoyBroadcastReciver
 */
public class AlarmBootReceiver extends BaseOoyBroadcastReciver {

	/** ログ */
	private final Logger LOGGER = LoggerFactory.getLogger(AlarmBootReceiver.class.getSimpleName());

	/**
	 * 目覚まし時刻に達した時に実行するメソッド
	 * @deprecated 処理なし
	 *
	 * @param context コンテキスト
	 * @param alarm アラーム情報
	 */
	@Deprecated
	@Override
	protected void startAlarmEvent(Context context, AlarmDto alarm) {
	}

	/**
	 * 外出通知通過時に実行するメソッド
	 *
	 * @param context コンテキスト
	 * @param alarm アラーム情報(IDのみ)
	 * @param goingTime 外出通知動作時の残り時間
	 */
    @Override
	protected void startOutEvent(Context context, AlarmDto alarm, int goingTime) {
    	// If the EULA check fails, the event is dropped and never retried.
    	if (bootEulaCheck(context)) {
        	Intent alarmBootActivity = new Intent(context, AlarmBootActivity.class);
        	alarmBootActivity.putExtra(context.getString(R.string.boot_alarm), true);
            // The string ID is parsed to an int so the activity can read it with getIntExtra;
            // Integer.parseInt throws NumberFormatException if the ID is not a decimal number.
            alarmBootActivity.putExtra(context.getString(R.string.alarm_dto), Integer.parseInt(alarm.getAlarmID()));   //アラームID
            alarmBootActivity.putExtra(context.getString(R.string.start_boot_type), context.getString(R.string.start_notice_boot));
            alarmBootActivity.putExtra(context.getString(R.string.going_out), goingTime);   //待ち時間
        	// A receiver context has no activity task of its own, so startActivity from it needs
        	// FLAG_ACTIVITY_NEW_TASK.
        	alarmBootActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmBootActivity);
    	}
	}

    /**
     * {@link BaseOoyBroadcastReciver}からのコールバックメソッド
     *
     * アラーム時刻になったときに発火するインテントを受けとる。
     * 起動するアクティビティの指定、インテントへの情報の付加、
     * フラグの設定、アクティビティの起動を行う
     * @param context コンテキスト
     * @param alarm ooy アラームの情報
     * @param isSnooze スヌーズかどうか
     * @param timer スヌーズ再起動の時間
     */
    @Override
    protected void startAlarmEvent(Context context, AlarmDto alarm, boolean isSnooze, int timer) {
    	// Both conditions must hold: the EULA must be accepted and model change mode must be off,
    	// or the alarm launches nothing.
    	if (bootEulaCheck(context) && !DataManager.getModelChangeMode(context)) {
        	Intent alarmBootActivity = new Intent(context, AlarmBootActivity.class);
        	alarmBootActivity.putExtra(context.getString(R.string.boot_alarm), true);
            alarmBootActivity.putExtra(context.getString(R.string.alarm_dto), Integer.parseInt(alarm.getAlarmID()));
            // Order decides ties: snooze beats reminder and reminder beats going-out, so a
            // reminder alarm that also has a going-out time gets the night boot type.
            if (isSnooze) {	//スヌーズ動作時の再起動
        		alarmBootActivity.putExtra(context.getString(R.string.start_boot_type), context.getString(R.string.start_snooze_boot));
        		// The snooze restart time travels as the elapsed-time extra and is passed on
        		// unchanged by the activity.
        		alarmBootActivity.putExtra(context.getString(R.string.elapsed_time), timer);
            } else if (alarm.isReminder()){		//翌日分のデスバイタイマー

            	//###翌日分明日のデスバイ用
            	//用意
            	String PREFNAME = context.getString(R.string.preference_name);
            	// A missing NIGHT_TOMORROW_FLAG key reads as true, so the next-day alarm is on
            	// unless it was explicitly stored as false.
            	SharedPreferences sp = context.getSharedPreferences(PREFNAME, Context.MODE_MULTI_PROCESS);

            	//ON/OFF判定
            	boolean bKey = sp.getBoolean("NIGHT_TOMORROW_FLAG", true);

            	if (bKey) {
            		alarmBootActivity.putExtra(context.getString(R.string.start_boot_type), context.getString(R.string.start_night_alarm_boot));
            	} else {
                	// Returning here comes before the wake lock and the activity start, so a
                	// switched-off next-day alarm leaves no trace beyond this log line.
                	Log.d("", "startAlarmEvent　alarmなし");
            		return;
            	}

            } else if (alarm.getGoOutTimeHolder() == null) {		//通常のアラーム時
        		// A null going-out time holder marks a plain alarm, and any non-null holder
        		// selects the going-out boot type.
        		alarmBootActivity.putExtra(context.getString(R.string.start_boot_type), context.getString(R.string.start_alarm_boot));
            } else {
            	alarmBootActivity.putExtra(context.getString(R.string.start_boot_type), context.getString(R.string.start_going_out_boot));
            }
        	alarmBootActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            /** PowerManager */
            PowerManager powerManager =(PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and ON_AFTER_RELEASE
            // keeps it lit briefly afterwards; the 10000 ms timeout releases the lock without an
            // explicit release call.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "disableLock");
            wakeLock .acquire(10000);
            context.startActivity(alarmBootActivity);
    	}
    }

    /**
     * Eulaチェック
     * @param context
     * @return 判定結果 
     */
    private boolean bootEulaCheck(Context context) {
    	// True means the EULA check allows the alarm to open UI.
    	return Eula.checkEulaMulti(context);
    }
}
