/*
 * Counts taps made while "flag_pajama_mode" is set, up to MAX_TAP_NUM, and writes the count to the
 * saved parameter "pajama_mode_tap_count" after each tap. All state is static and shared. init
 * must run before start or TapEventCount, because both save through mActivity. getTouchScript
 * turns the current count into a resource name, and isStart combines mood, model ownership and a
 * daily flag to decide whether the mode may begin.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.util.Log;

import com.velnotra.common.DataManager;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.mood.MoodMeter;

/**
 * パジャマモード
 *
 * パジャマモード中のタップ回数を数え、保存する
 */
public class PajamaMode {

	public static final int MAX_TAP_NUM = 5;

	private static boolean DEBUG_FLAG = true;

	/** 端末保存されたデータを管理するクラス */
	private static DataManager mData = MyApplication.getDataManager();

	private static void log(String func, String msg) {
		if (DEBUG_FLAG) {
			Log.e(PajamaMode.class.getName(), " # " + func + " :  [ " + msg + " ]");
		}
	}

	public static Activity mActivity = null;

	/**
	 * Read once when the class loads; init reads it again so the count matches saved data when a
	 * screen starts.
	 */
	private static int tapCount = mData.settingParameterInfo().getParam("pajama_mode_tap_count");

 	/**
 	 * 開始時に実行するメソッド
 	 */
	public static void init(Activity activity) {
		mActivity = activity;

		// 保存済みのタップ回数を読み込む
		tapCount = mData.settingParameterInfo().getParam("pajama_mode_tap_count");
	}

	/** タップ回数が上限に達したかどうか */
	private static boolean countFinishFlg = false;

 	/**
 	 * パジャマモード開始（タップ回数をリセットして保存）
 	 */
	public static void start() {
		countFinishFlg = false;
        tapCount = 0;

        mData.settingParameterInfo().setParam("pajama_mode_tap_count", 0);
        mData.saveBaseData(mActivity);
	}

	/**
	 * パジャマモード中のタップを数えて保存する
	 * タップ回数が上限に達していれば何もしない
	 */
	public static void TapEventCount() {
		// Taps outside the mode, or after the limit is reached, neither change nor save the count.
		if (isPajamaMode() && !getTapCountFinished()) {
			log("TapEventCount", "タッチされました");
			tapCount++;
			log("TapEventCount", tapCount + "回タップされました");
			// With MAX_TAP_NUM at 5, the fifth tap sets the finished flag, and that tap is still
			// saved.
			if (checkTapCount(tapCount)) {
				countFinishFlg = true;
			}

			mData.settingParameterInfo().setParam("pajama_mode_tap_count", tapCount);
			mData.saveBaseData(mActivity);
		}
	}

 	/**
 	 * 定数MAX_TAP_NUMに達成しているかのチェック
 	 * @param count タップ回数
 	 */
	private static boolean checkTapCount(int count) {
		return (count >= MAX_TAP_NUM);
	}

	/**
	 * パジャマモードのフラグを返す
	 */
	public static boolean isPajamaMode() {
		return mData.settingFlagInfo().getFlag("flag_pajama_mode");
	}
	
	public static boolean getTapCountFinished() {
		// The flag is recomputed from tapCount on every call, so a count loaded by init already at
		// or above 5 reports finished.
		if (checkTapCount(tapCount)) {
			countFinishFlg = true; // タップ回数からフラグを補正
		} else {
			countFinishFlg = false;
		}
		return countFinishFlg;
	}

	/**
	 * タップ回数に応じたスクリプト名を返す
	 * @return 使用しているリソースID用文字列
	 */
	public static String getTouchScript() {
		String usingResourceName;
		// Counts 1 and 3 give phase1, 2 and 4 give phase2, 5 gives phase3, and 0 or any other
		// value falls back to phase1.
		switch(tapCount) {
			case 1 : 
			case 3 : 
				usingResourceName = "pajama_mode_now_phase1";
				break;
			case 2 :
			case 4 :
				usingResourceName = "pajama_mode_now_phase2";
				break;
			case 5 : 
				usingResourceName = "pajama_mode_now_phase3";
				break;
			default :
				usingResourceName =  "pajama_mode_now_phase1";
				break;
		}
		return usingResourceName;
	}

	/**
	 * ベストムードで、睡眠モデルを持っていて、
	 * 今日まだパジャマ姿を見せていない場合に
	 * 開始可能かどうかの確認
	 * 
	 * @return true 開始可能 , false 開始不可
	 */
	public static boolean isStart() {
		// All three conditions must hold: the best mood, an owned sleep model, and
		// "flag_today_pajama_showed" still unset.
		return (MoodMeter.isBestMood()
					&& mData.hasSleepModel()
					&& !mData.settingFlagInfo().getFlag("flag_today_pajama_showed"));
	}
}
