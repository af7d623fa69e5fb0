/*
 * Holds app-wide state on one instance: screen scale factors, the BGM and voice players, an alarm
 * hand-off, and the update status from the server. Static helpers cover building views in 720x1280
 * coordinates, cleaning up views, network and clipboard access, store links, random numbers and
 * character checks. They also handle the UI language, which is kept in shared preferences as a
 * locale string and applied to the resources. create must run before setStreamType or delete,
 * since both use the players it makes.
 */
package com.velnotra.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velnotra.megumi.BuildConfig;
import com.velnotra.megumi.R;
import com.sony.csx.sagent.util.common.SAgentClientUpdateInfo;

import java.util.Locale;
import java.util.Random;

/**
 * アプリ共通の情報と処理(インスタンスは MyApplication.getCommon())
 */
public class Common {
	/** 無料版か(このビルドは製品版) */
	public static boolean isFreeEdition = !BuildConfig.APPLICATION_ID.endsWith(".pro");
	/** リソースをOBBから読むか(false: アセットから読む) */
	public static boolean OBB_RESOURCE_FLAG = false;
	/** マウントしたOBBのパス */
	public static String m_ObbFileMountPath = null;
	/** デバッグスイッチ(ヘルプ画面で切り替え) */
	public static boolean sDebugSwitch = false;

	private static final String PREF_UI_LOCALE = "common_ui_locale";
	private static final String STORE_URI = "market://details?id=";
	private static final Random sRandom = new Random();

	/** 曜日(日曜始まり) */
	public enum Week { SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY }

	/** クリップボードのラベル */
	public enum ClipBoardLabel { INHERITED_CODE }

	// -- 画面(720x1280 基準の拡大率と画面サイズ)
	public float g_fScreenScaleW = 1f;
	public float g_fScreenScaleH = 1f;
	public float g_fRotationScreenScaleW = 1f;
	public float g_fRotationScreenScaleH = 1f;
	public short g_nScreenSizeWidth = 720;
	public short g_nScreenSizeHeight = 1280;

	// -- サウンド
	public SoundPlayer m_SPBgm = null;		// BGM・効果音
	public SoundPlayer m_SPVoice = null;	// ボイス

	// -- 起動中のアラーム受け渡し
	public boolean mbAlarmFlag = false;
	public Intent mAlarmIntent = null;

	private boolean mbCreated = false;
	private SAgentClientUpdateInfo.ClientCompatibility mCompatibility = null;

	public boolean isCreated() {
		return mbCreated;
	}

	/**
	 * Both players get the OBB flag and the music stream; bootFlag and context are not used.
	 */
	public void create(Context context, boolean bootFlag) {
		m_SPBgm = new SoundPlayer();
		m_SPVoice = new SoundPlayer();
		m_SPBgm.setObbUse(OBB_RESOURCE_FLAG);
		m_SPVoice.setObbUse(OBB_RESOURCE_FLAG);
		setStreamType(AudioManager.STREAM_MUSIC);
		mbCreated = true;
	}

	/** サウンドを解放(プレイヤーは次の再生で作り直される) */
	public void delete() {
		m_SPBgm.soundRelease();
		m_SPVoice.soundRelease();
		mbCreated = false;
	}

	public void setStreamType(int streamType) {
		m_SPBgm.setStreamType(streamType);
		m_SPVoice.setStreamType(streamType);
	}

	// -- アプリ更新
	public void setClientCompatibility(SAgentClientUpdateInfo.ClientCompatibility compatibility) {
		mCompatibility = compatibility;
	}

	/** 必須アップデートがあるか */
	public boolean isAppUpdateRequire() {
		// Until setClientCompatibility is called the value is null, which counts as no update here
		// and in the two methods below.
		return mCompatibility == SAgentClientUpdateInfo.ClientCompatibility.UPDATE_REQUIRED;
	}

	/** 新しいバージョンがあるか(任意・必須) */
	public boolean isAppliVersionUpdate() {
		return mCompatibility == SAgentClientUpdateInfo.ClientCompatibility.UPDATE_AVAILABLE || isAppUpdateRequire();
	}

	/** 起動してよいか(必須アップデートが無い。サーバーの返答は待たない) */
	public boolean isUpdateCheck() {
		return !isAppUpdateRequire();
	}

