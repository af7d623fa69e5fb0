/*
 * Builds a MyAlertDialog from settings collected through chained setters. Strings, resource IDs,
 * the icon and a layout ID go into the argument bundle, so they survive re-creation of the
 * fragment. The View and the listeners are plain fields and are lost when the fragment is
 * re-created. Create instances with newInstance, because every setter writes into the bundle it
 * creates. In onCreateDialog a non-empty string wins over its resource ID, a layout ID wins over a
 * View, and -1 or an empty string means that part is left out.
 */
package com.velnotra.megumi.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

public class AlertDialogFragment extends DialogFragmentBase {

	/**
	 * Used only when no layout ID was stored.
	 */
	private View mView = null;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * インスタンス作成
	 * @return 自身のインスタンス
	 */
	public static AlertDialogFragment newInstance() {
		// An empty bundle is attached here so the setters can call getArguments; on an instance
		// made with the plain constructor, getArguments returns null and the setters throw
		// NullPointerException.
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * タイトル設定
	 * @param titleId 文字列のリソースID
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setTitle(@StringRes int titleId) {
		Bundle args = getArguments();
		// A later call overwrites this key, but a non-empty string title set through the other
		// overload still takes precedence in onCreateDialog.
		args.putInt(Key.TITLE_ID.getKey(), titleId);
		setArguments(args);
		return this;
	}

	/**
	 * タイトル設定
	 * @param title タイトル文字列
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setTitle(String title) {
		Bundle args = getArguments();
		args.putString(Key.TITLE.getKey(), title);
		setArguments(args);
		return this;
	}

	/**
	 * メッセージ設定
	 * @param messageId 文字列のリソースID
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setMessage(@StringRes int messageId) {
		Bundle args = getArguments();
		args.putInt(Key.MESSAGE_ID.getKey(), messageId);
		setArguments(args);
		return this;
	}

	/**
	 * メッセージ設定
	 * @param message メッセージ文字列
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setMessage(String message) {
		Bundle args = getArguments();
		args.putString(Key.MESSAGE.getKey(), message);
		setArguments(args);
		return this;
	}

	/**
	 * アイコン設定
	 * @param icon アイコン種類
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setIcon(Icon icon) {
		// Icon.NONE maps to -1, which onCreateDialog treats as no icon.
		return setIcon(icon.getId());
	}

	/**
	 * アイコン設定
	 * @param iconId 描画リソースID
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setIcon(@DrawableRes int iconId) {
		Bundle args = getArguments();
		args.putInt(Key.ICON.getKey(), iconId);
		setArguments(args);
		return this;
	}

	/**
	 * View設定
	 * @param layoutResId レイアウトリソースID
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setView(@LayoutRes int layoutResId) {
		Bundle args = getArguments();
		args.putInt(Key.VIEW.getKey(), layoutResId);
		setArguments(args);
		return this;
	}


	/**
	 * View設定(注意)現状Dialogの再生成などで消える可能性あり
	 * @param view View
	 * @return 自身のインスタンス
	 */
	public AlertDialogFragment setView(View view) {
		mView = view;
		return this;
	}

	/**
	 * ボタン(左)設定
	 * @param messageId 文字列のリソースID
	 * @param listener クリック時のリスナ
	 * @return  自身のインスタンス
	 */
	public AlertDialogFragment setPositiveButton(@StringRes int messageId,@Nullable DialogInterface.OnClickListener listener) {
		Bundle args = getArguments();
		args.putInt(Key.POSITIVE_ID.getKey(), messageId);
		setArguments(args);
		// Both positive overloads share this field, so the last call decides the click handler.
		positiveListener = listener;
		return this;
	}

	/**
	 * ボタン(左)設定
	 * @param message 文字列
	 * @param listener クリック時のリスナ
	 * @return  自身のインスタンス
	 */
	public AlertDialogFragment setPositiveButton(String message,@Nullable DialogInterface.OnClickListener listener) {
		Bundle args = getArguments();
		args.putString(Key.POSITIVE.getKey(), message);
		setArguments(args);
		positiveListener = listener;
		return this;
	}

	/**
	 * ボタン(中)設定
	 * @param messageId 文字列のリソースID
	 * @param listener クリック時のリスナ
	 * @return  自身のインスタンス
	 */
	public AlertDialogFragment setNegativeButton(@StringRes int messageId,@Nullable DialogInterface.OnClickListener listener) {
		Bundle args = getArguments();
		args.putInt(Key.NEGATIVE_ID.getKey(), messageId);
		setArguments(args);
		negativeListener = listener;
		return this;
	}

	/**
	 * ボタン(中)設定
	 * @param message 文字列
	 * @param listener クリック時のリスナ
	 * @return  自身のインスタンス
	 */
	public AlertDialogFragment setNegativeButton(String message,@Nullable DialogInterface.OnClickListener listener) {
		Bundle args = getArguments();
		args.putString(Key.NEGATIVE.getKey(), message);
		setArguments(args);
		negativeListener = listener;
		return this;
	}

	/**
	 * キャンセル時の設定
	 * @param listener リスナ
	 * @return  自身のインスタンス
	 */
	public AlertDialogFragment setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
		return this;
	}

