/*
 * Runs the screen for device handover, where the user can issue a handover code, enter a code from
 * another device to migrate the session, or redeem a 16-character serial code. Issuing goes from
 * the confirm dialog through modelChangeCodeIssuing, mRequestSessionChangeCode and mBackupAll, and
 * on success sets "model_change_mode_flag". Migration goes from inputtedModelChangeCode through
 * modelChangeExecution to mSessionMigration, which picks the result dialog. Serial codes are
 * checked locally and then go through mPinConsume, mPinItem and mBackupPin. The flag drives
 * updateUI and onBackPressed, and each network step is wrapped in beginProgress and
 * dismissProgress.
 */
package com.velnotra.megumi.app.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.cache.BackupProgressCache;
import com.zenvito.lagclient.cache.CacheReactor;
import com.zenvito.lagclient.event.ServiceInfo;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.SettingFlagInfo;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.event.SessionMigration;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

/**
 * 機種変ダイアログの実装
 * @see com.velnotra.megumi.app.ui.ModelChangeDialog
 * @see com.velnotra.megumi.app.ui.CodeIssuingDialog
 * @see com.velnotra.megumi.app.ui.SerialCodeDialog
 */
public class ModelChangeMenuActivity extends MenuBaseActivity implements CodeIssuingDialogListener, ModelChangeDialogListener, SerialCodeDialogListener{

	private Button codeIssuingBtn=null; /*コード発行ボタン*/
	private Button codeCopyBtn=null;    /*コードコピーボタン*/
	private TextView codeIssuingTxt=null;/*コード発行ボタンを押した際に表示されるコードの表示欄*/
	private TextView codeIssuingExpTxt=null;/*コード発行ボタンの説明文*/
	private RelativeLayout changeModelLyt=null;/*機種変実行のテキストと実行ボタンを内部に含むレイアウト。機種変制限時は選択不可としたい*/
	private Button changeModelBtn=null; /*機種変実行ボタン*/
	private TextView changeModelCodeTxt=null;/*機種変コードの入力欄*/
	private RelativeLayout serialCodeLyt=null;/*シリアルコード実行のテキストと実行ボタンを内部に含むレイアウト。機種変制限時は選択不可としたい */
	private Button serialCodeUseBtn=null; /*シリアルコード利用ボタン*/
	private TextView serialCodeTxt=null;/*シリアルコードの入力欄*/
	private Button debug_modeRelease=null;
	/**
	 * onClick ignores every view while this is true; beginProgress sets it and endProgress clears
	 * it.
	 */
	private boolean isInProgress = false; /* プログレス表示状態（ネットワーク通信中）*/

	/**
	 * Shows a non-cancelable spinner under the tag "progress", which is the same tag
	 * dismissProgress looks up to close it.
	 */
	private void beginProgress() {
		isInProgress = true;
		NuProgressDialogFragment.showFragment(getFragmentManager(), null, "お待ちください...", "progress");
	}

	private void dismissProgress() {
		NuProgressDialogFragment.dismissFragment(getFragmentManager(), "progress");
	}

	public void endProgress() {
		isInProgress = false;
	}