	/** すべて半角文字か */
	public boolean isHankakuOnly(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Passes ASCII up to '~', control characters included, and half-width katakana U+FF61
			// to U+FF9F. For example, "ｱ1" passes and "あ" does not; empty text passes.
			if (c > '\u007e' && (c < '\uff61' || c > '\uff9f')) return false;
		}
		return true;
	}

	// -- 画面部品(x,y は 720x1280 基準の座標)
	public ImageView MakeImageView(Context context, int resId, int x, int y) {
		ImageView view = new ImageView(context);
		view.setImageResource(resId);
		// Translation shifts the view by the scaled offset after layout, so its layout position is
		// unchanged.
		view.setTranslationX(x * g_fScreenScaleW);
		view.setTranslationY(y * g_fScreenScaleH);
		return view;
	}

	public ImageButton MakeImageButton(Context context, int resId, int x, int y) {
		ImageButton button = new ImageButton(context);
		button.setBackgroundResource(resId);
		Drawable d = button.getBackground();
		// The params are FrameLayout ones, so the button is built for a FrameLayout parent. A
		// 100x50 image at scale 1.5 becomes 150x75.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				scaled(d.getIntrinsicWidth(), g_fScreenScaleW), scaled(d.getIntrinsicHeight(), g_fScreenScaleH));
		params.leftMargin = (int) (x * g_fScreenScaleW);
		params.topMargin = (int) (y * g_fScreenScaleH);
		button.setLayoutParams(params);
		return button;
	}

	private static int scaled(int size, float scale) {
		// A drawable with no intrinsic size reports -1, which is turned into WRAP_CONTENT.
		return size < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (size * scale);
	}

	/** 画面終了時に画像とリスナーを外す */
	public static void cleanupView(View view) {
		if (view == null) return;
		view.setBackground(null);
		view.setOnClickListener(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are cleaned before removeAllViews runs; in the other order, the loop
				// would find no children to visit.
				cleanupView(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	// -- 共通処理
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which is read as offline.
		return info != null && info.isConnected();
	}

	/** ストアのこのアプリのページ */
	public static String getAppUri(Context context) {
		return STORE_URI + BuildConfig.APPLICATION_ID;
	}

	/** ストアの製品版のページ */
	public static String getProductAppUri(Context context) {
		// A free build appends ".pro" to its own id to reach the product page; a product build
		// links to itself.
		return STORE_URI + (isFreeEdition ? BuildConfig.APPLICATION_ID + ".pro" : BuildConfig.APPLICATION_ID);
	}

	public static void copyToClipboard(Context context, ClipBoardLabel label, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(label.name(), text));
	}

	/** min 以上 max 以下の乱数 */
	public static int getRandom(int min, int max) {
		// max must be at least min, or nextInt gets a bound below 1 and throws. When min equals
		// max, the result is always min.
		return min + sRandom.nextInt(max - min + 1);
	}

	/** 半角数字を全角数字に */
	public static String halfWidthNumberToFullWidthNumber(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			// Adds the digit's offset to '０', so '7' becomes '７'; other characters pass through
			// unchanged.
			sb.append(c >= '0' && c <= '9' ? (char) (c - '0' + '０') : c);
		}
		return sb.toString();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to the build-time version name when the package lookup fails.
			return BuildConfig.VERSION_NAME;
		}
	}

	// -- UI言語(日本語 / 英語。未設定は日本語)
	/** @return Locale.JAPAN または Locale.US */
	public static Locale getUILocale(Context context) {
		String tag = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE)
				.getString(PREF_UI_LOCALE, Locale.JAPAN.toString());
		// Any stored tag other than the US one, including a missing tag, gives Japanese.
		return Locale.US.toString().equals(tag) ? Locale.US : Locale.JAPAN;
	}

	/** @return 0:日本語 1:英語 */
	public static int getUILocaleID(Context context) {
		// The identity comparison works because getUILocale only returns one of the two constants.
		return getUILocale(context) == Locale.JAPAN ? 0 : 1;
	}

	/** 保存されたUI言語をリソースに反映 */
	public static void setUILocale(Context context) {
		setUILocale(context, getUILocale(context), false);
	}

	/**
	 * UI言語をリソースに反映
	 * @param save true : 保存する
	 */
	public static void setUILocale(Context context, Locale locale, boolean save) {
		if (save) {
			// commit writes synchronously, so the choice is stored before the resources change.
			context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).edit()
					.putString(PREF_UI_LOCALE, locale.toString()).commit();
		}
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		// Updates the shared resources' configuration, so strings loaded afterward through this
		// context use the new locale.
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
