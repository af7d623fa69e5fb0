/*
 * Shows the morning-login stamp card as a scaled 720x1280 art board holding a 5x10 grid of dated
 * stamps. onCreate builds the background and back button, inflates the stamp layout, sorts the
 * stamp dates from DataManager and fills the sheet that holds the newest stamp. It then updates
 * the stored stamp count, may play a milestone voice, and sets mbSaveFlag so the data is saved
 * once in onPause or onDestroy. While the screen is in the foreground a 100 ms timer watches the
 * shared alarm flag and swaps to the alarm screen when it is raised.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**************************************************/
// Function:スタンプカード参照                    		//
/**************************************************/
public class StampMenuActivity extends Activity implements View.OnClickListener {

	// スタンプシートサイズ
	private final int STAMP_SHEET_X = 5;
	private final int STAMP_SHEET_Y = 10;
	/**
	 * One sheet holds 50 stamps; sheet n (from 0) shows list indexes 50n to 50n+49.
	 */
	private final int STAMP_SHEET_XY = STAMP_SHEET_X * STAMP_SHEET_Y;

	/**
	 * One milestone icon per pair of rows, i.e. per 10 stamps; viewStamps picks entry y / 2, so
	 * row 1 uses the first and row 9 the fifth.
	 */
	private static final int[] STAMP_10TH = { R.drawable.stamp_login_10,
			R.drawable.stamp_login_20, R.drawable.stamp_login_30,
			R.drawable.stamp_login_40, R.drawable.stamp_login_50 };

	// アプリ共通
	private DataManager mData = MyApplication.getDataManager();
	private Common mCmn = MyApplication.getCommon();
	/**
	 * True while stamp or voice data has changed but not yet been written; onPause and onDestroy
	 * save and clear it, so the data is written once.
	 */
	private boolean mbSaveFlag = false;

	private Handler alarmHandler = new Handler();
	private Timer alarmTimer = null;

	// ボタン情報
	// ・画像はアートボードでの表示順
	// ・セレクタのベース画像も足すこと
	// ボタン関連列挙
	private enum eBTN_BMP_INFO {
		BTN_BACK, BMP_SUM,
	}

	private enum eBTN_TAG {
		BACK_BUTTON,
	}

	private final eBTN_TAG mBtnTag[] = { eBTN_TAG.BACK_BUTTON };

	private final short mBtnBmpPos[][] = { { 265, 30 } };

	/**
	 * The count is the number of enum entries before BMP_SUM, currently 1; mBtnTag and mBtnBmpPos
	 * need at least that many entries.
	 */
	private short mBtnBmpSum = (short) eBTN_BMP_INFO.BMP_SUM.ordinal();

	private ImageButton mBtn[] = new ImageButton[mBtnBmpSum];

	// グループレイアウト
	private FrameLayout mMainFrameLayout = null;
	private FrameLayout mFrameLayout = null;

	// イメージ
	// ・非タッチ系のみ
	// ・背景アートボードも定義
	// 画像関連列挙
	enum eBMP_INFO {
		BG, BMP_SUM
	}

	private final short mBmpPos[][] = { { 0, 0 } };

	/**
	 * Same counting rule as the buttons: one image, the background, matching the single mBmpPos
	 * entry.
	 */
	private int mBmpSum = eBMP_INFO.BMP_SUM.ordinal();

	private ImageView[] mImage = new ImageView[mBmpSum];

	public static void exit() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルレス
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 言語設定
		Common.setUILocale(getApplicationContext());

