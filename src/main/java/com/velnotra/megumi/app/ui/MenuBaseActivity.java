/*
 * Builds a black root frame holding a centred 720 by 1280 frame scaled to the screen, and fills it
 * with the background images and back button listed in array resources. Subclasses attach their
 * own layout through mainLayoutViewResize. While the screen is in the foreground, a timer polls
 * the shared alarm flag every 100 ms; once the flag is set, it finishes this screen and starts the
 * stored alarm intent. Base data is saved on pause or destroy only when mbSaveFlag is set.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UIの生成をし、 ユーザーのタッチ操作を受け取る
 */
public class MenuBaseActivity extends Activity implements OnClickListener
{
	public enum eBTN_TAG {
		BACK_BUTTON,
		}
	protected enum eBTN_BMP_INFO
	{
		BTN_BACK,
		BMP_SUM,
	}

	enum eBMP_INFO
	{
		BG,
		BMP_SUM,
	}

	// アプリケーション全体の共通共有データ
	protected DataManager mData = MyApplication.getDataManager();
	protected Common mCmn = MyApplication.getCommon();
	/**
	 * Subclasses set this when base data has changed; onPause or onDestroy saves once and clears
	 * it.
	 */
	protected boolean mbSaveFlag = false;

	protected final eBTN_TAG mBtnTag[] = {
		eBTN_TAG.BACK_BUTTON,
	};

	protected final short mBtnBmpPos[][] = {
		{ 265,  30},
	};

	/**
	 * BMP_SUM is the last constant, so its ordinal equals the number of entries before it, here 1.
	 * That count sizes mBtn, and mBtnTag and mBtnBmpPos need a row for each index.
	 */
	protected short mBtnBmpSum = (short)eBTN_BMP_INFO.BMP_SUM.ordinal();
	protected ImageButton mBtn[] = new ImageButton[mBtnBmpSum];
	protected FrameLayout mMainFrameLayout = null;
	protected FrameLayout mFrameLayout = null;

	protected final short mBmpPos[][] = {
			{ 0, 0,},
	};

	/**
	 * Same counting rule, sizing mImage and indexing mBmpPos and the menu_bmp_set array.
	 */
	protected int mBmpSum = eBMP_INFO.BMP_SUM.ordinal();
	protected ImageView mImage[] = new ImageView[mBmpSum];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを表示させない
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Common.setUILocale(getApplicationContext());

		// レイアウトはコードで書く
		if(mMainFrameLayout == null)
		{
			mMainFrameLayout = new FrameLayout(this);
			mMainFrameLayout.setBackgroundColor(Color.BLACK);
			// Window features must be requested before setContentView, which is why the no-title
			// request comes first.
			setContentView(mMainFrameLayout);

			//　実UIを表示
			mFrameLayout = new FrameLayout(this);

			int baseSizeH =(int) (1280.0f*mCmn.g_fScreenScaleH);
			int baseSizeW =(int) (720.0f*mCmn.g_fScreenScaleW);
			FrameLayout.LayoutParams  mainLayoutParam = new FrameLayout.LayoutParams(baseSizeW, baseSizeH);
			mainLayoutParam.gravity = Gravity.CENTER;
			mMainFrameLayout.addView( mFrameLayout , mainLayoutParam);

			// 背景画像を表示
			TypedArray resAryImage = getResources().obtainTypedArray(R.array.menu_bmp_set);
			for(short i = 0; i < mBmpSum; i++)
			{
				ImageView image = mCmn.MakeImageView(this, resAryImage.getResourceId(i, 0),mBmpPos[i][0],mBmpPos[i][1]);
				mImage[i] = image;
				// FIT_XY      だと指定したサイズに拡大してくれる
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				mFrameLayout.addView(mImage[i] , new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			}
			resAryImage.recycle();

			// ボタン表示
			TypedArray resAry = getResources().obtainTypedArray(R.array.menu_button_bmp_set);
			for(short i = 0; i < mBtnBmpSum; i++)
			{
				mBtn[i] = mCmn.MakeImageButton(this, resAry.getResourceId(i, 0),mBtnBmpPos[i][0],mBtnBmpPos[i][1]);
				// onClick switches on this tag, not on the view id.
				mBtn[i].setTag(mBtnTag[i]);
				mBtn[i].setOnClickListener(this);
				mFrameLayout.addView(mBtn[i]);
			}
			resAry.recycle();
		}
	}

