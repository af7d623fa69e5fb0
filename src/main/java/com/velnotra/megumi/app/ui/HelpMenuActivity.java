/*
 * Help screen built on a black full-window frame with a centred, screen-scaled 720×1280 area. That
 * area holds a background image and a close button, both taken from resource arrays and placed
 * with the position tables here. The help layout is inflated into the area and scaled to the
 * screen width. Its buttons open web pages, the EULA dialog and two license screens, or toggle a
 * debug switch. While the activity is resumed, a timer checks a shared alarm flag every 100 ms;
 * when the flag is set, the activity finishes and starts the alarm intent. onDestroy clears the
 * drawables and the view tree.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.eula.Eula;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class HelpMenuActivity extends Activity implements View.OnClickListener {
	private DataManager mData = MyApplication.getDataManager();
	
	//common
	private Common mCmn = MyApplication.getCommon();
	/** アラームチェック用ハンドラ */
	private Handler    alarmHandler = new Handler();
	/** アラームチェック用Timer */
	private Timer      alarmTimer = null;
	
	
	/** <p>ボタンBitmap情報（必要ならenumの最後に追加して下さい（途中に追加だと、後ろの要素全てずれるため））</p>
	 */
	private enum eBTN_BMP_INFO {
		/** 閉じる */
		BTN_BACK,
		
		/** LEAVE THIS MARK 必ず履歴管理の最後に追記 */
		BMP_SUM;
	};
	/**
	 * One x/y pair per eBTN_BMP_INFO entry, indexed by ordinal; row 0 (265, 30) positions
	 * BTN_BACK.
	 */
	private final short[][] mBtnBmpPos = new short[][]{
			{ 265, 30  },
		};
	/**
	 * BMP_SUM's ordinal equals the number of entries declared before it, here 1, which sizes the
	 * button array and the creation loop.
	 */
	private short mBtnBmpSum = (short)eBTN_BMP_INFO.BMP_SUM.ordinal();
	private ImageButton[] mBtn = new ImageButton[mBtnBmpSum];
	
	/**
	 * Tags set on the created buttons so the second stage of onClick can tell them apart by tag
	 * rather than by id.
	 */
	private enum eBTN_TAG {
		BACK_BUTTON,
	};
	// 各ボタンに設定するタグ(onClickで押されたボタンを判別するため)
	private final HelpMenuActivity.eBTN_TAG[] mBtnTag = {
			HelpMenuActivity.eBTN_TAG.BACK_BUTTON,
			};
	
	
	
	
	private FrameLayout mMainFrameLayout = null;
	private FrameLayout mFrameLayout = null;
	
	
	
	
	
	/** <p>画像Bitmap情報（必要ならenumの最後に追加して下さい（途中に追加だと、後ろの要素全てずれるため））</p><p>※※※コメントを追加して管理すべし！！※※※</p>
	 */
	enum eBMP_INFO {
		/** 背景 */
		BG,
		
		/** LEAVE THIS MARK 必ず履歴管理の最後に追記 */
		BMP_SUM;
	};
	/**
	 * One position per eBMP_INFO entry; the single row (0, 0) is for the background.
	 */
	private final short[][] mBmpPos = new short[][]{
			{   0,   0 },
	  };
	/**
	 * The ordinal of BMP_SUM gives 1 image slot, for BG.
	 */
	private int    mBmpSum = eBMP_INFO.BMP_SUM.ordinal();
	private ImageView[] mImage = new ImageView[mBmpSum];
	
	
	/**
	 * ヘルプメニュー用
	 */
	public static void exit() {
	}

	/**
	 * アクティビティが生成された時に呼ばれる
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//タイトルを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Common.setUILocale(getApplicationContext());
		
		// 初回のみ、表示準備を行う。
		if (mMainFrameLayout == null) {
			mMainFrameLayout = new FrameLayout(this);
			// Black shows around the centred area whenever the scaled area is smaller than the
			// window.
			mMainFrameLayout.setBackgroundColor(0xff000000);
			setContentView(mMainFrameLayout);

			mFrameLayout = new FrameLayout(this);
			// The 720×1280 base is scaled per axis, so scale factors of 1.5 give a 1080×1920 area.
			int baseSizeH = (int) (mCmn.g_fScreenScaleH * 1280);
			int baseSizeW = (int) (mCmn.g_fScreenScaleW * 720);
			FrameLayout.LayoutParams mainLayoutParam = new FrameLayout.LayoutParams(
					baseSizeW,
					baseSizeH);
			mainLayoutParam.gravity = Gravity.CENTER;
			mMainFrameLayout.addView(mFrameLayout, mainLayoutParam);
			

			
			/**** +++ 背景等画像設定 +++ ****/
			TypedArray resAryImage = getResources().obtainTypedArray(R.array.menu_bmp_set);
			// Resource ids are read by the same index as the position table, so menu_bmp_set needs
			// at least mBmpSum entries in the same order.
			for (short i = 0; i < mBmpSum; i++) {
				ImageView image = mCmn.MakeImageView(this, resAryImage.getResourceId(i, 0), mBmpPos[i][0], mBmpPos[i][1]);
				mImage[i] = image;
				mImage[i].setScaleType(ImageView.ScaleType.FIT_XY);
				mFrameLayout.addView(mImage[i], new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
			// Recycling is done after both loops, once all ids have been read.
			resAryImage.recycle();
			
			/**** +++ ボタン画像設定 +++ ****/
			TypedArray resAry = getResources().obtainTypedArray(R.array.menu_button_bmp_set);
			for (short i = 0; i < mBtnBmpSum; i++) {
				mBtn[i] = mCmn.MakeImageButton(this, resAry.getResourceId(i, 0), mBtnBmpPos[i][0], mBtnBmpPos[i][1]);
				mBtn[i].setTag( mBtnTag[i]);
				mBtn[i].setOnClickListener(this);
				mFrameLayout.addView(mBtn[i]);
			}
			resAry.recycle();
			
			//閉じるボタンの背景画像設定
			Drawable close_btn_img = getApplicationContext().getResources().getDrawable(R.drawable.custom_close_button);
			// Index 0 is BTN_BACK, so the close button gets its custom background here.
			mBtn[0].setBackgroundDrawable(close_btn_img);
			
			//フォーカス調整（タッチ、フォーカス処理はボタンが行う）
			mBtn[0].setFocusable(true);
			mImage[eBMP_INFO.BG.ordinal()].setFocusable(false);
			
		}	
		// 実際の表示
		View view = getLayoutInflater().inflate(R.layout.help_menu, null);
		// The help layout is laid out at a fixed 720×1280 and then scaled as a view. Using the
		// width factor on both axes keeps the aspect ratio; for example, 0.75 shows it at 540×960.
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
				720, 1280);
		layoutParam.gravity = Gravity.CENTER;
		mFrameLayout.addView(view, layoutParam);
		
		view.setScaleY(mCmn.g_fScreenScaleW);
		view.setScaleX(mCmn.g_fScreenScaleW);
		view.requestLayout();
		
		
		/**** +++ ヘルプ画面設定 +++ ****/
            TextView verView = (TextView)findViewById(R.id.text_version);
            verView.setText(Common.getVersionName(this));
            
        // オーダーページのボタンクリック
            findViewById(R.id.btn_orde).setOnClickListener(this);
        // サポートページのボタンクリック
            findViewById(R.id.btn_support).setOnClickListener(this);
        // EULA見るダイアログを表示する (自身に通知)
            findViewById(R.id.btn_eula).setOnClickListener(this);
        // デバッグスイッチボタン
            findViewById(R.id.btn_debug_switch).setOnClickListener(this);
		// Licenseボタンクリック
			findViewById(R.id.btn_license).setOnClickListener(this);
		//JSONボタンクリック
			findViewById(R.id.btn_license_json).setOnClickListener(this);
        //気象アラートページのボタンクリック
            findViewById(R.id.btn_weather).setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		// ヘルプ画面のボタンイベント処理
		switch(v.getId()) {
			// Handling runs in two stages: this switch on view id covers the help-layout buttons,
			// and the tag switch below covers the buttons created in onCreate, the only ones given
			// an eBTN_TAG here.
			case R.id.btn_orde:
				this.openSupportSiteOrder();
				break;
			case R.id.btn_support:
				this.openSupportSite();
				break;
        case R.id.btn_eula:
            {
                Eula eula = new Eula(this);
                eula.showEulaDialog(HelpMenuActivity.this);
            }
            break;
        case R.id.btn_debug_switch:
            {
                // The switch is a static flag, so the toggle affects the whole process, not just
                // this screen.
                Common.sDebugSwitch = !Common.sDebugSwitch;
                Toast.makeText(
                        HelpMenuActivity.this,
                        "デバッグスイッチ：" + (Common.sDebugSwitch ? "ＯＮ" : "ＯＦＦ"),
                        Toast.LENGTH_SHORT).show();
            }
            break;
		case R.id.btn_license:
			this.openLicense();
			break;
		case R.id.btn_license_json:
			this.openJson();
			break;
        case R.id.btn_weather:
			this.openWeatherSite();
			break;
		default: 
			break;
		}
		
		//ボタンイベント処理
				//ボタン押下を判別
				eBTN_TAG eBtnTag = (eBTN_TAG)v.getTag();
				// A view without a tag, as on the help-layout buttons, skips the tag stage.
				if ( eBtnTag != null ) {
					switch (eBtnTag) {
					case BACK_BUTTON:
						finish();
						break;
					}
				}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The alarm polling runs only between onResume and onPause, so no checks happen while the
		// screen is in the background.
		AlarmCheckStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AlarmCheckEnd();
	}

	/**
	 * アクティビティが終了された時に呼ばれる
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Image references are dropped before cleanupView so the bitmaps are not held by views
		// after destruction.
		for( int i=0; i < mBtnBmpSum; i++ ) {
			if ( mBtn[i] != null ) {
				mBtn[i].setImageDrawable( null);
			}
		}
		for( short i=0; i < mBmpSum; i++ ) {
			if ( mImage[i] != null ) {
				mImage[i].setImageDrawable( null);
			}
		}
		Common.cleanupView(mMainFrameLayout);		//finish時に開放(onDestroy())
		mFrameLayout = null;
		mMainFrameLayout = null;
	}
	
	/*
	* オーダーページのURLを開くメソッド
	*/
	private void openSupportSiteOrder() {
		String stringUrl;
		// Locale id 0 selects the Japanese page; any other id gets the English page.
		if (Common.getUILocaleID(getApplicationContext()) == 0) {
			// 日本語
			stringUrl = "http://support.example/app/talk/";
		} else {
			stringUrl = "http://support.example/app-en/talk/";
		}
	    Uri uri = Uri.parse( stringUrl);
	    Intent intent = new Intent( Intent.ACTION_VIEW, uri);
	   	startActivity( intent);
	}
	/*
	* サポートページのURLを開くメソッド
	*/
	private void openSupportSite() {
		String stringUrl;
		if (Common.getUILocaleID(getApplicationContext()) == 0) {
			// 日本語
			stringUrl = "http://support.example/app/howto/index.html";
		} else {
			stringUrl = "http://support.example/app-en/howto/index.html";
		}
	    Uri uri = Uri.parse( stringUrl);
	    Intent intent = new Intent( Intent.ACTION_VIEW, uri);
	   	startActivity( intent);
	}

    /*
    * 気象アラートページをひらく
    */
    private void openWeatherSite() {
        // Unlike the support pages, this link is the same for every locale.
        String stringUrl = "http://corp.kyodo-d.jp/";
        Uri uri = Uri.parse(stringUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
	
	/*
	* ライセンス画面を表示するメソッド
	*/
	public void openJson() {
		Intent intent = new Intent(this, HelpLicenseActivity.class);
		// The "license" extra selects what HelpLicenseActivity shows; "JSON" here and "License" in
		// openLicense.
		intent.putExtra("license", "JSON");
		startActivity(intent);
	}
	public void openLicense() {
		Intent intent = new Intent(this, HelpLicenseActivity.class);
		intent.putExtra("license", "License");
		startActivity(intent);
	}
	
	/**
	 * アセットのテキストファイルを読み込む
	 * @param context コンテキスト
	 * @param fileName アセット内のファイル名
	 * @return 読み込んだ文字列（失敗時はnull）
	 */
	public String loadTextAsset(Context context, String fileName) {
		// Stays null if opening or reading throws an IOException, which is caught and ignored.
		String buf = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            
            InputStream inputStream = assetManager.open(fileName);
            
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            
            String read;
            StringBuilder strbuf = new StringBuilder();
            
            // readLine strips line endings and each line is re-terminated with "\n", so "a\r\nb"
            // becomes "a\nb\n".
            while ((read = reader.readLine()) != null) {
                strbuf.append(read);
                strbuf.append("\n");
            }
            reader.close();
            buf = new String(strbuf);
        } catch (IOException e) {
        }
        return buf;
    }
	
	
	/**
	 * アラーム起動をチェックする(100mS毎)
	 */
	private void AlarmCheckStart() {
		// A still-running timer is cancelled first, so only one polling timer exists at a time.
		if ( alarmTimer != null ) {
			AlarmCheckEnd();
		}
		// A daemon timer whose first tick comes after 100 ms and then repeats every 100 ms at a
		// fixed rate.
		alarmTimer = new Timer( true);
		alarmTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread; posting to the handler, created with the
				// activity on the main thread, makes finish and startActivity run on the UI
				// thread.
				alarmHandler.post( new Runnable() {
					public void run() {
						// isFinishing stops later ticks from launching the alarm intent again
						// while this activity is already closing.
						if ( mCmn.mbAlarmFlag && !isFinishing()) {
							//// アラーム起動フラグあり
							finish();		// 一旦閉じる
							startActivity( mCmn.mAlarmIntent);			// アラーム起動
						}
					}
				});
			} 
		}, 100, 100);
	}
	/**
	 * アラーム起動チェック終了
	 */
	private void AlarmCheckEnd() {
		alarmTimer.cancel();
		alarmTimer = null;
	}
	
}