		// メインフレームレイアウト生成
		if (mMainFrameLayout == null) {
			mMainFrameLayout = new FrameLayout(this);
			mMainFrameLayout.setBackgroundColor(Color.BLACK);
			setContentView(mMainFrameLayout);

			// フレームレイアウト生成・センター配置
			mFrameLayout = new FrameLayout(this);
			// センター基準で生成
			// 高さはアートサイズに対しディスプレイの比率より生成
			int baseSizeH = (int) (1280 * mCmn.g_fScreenScaleH);
			int baseSizeW = (int) (720 * mCmn.g_fScreenScaleW);
			LayoutParams mainLayoutParam = new LayoutParams(baseSizeW,
					baseSizeH);
			mainLayoutParam.gravity = Gravity.CENTER;
			mMainFrameLayout.addView(mFrameLayout, mainLayoutParam);

			// リソースからイメージ配列取得
			TypedArray resAryImage = getResources().obtainTypedArray(
					R.array.menu_bmp_set);

			// 画像の生成と配置
			for (short i = 0; i < mBmpSum; i++) {

				// Image i takes the i-th resource of menu_bmp_set, so the array order has to match
				// eBMP_INFO.
				ImageView image = mCmn.MakeImageView(this,
						resAryImage.getResourceId(i, 0), mBmpPos[i][0],
						mBmpPos[i][1]);
				mImage[i] = image;
				mImage[i].setScaleType(ScaleType.FIT_XY);
				mFrameLayout.addView(mImage[i], new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			// リソースの解放
			resAryImage.recycle();

			// リソースからボタン配列取得
			TypedArray resAry = getResources().obtainTypedArray(
					R.array.menu_button_bmp_set);

			// ボタンの生成と配置
			for (short i = 0; i < mBtnBmpSum; i++) {

				mBtn[i] = mCmn.MakeImageButton(this,
						resAry.getResourceId(i, 0), mBtnBmpPos[i][0],
						mBtnBmpPos[i][1]);
				// タグセット
				mBtn[i].setTag(mBtnTag[i]);
				// リスナーセット
				mBtn[i].setOnClickListener(this);
				// レイアウトセット
				mFrameLayout.addView(mBtn[i]);
			}
			// リソースの解放
			resAry.recycle();

			// ボタンセレクタセット
			Drawable close_btn_img = getApplicationContext().getResources()
					.getDrawable(R.drawable.custom_close_button);

			mBtn[0].setBackgroundDrawable(close_btn_img);
			mBtn[0].setFocusable(true);
			mImage[0].setFocusable(false);

		}

		// レイアウトオブジェクトの取得
		View view = getLayoutInflater().inflate(R.layout.stamp_menu, null);

		// The inflated layout is laid out at art-board size and then scaled, rather than being
		// sized to the screen directly.
		LayoutParams layoutParam = new LayoutParams(720, 1280); // アートボードサイズで生成
		layoutParam.gravity = Gravity.CENTER;
		mFrameLayout.addView(view, layoutParam);

		// リサイズ
		view.setScaleY(mCmn.g_fScreenScaleW);
		view.setScaleX(mCmn.g_fScreenScaleW);
		// 設定を反映
		view.requestLayout();

		// リストを取得してソート
		ArrayList<Integer> stampList = mData.morningStampInfo();
		// Sorted ascending so the list runs from oldest to newest date.
		Collections.sort(stampList);
		int listSize = stampList.size();

		// 表示位置の算出 (1P 0～49, 2P 50～99, ...)
		int pageNum = (listSize - 1) / STAMP_SHEET_XY;
		if (pageNum < 0)
			pageNum = 0;

		// The start index is the sheet's first slot.
		int setIndex = pageNum * STAMP_SHEET_XY;
		viewStamps(Collections.unmodifiableList(stampList), setIndex);

		// ステータス欄の幅を画面比率に合わせる
		RelativeLayout statusView = (RelativeLayout) findViewById(R.id.stamp_status_base);
		android.widget.LinearLayout.LayoutParams statusLp = (android.widget.LinearLayout.LayoutParams) statusView
				.getLayoutParams();
		// 588 is a width in art-board units, scaled like the rest of the layout.
		statusLp.width = (int) (588 * mCmn.g_fScreenScaleW);
		statusView.setLayoutParams(statusLp);
		
		TextView stampText = (TextView) findViewById(R.id.text_stamp_num);
		TextView sheetText = (TextView) findViewById(R.id.text_sheet_num);
		String format = getString(R.string.stamp_num);

		stampText.setText(String.format(format, String.valueOf(listSize)));
		// The sheet number shown is 1-based, using the same format string as the stamp count.
		sheetText.setText(String.format(format, String.valueOf(pageNum + 1)));

		LinearLayout debug_layer = (LinearLayout) findViewById(R.id.debug_layer);
		debug_layer.setVisibility(View.GONE);

		// Called after the list has been read, then marked for saving in onPause or onDestroy.
		mData.setMorningStampNum();
		mbSaveFlag = true;

		// おでかけモードの場合は音声再生をしない
		if (!mData.settingFlagInfo().getFlag("flag_odekake_mode")) {
			checkStampNumPlayVoice(listSize);
		}
	}

	/**
	 * Walks the 50 slots of one sheet row by row, with setIndex advancing once per slot whether or
	 * not a stamp exists there.
	 */
	private void viewStamps(List<Integer> stampList, int setIndex) {
		int listSize = stampList.size();

		TableLayout tableLayout = (TableLayout) findViewById(R.id.stamp_table);
		for (int y = 0; y < STAMP_SHEET_Y; y++) {
			// Only every second child of the table and of each row is a slot, so y and x are
			// doubled when indexing.
			TableRow tableRow = (TableRow) tableLayout.getChildAt(y * 2);
			for (int x = 0; x < STAMP_SHEET_X; x++) {
				RelativeLayout tableItem = (RelativeLayout) tableRow
						.getChildAt(x * 2); // 参照x2
				TextView dateText = (TextView) tableItem
						.findViewById(R.id.text_stamp_date);
				if (setIndex < listSize) {
					dateText.setText(getStampDateText(stampList.get(setIndex)));
				} else {
					// Empty slots at the end of odd rows are slots 10, 20, ..., 50 of the sheet;
					// they show the milestone icon instead of being hidden.
					if (x == STAMP_SHEET_X - 1 && y % 2 == 1) { // 10の倍数の位置にアイコンを表示
						ImageView img = (ImageView) tableItem
								.findViewById(R.id.stamp_icon);
						img.setImageResource(STAMP_10TH[y / 2]);
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) img
								.getLayoutParams();
						// The icon is moved from the top of the cell to its vertical centre and
						// fills the cell width at a fixed 45 px height.
						p.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
						p.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						p.setMargins(0, 0, 0, 0);
						p.width = LayoutParams.FILL_PARENT;
						p.height = 45;
						img.setLayoutParams(p);

						img.setScaleType(ScaleType.CENTER_INSIDE);
						dateText.setVisibility(View.GONE);
					} else {
						// スタンプなし
						tableItem.setVisibility(View.INVISIBLE);
					}
				}
				setIndex++;
			}
		}
	}

