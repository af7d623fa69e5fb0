/*
 * Short-lived activity that wakes the device, reads the alarm extras sent by the receiver and,
 * after a 150 ms delay and an OBB mount, hands them to the main activity before finishing itself.
 * onCreate stores alarmID, bootType and alarmTimer in fields that the delayed startMainActivity
 * reads later, so these fields carry state across the handler post. If this is the task root or
 * the screen was off, the main activity is started at once. Otherwise the prepared intent is
 * stored on the shared Common object with mbAlarmFlag set, instead of being started here.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import com.velnotra.common.BootChecker;
import com.velnotra.common.Common;
import com.velnotra.common.ObbManager;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

public class AlarmBootActivity extends Activity {

    /**
     * -1 means no alarm ID arrived; bootType then stays null and the main activity is started with
     * a null boot type and timer 0.
     */
    private int alarmID = -1;
    private String bootType;
    private int alarmTimer;
    /**
     * Sampled in onCreate before the wake lock turns the screen on, and used later to choose the
     * launch path.
     */
    boolean isScreenOn = false;
    private Handler mHandler = new Handler();

    private Runnable mStartMainActivity = new Runnable(){

		@Override
		public void run() {
			// The mount result flag is ignored, so the main activity starts whether or not the
			// mount succeeded.
			ObbManager.obbMount(getApplicationContext(), new ObbManager.onMountFinishListener() {
				@Override
				public void onFinish(boolean bFlag) {
					startMainActivity();
				}
			});
		}
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; onCreate does not run for a new intent, so the alarm
        // fields keep their old values.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the boot check fails, its info is shown and the activity closes before any wake-up
        // or window setup.
        if (!BootChecker.pass(this)) {
            BootChecker.info(this);
            finish();
            return;
        }

        // ロック解除
        PowerManager powerManager =(PowerManager)getSystemService(Context.POWER_SERVICE);
        // Read before the wake lock is acquired, because ACQUIRE_CAUSES_WAKEUP would otherwise
        // make the screen appear on.
        isScreenOn = powerManager.isScreenOn();
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "disableLock");
        wakeLock.acquire(10);
        // The window flags keep the screen on and show this activity over the keyguard after the
        // very short wake lock has been released.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        wakeLock.release();

        // タイトル無し
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Intentデータ取得
        Intent intent = getIntent();
        alarmID = intent.getIntExtra(getString(R.string.alarm_dto), -1);
        
        if (alarmID != -1) {
        	bootType = intent.getStringExtra(getString(R.string.start_boot_type));
        	alarmTimer = 0;
        	// For snooze and going-out boots the timer falls back to -1 when the extra is missing;
        	// every other boot type keeps 0.
        	if (getString(R.string.start_snooze_boot).equals(bootType)) {		//スヌーズ時
        		alarmTimer = intent.getIntExtra("elapsed_time", -1);
        	} else if (getString(R.string.start_notice_boot).equals(bootType)) {	//外出通知動作時
        		alarmTimer = intent.getIntExtra("going_out", -1);
        	} else if (bootType.equals("start_night_alarm_boot")) {		//デスバイタイマーオンオフ判定時
            	//オンオフ判定
        		//用意
            	String PREFNAME = getString(R.string.preference_name);
            	// The next-day flag is checked again with the same key and the same default of
            	// true; false closes the activity before the main screen is posted.
            	SharedPreferences sp = getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
            	//ON/OFF判定
            	if (sp.getBoolean("NIGHT_TOMORROW_FLAG", true)) {
            		
            	} else {
            		finish();
            		return;
            	}
        	}
        }
        
        // Clearing any pending post first keeps at most one queued start of the main activity.
        mHandler.removeCallbacks(mStartMainActivity);
        mHandler.postDelayed(mStartMainActivity, 150);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen flags are added again on each resume so the screen stays on when the activity
        // comes back.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       isScreenOn = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	/**
	 * メイン処理
	 */
	private void startMainActivity() {
		Common.setUILocale(getApplicationContext());
		Common cmn = MyApplication.getCommon();

		Intent intent = new Intent(getApplicationContext(), VelnotraMegumiMainActivity.class);
		intent.putExtra(getString(R.string.boot_alarm), true);
		intent.putExtra(getString(R.string.start_boot_type), bootType);
        intent.putExtra(getString(R.string.alarm_dto), alarmID);
        // Only snooze and going-out boots pass a timer extra on to the main activity.
        if (getString(R.string.start_snooze_boot).equals(bootType)) {
    		intent.putExtra(getString(R.string.elapsed_time), alarmTimer);	//スヌーズの時間
        } else if (getString(R.string.start_notice_boot).equals(bootType)) {	//外出通知
            intent.putExtra(getString(R.string.going_out), alarmTimer);	//待ち時間
        }
        finish();
		// Example: screen off at alarm time gives isScreenOn false, so the intent starts at once
		// with CLEAR_TOP and NEW_TASK. Screen on with this activity not the root stores the
		// intent, with SINGLE_TOP added, on Common and sets mbAlarmFlag to true.
		if (isTaskRoot() || !isScreenOn) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			intent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			cmn.mAlarmIntent = intent;
			cmn.mbAlarmFlag = true;
		}
	}
}