	/**
	 * Adds a subclass layout at a fixed 720 by 1280 and scales both axes by the horizontal screen
	 * scale, which keeps its proportions; it needs mFrameLayout from the base onCreate.
	 */
	protected void mainLayoutViewResize(View view){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(720, 1280);
		layoutParams.gravity = Gravity.CENTER;

		mFrameLayout.addView(view, layoutParams);

		view.setScaleY( mCmn.g_fScreenScaleW );
		view.setScaleX( mCmn.g_fScreenScaleW );
		view.requestLayout();
	}

	@Override
	public void onClick(View view) {
		eBTN_TAG eBtnTag = (eBTN_TAG)view.getTag();
		if (eBtnTag == null)
		{
			return;
		}
		switch(eBtnTag)
		{
			case BACK_BUTTON:
				finish();
				break;

		}
	}

	/**
	 * Created with the activity on the main thread, so the posted alarm checks run there and can
	 * finish this screen and start another.
	 */
	private Handler alarmHandler = new Handler();
	private Timer alarmTimer = null;

	@Override
	protected void onResume() {
		super.onResume();
		// ネットワークの接続の有無の状態を保存
		mData.mbIsOnline = Common.isNetworkConnected(this);

		AlarmCheckStart();
	}

	@Override
	protected void onPause() {
		// Saving happens before super.onPause, and clearing the flag stops onDestroy from saving
		// again.
		if(mbSaveFlag)
		{
			mData.saveBaseData(getApplicationContext());
			mbSaveFlag = false;
		}

		// 再生中のサウンドを停止する
		if(mCmn.m_SPBgm.isSoundPlay())
		{
			mCmn.m_SPBgm.soundStop(false);
		}

		super.onPause();

		AlarmCheckEnd();

	}

	@Override
	protected void onDestroy() {
		if(mbSaveFlag)
		{
			mData.saveBaseData(getApplicationContext());
			mbSaveFlag = false;
		}

		super.onDestroy();

		// メモリ解放
		for(int i = 0; i < mBtnBmpSum; i++)
		{
			if (mBtn[i] == null)
			{
				continue;
			}
			mBtn[i].setImageDrawable(null);
		}
		for(short i = 0; i < mBmpSum; i++)
		{
			if (mImage[i] == null)
			{
				continue;
			}
			mImage[i].setImageDrawable(null);
		}

		Common.cleanupView( mMainFrameLayout );

		mFrameLayout = null;
		mMainFrameLayout = null;

	}


	protected void playOpenVoice(String voice) {
		if(!mData.mbIsOdekakeMode) {
			mCmn.m_SPBgm.soundPlay(getApplicationContext(), voice, 0.6f);
		}
	}

	/**
	 * The caller gets RESULT_OK with the scenario id under playScenarioID in its onActivityResult.
	 */
	protected void finishWithPlayScenario(String scenarioID) {
		Intent intent = new Intent();
		intent.putExtra("playScenarioID", scenarioID);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * メインアクティビティを起動する
	 */
	protected void restartMainActivity(){
		Intent intent = new Intent(getApplicationContext(), VelnotraMegumiMainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// CLEAR_TOP brings an existing main activity to the front and closes the activities above
		// it in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void AlarmCheckStart()
	{
		// Any running timer is cancelled first, so only one poll runs at a time.
		if (alarmTimer != null) {
			AlarmCheckEnd();
		}
		// アラームが鳴っている場合、この画面を終了後、アラームを鳴らすActivityを起動する
		alarmTimer = new Timer(true);
		alarmTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Timer ticks run on the timer's own thread, so each check is posted to the main
				// thread; the isFinishing test keeps later ticks from starting the alarm screen
				// again after finish.
				alarmHandler.post(new Runnable() {
					@Override
					public void run() {
						// アラーム再生
						if(MyApplication.getCommon().mbAlarmFlag && !isFinishing())
						{
							// アラームを鳴らすアクティビティを起動
							MenuBaseActivity.this.finish();
							MenuBaseActivity.this.startActivity(MyApplication.getCommon().mAlarmIntent);
						}
					}
				});
			}
		} , 100, 100);
	}

	private void AlarmCheckEnd()
	{
		alarmTimer.cancel();
		alarmTimer = null;
	}

}