	/*
	 * ボタン操作 ON
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.debug_stmp_btn:
			debugSetStamp();
			break;
		case R.id.debug_reset_btn:
			debugResetVoice();
			break;
		}

		// Views without a tag, such as buttons handled by id above, skip the tag check.
		eBTN_TAG eBtnTag = (eBTN_TAG) v.getTag();

		if (eBtnTag != null) {
			// タグ判定
			switch (eBtnTag) {
			// 戻る
			case BACK_BUTTON:
				// 遷移する
				finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlarmCheckStart();
	}

	@Override
	protected void onPause() {
		if (mbSaveFlag == true) {
			mData.saveBaseData(this);
			mbSaveFlag = false;
		}

		// Background sound, including a milestone voice, stops whenever the screen leaves the
		// foreground.
		if (mCmn.m_SPBgm.isSoundPlay()) {
			mCmn.m_SPBgm.soundStop(false);
		}

		super.onPause();
		// Stopped after super.onPause; onResume starts a fresh timer, so only one runs at a time.
		AlarmCheckEnd();
	}

	@Override
	protected void onDestroy() {
		// Saves here too in case the screen is destroyed while data is still marked unsaved.
		if (mbSaveFlag == true) {
			mData.saveBaseData(this);
			mbSaveFlag = false;
		}

		super.onDestroy();

		// ボタン解放
		for (int i = 0; i < mBtnBmpSum; i++) {
			if (mBtn[i] != null) {
				mBtn[i].setImageDrawable(null);
			}
		}

		// イメージ解放
		for (short i = 0; i < mBmpSum; i++) {
			if (mImage[i] != null) {
				mImage[i].setImageDrawable(null);
			}
		}

		Common.cleanupView(mMainFrameLayout);

		// ビュー解放
		mFrameLayout = null;
		mMainFrameLayout = null;
	}

	// ------------------------------
	// 日付テキストを取得
	// ◇ 引数
	// int date 日付数値 (ex.20140610)
	// ◇ 戻り値
	// String 日付文字列 (ex.6/10)
	// ------------------------------
	private String getStampDateText(int date) {
		// 20140610 % 10000 = 610, / 100 = 6; 20140610 % 100 = 10; result "6/10". There is no zero
		// padding, so 20140105 gives "1/5".
		int m = (date % 10000) / 100;
		int d = (date % 100);

		return m + "/" + d;
	}

	// ------------------------------
	// スタンプ枚数を見て音声再生
	// ------------------------------
	private void checkStampNumPlayVoice(int stampNum) {
		int lastPlayID = mData.settingParameterInfo().getParam(
				"param_stamp_voice_play_id");

		int[] checkNums = getResources().getIntArray(R.array.array_play_stamp_num);
		String[] voices = getResources().getStringArray(R.array.array_play_stamp_voice);
		String playVoice = "";

		for (int i = 0; i < checkNums.length; i++) {
			int checkNum = checkNums[i];
			if (stampNum >= checkNum && lastPlayID < checkNum) {
				mData.settingParameterInfo().setParam(
						"param_stamp_voice_play_id", checkNum);
				mbSaveFlag = true;
				playVoice = voices[i];
			}
		}

		if (!playVoice.equals("")) {
			mCmn.m_SPBgm.soundPlay(this, playVoice, 0.6f);
		}
	}

	private void debugSetStamp() {
	}

	private void debugResetVoice() {
	}

	/*
	 * アラームチェック開始
	 */
	private void AlarmCheckStart() {

		if (alarmTimer != null) {
			AlarmCheckEnd();
		}

		// A daemon timer, first run after 100 ms, then every 100 ms; any earlier timer is
		// cancelled first.
		alarmTimer = new Timer(true);
		alarmTimer.scheduleAtFixedRate(new TimerTask() {

			public void run() {
				// The timer thread posts to a Handler created with the activity, so finish and
				// startActivity run on the UI thread.
				alarmHandler.post(new Runnable() {

					public void run() {
						// isFinishing stops repeat ticks from starting the alarm screen again once
						// this screen is closing.
						if (mCmn.mbAlarmFlag && !isFinishing()) {
							finish();
							startActivity(mCmn.mAlarmIntent);
						}
					}
				});
			}
		}, 100, 100);
	}

	/*
	 * アラームチェック終了
	 */
	private void AlarmCheckEnd() {
		alarmTimer.cancel();
		alarmTimer = null;
	}
}