	/**
 	* メニュー画面のViewサイズ調整
  	*/
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Registers this activity with DataAccessManager; onDestroy unregisters it only when the
		// activity is finishing, so a destroy for recreation keeps the registration.
		DataAccessManager.register(this);
		/** レイアウトリソースから View を生成 */
		View v = View.inflate(this, R.layout.model_change_menu, null);
		mainLayoutViewResize(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			DataAccessManager.unregister(this);
		}
	}

	/**
 	* レイアウトのViewを初期化する
  	*/
	private void uiInitialize(){
		/** btn onClickListener **/
		findViewById(R.id.btn_model_change_more).setOnClickListener(this);
		codeIssuingBtn=(Button)findViewById(R.id.btn_code_issuing);
		codeIssuingBtn.setOnClickListener(this);
		codeCopyBtn=(Button)findViewById(R.id.btn_code_copy);
		codeCopyBtn.setOnClickListener(this);
		codeIssuingTxt=(TextView)findViewById(R.id.text_issuing_code_view);
		codeIssuingExpTxt=(TextView)findViewById(R.id.text_issuing_code_exp);
		changeModelLyt=(RelativeLayout)findViewById(R.id.layout_model_change);
		changeModelBtn=(Button)findViewById(R.id.btn_model_change);
		changeModelBtn.setOnClickListener(this);
		changeModelCodeTxt=(TextView)findViewById(R.id.text_input_model_change_code);
		changeModelCodeTxt.setOnClickListener(this);
		serialCodeLyt=(RelativeLayout)findViewById(R.id.layout_serial_code);
		serialCodeUseBtn=(Button)findViewById(R.id.btn_use_serial_code);
		serialCodeUseBtn.setOnClickListener(this);
		serialCodeTxt=(TextView)findViewById(R.id.text_serial_code_view);
		serialCodeTxt.setOnClickListener(this);
		debug_modeRelease=(Button)findViewById(R.id.btn_debug_mode_release);
		// Applies the current restriction state once all views are bound, because updateUI
		// dereferences every field set above.
		updateUI();
	}

	/**
 	* 画面の更新処理
  	*/
	private void updateUI(){
		// Rebuilds the screen from saved data, showing the stored handover code and switching the
		// whole layout on "model_change_mode_flag".
		SettingFlagInfo flagInfo = mData.settingFlagInfo();
		/** コードのセットを行う mData.getInheritedCode()を使用*/
		String code = mData.getInheritedCode();
		codeIssuingTxt.setText(code);
		boolean modelChangeMode = flagInfo.getFlag("model_change_mode_flag");
		/** デバッグ用ボタンは常に非表示 **/
		debug_modeRelease.setVisibility(View.GONE);
		// While restricted, code issuing is replaced by the copy button, and the back button,
		// migration row and serial row are disabled and drawn at 40% opacity.
		if (modelChangeMode) {
			/** 機種変制限中のレイアウト構築処理を行う **/
			codeIssuingBtn.setVisibility(View.GONE); //不可視
			codeCopyBtn.setVisibility(View.VISIBLE); //可視
			mBtn[eBTN_BMP_INFO.BTN_BACK.ordinal()].setEnabled(false); //戻るボタン
			mBtn[eBTN_BMP_INFO.BTN_BACK.ordinal()].setAlpha(0.4F); //透過表現
			codeIssuingExpTxt.setText(getString(R.string.modelchange_exp_code_issuing_another)); //テキストを変更する
			changeModelLyt.setAlpha(0.4F); //機種変実行のテキストと実行ボタンを透過表現にする
			changeModelBtn.setEnabled(false); //ボタン選択不可
			changeModelCodeTxt.setEnabled(false); //テキスト選択不可
			serialCodeLyt.setAlpha(0.4F); //シリアルコードのテキストと実行ボタンを透過表現にする
			serialCodeUseBtn.setEnabled(false); //ボタン選択不可
			serialCodeTxt.setEnabled(false); //テキスト選択不可
		}  else if (modelChangeMode == false){
			/** 機種変制限中ではない場合のレイアウト構築処理を行う **/
			codeIssuingBtn.setVisibility(View.VISIBLE); //可視
			codeCopyBtn.setVisibility(View.GONE); //不可視
			mBtn[eBTN_BMP_INFO.BTN_BACK.ordinal()].setEnabled(true); //戻るボタン有効
			mBtn[eBTN_BMP_INFO.BTN_BACK.ordinal()].setAlpha(1); //不透過表現
			codeIssuingExpTxt.setText(getString(R.string.modelchange_exp_code_issuing)); //本来のテキストを表示する
			changeModelLyt.setAlpha(1); //機種変実行のテキストと実行ボタンを不透過表現にする
			changeModelBtn.setEnabled(true);//ボタン選択可能
			changeModelCodeTxt.setEnabled(true);//テキスト選択可能
			serialCodeLyt.setAlpha(1); //シリアルコードのテキストと実行ボタンを不透過表現にする
			serialCodeUseBtn.setEnabled(true); //ボタン選択可能
			serialCodeTxt.setEnabled(true); //テキスト選択可能
		}
	}

	/*Activityライフサイクル*/
	@Override
	protected void onResume(){
		super.onResume();
		// Views are looked up and listeners attached on every resume, so the screen reflects any
		// flag change made while it was in the background.
		uiInitialize();
	}

	/**
	 * Returns true only when there is no connection and the network error dialog has already been
	 * shown, so callers must not open their own dialog.
	 */
	private boolean showIfNetworkUnavailable() {
		boolean ret = false;
		if (!Common.isNetworkConnected(this)) {
			showCodeIssuingDialog(CodeIssuingDialog.Type.ERROR_NETWORK);
			ret = true;
		}
		return ret;
	}

	/**
 	* 継承コード発行ダイアログを表示する
 	* @param tag 表示するダイアログのタイプ
  	*/
	public void showCodeIssuingDialog(CodeIssuingDialog.Type tag) {
		// Only the CONFIRM step is gated on the network; the ERROR and SUCCESS types always open,
		// and the type's name becomes the fragment tag.
		boolean onNetworkError = (tag == CodeIssuingDialog.Type.CONFIRM && showIfNetworkUnavailable());
		if (!onNetworkError) {
			FragmentManager fragmentManager = getFragmentManager();
			CodeIssuingDialog codeIssuingDialog = CodeIssuingDialog.newInstance(this);
			codeIssuingDialog.show(fragmentManager, tag.name());
		}
	}

	/**
 	* 機種変コード発行ボタンを押した際に呼ばれる処理
  	*/
	@Override
	public void modelChangeCodeIssuing(){
		// First step of code issuing; the progress dialog stays up until mRequestSessionChangeCode
		// fails or mBackupAll finishes.
		beginProgress();
		DataAccessManager.requestSessionChangeCode(mRequestSessionChangeCode);
	}

	/**
 	* 継承コード発行成功時に継承コード画面を表示する
  	*/
	@Override
	public void onSucceeded() {
		// Opens the handover code view with the code currently held in mData; its button events
		// are handled by inheritingDialogListener.
		InheritingDialogFragment.newInstance(mData.getInheritedCode()).setListener(inheritingDialogListener)
				.show(getFragmentManager(), "");
	}

	/**
 	* 機種変制限設定を保存する
 	* @param enable 制限するかどうか
  	*/
	public void setRestricted(boolean enable) {
		// Stores the restriction flag and writes the base data so it persists; callers then need
		// updateUI for the screen to show the change.
		DataManager.setModelChangeMode(this, true);
		mData.settingFlagInfo().setFlag("model_change_mode_flag", enable);
		mData.saveBaseData(this);
	}

	private final DataAccessManager.SessionAccessListener mRequestSessionChangeCode = new DataAccessManager.SessionAccessListener() {
		@Override
		public void onAccess(int resultCode) {
			if (DataAccessManager.isSuccess(resultCode)) {
				// A code is only reported as issued after a full backup, so the dialog chain
				// continues in mBackupAll rather than here.
				MonthlyEvent.backupAll(mBackupAll);
			} else {
				dismissProgress();
				showCodeIssuingDialog(CodeIssuingDialog.Type.ERROR_ISSUE);
			}
		}
	};

	private final MonthlyEvent.BackupListener mBackupAll = new MonthlyEvent.BackupListener() {
		@Override
		public void onBackupFinished(boolean onSuccess) {
			/*プログレスダイアログ表示終了*/
			dismissProgress();
			if (onSuccess) {
				showCodeIssuingDialog(CodeIssuingDialog.Type.SUCCESS); //サクセス
				// The flag is saved before updateUI runs, so the rebuilt layout comes up in the
				// restricted state, with the back button disabled.
				setRestricted(true); //同時に機種変制限設定を行う
				updateUI();
			} else {
				showCodeIssuingDialog(CodeIssuingDialog.Type.ERROR_BACKUP); //バックアップエラー処理
			}
		}
	};

	/**
	 * 継承コード画面のイベント受け付け
	 */
	InheritingDialogFragment.onClickListener inheritingDialogListener =	new InheritingDialogFragment.onClickListener() {

		@Override
		public void onProductDownload() {

		}

		@Override
		public void onCopy() {
			String code = mData.getInheritedCode();
			// Copies to the clipboard only when a code exists, so an empty code leaves the
			// clipboard unchanged.
			if (!code.isEmpty()) {
				Common.copyToClipboard(getApplicationContext(), Common.ClipBoardLabel.INHERITED_CODE, code);
			}
		}

		@Override
		public void onClose() {
			/** 画面遷移せずに、おわる **/
			moveTaskToBack(true);
		}

		@Override
		public void onDebugClear() {
		}
	};

	private final SessionMigration.MigrationResultListener mSessionMigration =
	new SessionMigration.MigrationResultListener() {
		@Override
		public void onMigrationResult(SessionMigration.Reason r) {
			// Every result first closes the spinner, then maps the reason to a dialog type; the
			// ServerError, NetworkErrorAtIssueNewCode and InternalError cases also pass a detail
			// string through the dialog's code argument.
			dismissProgress();
			switch (r) {
			case OK:
				showModelChangeDialog(ModelChangeDialog.Type.SUCCESS);
				break;
			case InputMismatch:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_INPUT);
				break;
			case CodeUsedAlready:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_CODE_USED_ALREADY);
				break;
			case CodeOutOfDate:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_CODE_OUT_OF_DATE);
				break;
			case CodeIsNotNewest:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_CODE_IS_NOT_NEWEST);
				break;
			case AccountMismatch:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_ACCOUNT_MISMATCH);
				break;
			case ServerError:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_RETRY, "（DB エラー）");
				break;
			case NetworkErrorAtIssueNewCode:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_CANNOT_CONTINUE, "（session_id 受信エラー）");
				break;
			case NetworkErrorAtGetUserData:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_RETRY);
				break;
			case InternalError:
				showModelChangeDialog(ModelChangeDialog.Type.ERROR_MIGRATION_CANNOT_CONTINUE, "（レジュームデータ喪失）");
				break;
			// Any other reason shows no dialog, leaving only the closed spinner.
			default:
				break;
			}
		}
	};

	/**
 	* 機種変コード入力ダイアログを表示する
 	* @param tag 表示するダイアログのタイプ 
  	*/
	public void showModelChangeDialog(ModelChangeDialog.Type tag) {
		showModelChangeDialog(tag, "");
	}

	/**
 	* 機種変コード入力ダイアログを表示する
 	* @param tag 表示するダイアログのタイプ 
 	* @param code 入力されたコード 
  	*/
	public void showModelChangeDialog(ModelChangeDialog.Type tag, String code) {
		// Only the INPUT step checks the network; code is the text to pre-fill in the dialog.
		boolean onNetworkError = (tag == ModelChangeDialog.Type.INPUT && showIfNetworkUnavailable());
		if (!onNetworkError) {
			FragmentManager fragmentManager = getFragmentManager();
			ModelChangeDialog inputDialog = ModelChangeDialog.newInstance(code, this);
			inputDialog.show(fragmentManager, tag.name());
		}
	}

	/**
 	* 機種変実行ボタンを押した際の処理
 	* @param code 機種変コードダイアログから渡された文字コード 
  	*/
	@Override
	public void inputtedModelChangeCode(String code) {
		// Null becomes "" and other input is upper-cased, so a 16-character lower-case entry
		// passes and goes to CONFIRM, while 15 characters or null gives ERROR_INPUT.
		if (code != null) {
			code = code.toUpperCase(); //小文字を大文字に変換
		} else {
			code = ""; //余計なデータはいらない
		}
		// The text field is where the normalized code is stored; modelChangeExecution reads it
		// back from here after the user confirms.
		changeModelCodeTxt.setText(code); //入力欄に表示する
		if (code.length() != 16) {
			showModelChangeDialog(ModelChangeDialog.Type.ERROR_INPUT); //エラー処理を行う
		} else {
			showModelChangeDialog(ModelChangeDialog.Type.CONFIRM); //確認処理
		}
	}

	/**
 	* ユーザに宣言処理を終了した際の処理
  	*/
	@Override
	public void modelChangeExecution() {
		beginProgress();
		String code = changeModelCodeTxt.getText().toString();
		SessionMigration.begin(code, mSessionMigration);
		
	}

	/**
 	* ユーザが機種変処理を行う成功連絡を通知されたことを確認した際に呼ばれる
  	*/
	@Override
	public void modelChangeSuccess() {
		restartMainActivity();
	}

	/**
 	* もう一度 機種変 コード入力する際に呼ばれる
  	*/
	@Override
	public void modelChangeRetry() {
		beginProgress();
		// Retries through SessionMigration.resume without passing a code, with the same result
		// listener as the first attempt.
		SessionMigration.resume(mSessionMigration);
	}

	/**
 	* キャンセルされた際に呼ばれる
  	*/
	@Override
	public void modelChangeCancel() {
		/*キャンセルでなんもしない*/
	}

	/**
 	* シリアルコードダイアログを表示する
 	* @param tag 表示するダイアログのタイプ 
  	*/
	public void showSerialCodeDialog(SerialCodeDialog.Type tag) {
		showSerialCodeDialog(tag, "");
	}

	/**
 	* シリアルコードダイアログを表示する
 	* @param tag 表示するダイアログのタイプ 
 	* @param code 入力されたシリアルコード 
  	*/
	public void showSerialCodeDialog(SerialCodeDialog.Type tag, String code) {
		boolean onNetworkError = (tag == SerialCodeDialog.Type.INPUT && showIfNetworkUnavailable());
		if (!onNetworkError) {
			FragmentManager fragmentManager = getFragmentManager();
			SerialCodeDialog serialCodeDialog = SerialCodeDialog.newInstance(this, code);
			serialCodeDialog.show(fragmentManager, tag.name());
		}
	}

	/**
 	* シリアルコードの入力を受け付けた際に呼ばれる処理
 	* @param code シリアルコードダイアログから渡された文字コード 
  	*/
	@Override
	public void inputtedSerialCode(String code) {
		// Normalized the same way as handover codes and stored in serialCodeTxt before validation.
		if (code != null) {
			code = code.toUpperCase(); //小文字を大文字に変換
		} else {
			code = ""; //余計なデータはいらない
		}
		serialCodeTxt.setText(code); //入力欄に表示する
		/*正常なシリアルコードかどうかの有効確認*/
		if (code.length() != 16) {
			showSerialCodeDialog(SerialCodeDialog.Type.ERROR_INPUT);
		} else {
			// The code is checked locally first: a negative index means it is unknown, and a
			// consumed index means it was already used, and neither case makes a network call.
			int indx = ServiceInfo.getInstance(this).getIndxOfPinCode(code);
			if (indx < 0) {
				showSerialCodeDialog(SerialCodeDialog.Type.ERROR_INPUT);
			} else if (mData.isPinConsumed(indx)) {
				showSerialCodeDialog(SerialCodeDialog.Type.ERROR_USED_ALREADY);
			} else {
				beginProgress();
				DataAccessManager.consumePin(code, mPinConsume);
			}
		}
	}

	private final DataAccessManager.PinResultListener mPinConsume =
	new DataAccessManager.PinResultListener() {
		@Override
		public void onAccess(int resultCode) {
			// Goes on to fetch items only when the server reports success and mIndexWhenPassed is
			// set; otherwise the spinner is closed here.
			if (DataAccessManager.isSuccess(resultCode)
			&& mIndexWhenPassed != null) {
				// success
				DataAccessManager.pinItemNewer(mIndexWhenPassed, mItemIds, mItemNums,
						mPinItem);
			} else {
				dismissProgress();
				// Results -9003 and -9002 both show ERROR_CONSUME with mCheckType as the dialog
				// text, -9001 shows ERROR_INPUT, and any other failure shows ERROR_OBTAIN_ITEM.
				switch(resultCode) {
				case -9003:
					showSerialCodeDialog(SerialCodeDialog.Type.ERROR_CONSUME, String.valueOf(mCheckType));
					break;
				case -9002:
					showSerialCodeDialog(SerialCodeDialog.Type.ERROR_CONSUME, String.valueOf(mCheckType));
					break;
				case -9001:
					showSerialCodeDialog(SerialCodeDialog.Type.ERROR_INPUT);
					break;
				default:
					showSerialCodeDialog(SerialCodeDialog.Type.ERROR_OBTAIN_ITEM);
					break;
				}
			}
		}
	};


	private final DataAccessManager.ItemResultListener mPinItem =
	new DataAccessManager.ItemResultListener() {
		@Override
		public void onAccess(int resultCode) {
			dismissProgress();
			// The pin is marked consumed only when mPinIndex is set, and then every consumed flag
			// is sent for backup.
			if (mPinIndex != null) {
				mData.setPinConsumed(ModelChangeMenuActivity.this, mPinIndex);
				// The success dialog opens without waiting for this backup, whose result only
				// feeds mBackupPin.
				DataAccessManager.backupStamp(null, mData.getAllPinConsumed(), null, mBackupPin);
				StringBuilder sb = new StringBuilder();
				// mPinDistributed is read in pairs of name and count, so the pair "A", 3 produces
				// the line 「A」 3個.
				for (int i = 0; i < mPinDistributed.size(); i += 2) {
					sb.append("「").append(mPinDistributed.get(i)).append("」 ");
					sb.append(mPinDistributed.get(i + 1)).append("個\n");
				}
				showSerialCodeDialog(SerialCodeDialog.Type.SUCCESS, sb.toString());
			} else {
				showSerialCodeDialog(SerialCodeDialog.Type.ERROR_OBTAIN_ITEM);
			}
		}
	};

	/*
	スタンプのバックアップ成功時に、バックアップ状態をキャッシュへ書き込む。
	*/
	private final DataAccessManager.ItemResultListener mBackupPin =
	new DataAccessManager.ItemResultListener() {
		@Override
		public void onAccess(int resultCode) {
			// On a failed backup nothing is cached and no dialog is shown.
			if (DataAccessManager.isSuccess(resultCode)) {
				/*バックアップの実装*/
				DataManager data = MyApplication.getDataManager();
				int mPinConsumed = data.getAllPinConsumed();
				int mSettingFlag = data.getSomeFlagBitField();
				new CacheReactor<BackupProgressCache>(MyApplication.getContext()) {}.write(
						new BackupProgressCache(mPinConsumed, mSettingFlag));
			}
		}
	};

	/**
  	* バックキーが押された際に呼ばれる。
	* 
  	* 機種変制限中は何もせず抜ける
  	*/
	@Override
	public void onBackPressed() {
		// While restricted, the back key is swallowed and the activity stays open.
		if(!(mData.settingFlagInfo().getFlag("model_change_mode_flag"))) {
			super.onBackPressed();
		}
	}

	/**
  	* メインのViewに各種処理を割り当てる
  	*/
	@Override
	public void onClick(View v){
		// Clicks that arrive while a request is running are dropped rather than queued.
		if (!isInProgress) { /* プログレス中以外のみ受付 */
			switch (v.getId()) {
			case R.id.btn_model_change_more: /** 機種変のご説明処理 **/
				openModelChangeHelpPage();
				break;
			case R.id.btn_code_issuing: /** 継承コード発行処理 **/
				showCodeIssuingDialog(CodeIssuingDialog.Type.CONFIRM);
				break;
			case R.id.btn_code_copy: /** 継承コードコピー処理 **/
				// Copies the displayed code, and does nothing when the field is empty.
				if (codeIssuingTxt.getText() != null) {
					String code = codeIssuingTxt.getText().toString();
					if (!code.isEmpty()) {
						Common.copyToClipboard(this, Common.ClipBoardLabel.INHERITED_CODE, code);
					}
				}
				break;
			case R.id.btn_model_change: /** 機種変コード処理 **/
				// The current field text is passed so the input dialog opens with the last entered
				// code.
				String mcCode = changeModelCodeTxt.getText().toString();
				showModelChangeDialog(ModelChangeDialog.Type.INPUT, mcCode);
				break;
			case R.id.text_input_model_change_code: /** 機種変コード処理 **/
				break;
			case R.id.btn_use_serial_code: /** シリアルコード利用処理 **/
				String sCode = serialCodeTxt.getText().toString();
				showSerialCodeDialog(SerialCodeDialog.Type.INPUT, sCode);
				break;
			case R.id.text_serial_code_view: /** シリアルコード処理 **/
				break;
			case R.id.btn_debug_mode_release: /** デバッグモード処理 **/
				break;
			default:
				// Ids not handled here, such as the base class buttons, are passed on to the
				// superclass.
				super.onClick(v);
				break;
			}
		}
	}

	/**
 	* HelpのWebを開く
 	* 
 	* ユーザーの環境を調べて言語に応じたリンクを開く 
  	*/
	public void openModelChangeHelpPage(){
		String url;
		// Locale id 1 selects the English help page, while 0 and any other id select the default
		// page.
		switch (Common.getUILocaleID(getApplicationContext())) {
		case 0:
			url = "http://vendor.example/app/change/";
			break;
		case 1:
			url = "http://vendor.example/app-en/change/";
			break;
		default:
			url = "http://vendor.example/app/change/";
			break;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

}