	/**
	 * キャンセル,退避時の設定
	 * @param listener リスナ
	 * @return  自身のインスタンス
	 */
	public AlertDialogFragment setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
		return this;
	}

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		String tag = getTag();
		MyAlertDialog alertDialog = new MyAlertDialog(getActivity());
		Bundle args = getArguments();
		// アイコン設定
		int icon = args.getInt(Key.ICON.getKey(),-1);
		// -1 is the absent marker; setting an icon also creates the builder's custom title view.
		if (icon != -1) {
			alertDialog.setIcon(icon);
		}
		// タイトル設定
		String title = args.getString(Key.TITLE.getKey(), "");
		int title_id = args.getInt(Key.TITLE_ID.getKey(), -1);
		// Example: with setTitle("A") and setTitle(R.string.x) both called, "A" is shown; with
		// only the resource ID set, getString(x) is shown.
		if (!title.isEmpty()) {
			alertDialog.setTitle(title);
		}else if(title_id != -1){
			alertDialog.setTitle(getString(title_id));
		}
		// メッセージ設定
		String message = args.getString(Key.MESSAGE.getKey(), "");
		int message_id = args.getInt(Key.MESSAGE_ID.getKey(), -1);
		if (!message.isEmpty()) {
			alertDialog.setMessage(message);
		}else if(message_id != -1){
			alertDialog.setMessage(getString(message_id));
		}
		// ボタン(左)設定
		String posiMes = args.getString(Key.POSITIVE.getKey(), "");
		int posiMes_id = args.getInt(Key.POSITIVE_ID.getKey(), -1);
		if (!posiMes.isEmpty()) {
			alertDialog.setPositiveButton(posiMes,positiveListener);
		}else if(posiMes_id != -1){
			alertDialog.setPositiveButton(getString(posiMes_id),positiveListener);
		}
		// ボタン(中)設定
		String negaMes = args.getString(Key.NEGATIVE.getKey(), "");
		int negaMes_id = args.getInt(Key.NEGATIVE_ID.getKey(), -1);
		if (!negaMes.isEmpty()) {
			alertDialog.setNegativeButton(negaMes, negativeListener);
		}else if(negaMes_id != -1){
			alertDialog.setNegativeButton(getString(negaMes_id), negativeListener);
		}
		// View設定
		int viewId =  args.getInt(Key.VIEW.getKey(),-1);
		// A layout ID takes priority, so mView is ignored when both were set.
		if (viewId != -1){
			alertDialog.setView(viewId);
		} else if (mView != null) {
			alertDialog.setView(mView);
		}

		// リスナクリア
		positiveListener = null;
		// The listeners are cleared once they are handed to the builder, so a second
		// onCreateDialog on the same instance builds buttons without click handlers.
		negativeListener = null;
		return alertDialog.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The caller's listener runs before the base DialogFragment handling.
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The caller's listener runs before the base DialogFragment handling, which also fires
		// after a cancel.
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
		super.onDismiss(dialog);
	}
}
