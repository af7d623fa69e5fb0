/*
 * A dialog fragment whose content is chosen by the tag it is shown with: a serial-code entry box,
 * or one of several result or error messages. The single string argument stored under ARG_KEY_CODE
 * means something different in each case: the previously typed code for INPUT, the text inserted
 * into the success message for SUCCESS, and a numeric string passed to ClientManager for
 * ERROR_CONSUME. The entered code goes back to the hosting activity through
 * SerialCodeDialogListener. Dismissing any variant ends the progress display of a
 * ModelChangeMenuActivity host.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.zenvito.lagclient.net.ClientManager;
import com.velnotra.megumi.R;

public class SerialCodeDialog extends DialogFragmentBase {

	public static enum Type {
		INPUT, // コードを入力
		SUCCESS, // コード使用成功
		ERROR_INPUT,
		ERROR_CONSUME, // コード使用失敗
		ERROR_OBTAIN_ITEM,
		ERROR_USED_ALREADY // 使用済み
	}

	private static final String ARG_KEY_CODE = "arg_key_code";

	// Listener
	private SerialCodeDialogListener listener = null;

	/**
	 * Builds the plain instance first so the listener and the arguments Bundle already exist, then
	 * adds the code string to that same Bundle.
	 */
	public static SerialCodeDialog newInstance(Activity activity, String code) {
		SerialCodeDialog dialog = newInstance(activity);
		Bundle arg = dialog.getArguments();
		arg.putString(ARG_KEY_CODE, code);
		dialog.setArguments(arg);
		return dialog;
	}

	public static SerialCodeDialog newInstance(Activity activity) {
		SerialCodeDialog dialog = new SerialCodeDialog();

		// A host that does not implement the listener is allowed; the dialog still shows, but the
		// INPUT button then reports nothing.
		if (activity instanceof SerialCodeDialogListener) {
			dialog.listener = (SerialCodeDialogListener) activity;
		}

		Bundle arg = new Bundle();
		dialog.setArguments(arg);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 再生成（画面回転など）で付け直されたときも、新しいアクティビティをリスナにする
		if (activity instanceof SerialCodeDialogListener) {
			listener = (SerialCodeDialogListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared so a click arriving after the fragment leaves its activity does not call back
		// into that old activity; onAttach sets it again.
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment must be shown with a tag that is exactly one of the Type constant names;
		// any other tag makes valueOf throw before a dialog is built.
		Type tag = Type.valueOf(this.getTag());

		MyAlertDialog alertDialog = new MyAlertDialog(getActivity());
		switch (tag) {
		case INPUT:
			final EditText editText = new EditText(getActivity());
			InputFilter[] filter = new InputFilter[1];
			// Typing or pasting stops at 16 characters.
			filter[0] = new InputFilter.LengthFilter(16);
			editText.setFilters(filter);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);

			// 前回の入力内容のセット
			String code = getArguments().getString(ARG_KEY_CODE, "");
			editText.setText(code);

			alertDialog
					.setTitle(
							getString(R.string.modelchange_dialog_serial_code_input))
					.setView(editText)
					.setPositiveButton(getString(R.string.message_use),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SpannableStringBuilder spnTxt = (SpannableStringBuilder) editText.getText();
									String str = spnTxt.toString();

									// The text is handed over as typed, with no trimming or
									// validation; checking it is left to the listener.
									if (listener != null) {
										listener.inputtedSerialCode(str);
									}
								}
							})
					.setNegativeButton(getString(R.string.message_cancel), null);
			break;

		case SUCCESS:
			String items = getArguments().getString(ARG_KEY_CODE, "");
			String msg = getString(
					R.string.modelchange_dialog_serial_code_success, items);

			alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
					.setMessage(msg)
					.setPositiveButton(R.string.message_positive, null);
			break;
		case ERROR_INPUT:
			alertDialog
					.setIcon(R.drawable.dialog_icon_exctramation)
					.setMessage(
							getString(R.string.modelchange_dialog_serial_code_error))
					.setPositiveButton(R.string.message_positive, null);
			break;
		case ERROR_CONSUME:
			// Stays 0 when the argument is empty or not a number, e.g. "12" gives 12, while "" and
			// "abc" both give 0, the latter after printing the parse error.
			int checkTypeCode = 0;
			String checkType = getArguments().getString(ARG_KEY_CODE, "");
			if (!checkType.isEmpty()) {
				try {
					checkTypeCode = Integer.parseInt(checkType);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			alertDialog
					.setIcon(R.drawable.dialog_icon_exctramation)
					.setMessage(
							ClientManager.getLastResultMessageOfPin(
									0,
									checkTypeCode))
					.setPositiveButton(R.string.message_positive, null);
			break;

		case ERROR_OBTAIN_ITEM:
			alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
			.setMessage("アプリケーションエラー")
			.setPositiveButton(R.string.message_positive, null);
			break;

		case ERROR_USED_ALREADY:
			alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
					.setMessage(
							R.string.modelchange_dialog_serial_code_error_already)
					.setPositiveButton(R.string.message_positive, null);
			break;

		default:
			break;
		}
		return alertDialog.create();
	}

	@Override
    public void onDismiss(DialogInterface dialog) {
        // Only a ModelChangeMenuActivity host has its progress ended; a dialog dismissed after its
        // screen was destroyed (for example on a rotation) has no host.
        super.onDismiss(dialog);
        if (getActivity() instanceof ModelChangeMenuActivity) {
            ((ModelChangeMenuActivity)getActivity()).endProgress();
        }
    }
}
