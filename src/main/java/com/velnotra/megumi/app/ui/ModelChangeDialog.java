/*
 * Shows one of several fixed model-change dialogs, picking the kind from the fragment tag given at
 * show time, which must be the exact name of a Type constant. Button presses go to a
 * ModelChangeDialogListener: the one passed to newInstance or, after reattachment, the host
 * activity if it implements the interface. The optional code argument prefills the input field or
 * is appended to the migration error messages. Every dismissal, of any type, tells a
 * ModelChangeMenuActivity host to end its progress display.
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

import com.velnotra.megumi.R;

/**
 * モデルチェンジ用ダイアログクラス
 */
public class ModelChangeDialog extends DialogFragmentBase {
    public enum Type {
        INPUT,
        CONFIRM,
        SUCCESS,
        SUCCESS_MAIN_ACTIVITY,
        ERROR_INPUT,
        ERROR_CODE_USED_ALREADY,
        ERROR_CODE_OUT_OF_DATE,
        ERROR_CODE_IS_NOT_NEWEST,
        ERROR_ACCOUNT_MISMATCH,
        ERROR_MIGRATION_RETRY,              // 途中でエラー・キャンセルされたデータのリトライ
        ERROR_MIGRATION_CANNOT_CONTINUE     // 続行できない場合
    }

    /**
     * Creates a non-cancelable dialog with an empty argument bundle, so later getArguments calls
     * find a bundle. The listener is kept only in a field and is not restored when the fragment is
     * recreated.
     */
    public static ModelChangeDialog newInstance(ModelChangeDialogListener modelChangeListener) {
        ModelChangeDialog dialog = new ModelChangeDialog();
        dialog.setCancelable(false);
        dialog.listener = modelChangeListener;
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    private static final String ARG_KEY_CODE = "arg_key_code";
    /**
     * Builds on the other factory and adds the code to its arguments; depending on the type, the
     * same key serves as input text or as a message suffix.
     */
    public static ModelChangeDialog newInstance(String code, ModelChangeDialogListener modelChangeListener) {
        ModelChangeDialog dialog = newInstance(modelChangeListener);

        Bundle args = dialog.getArguments();
        args.putString(ARG_KEY_CODE, code);
        dialog.setArguments(args);
        return dialog;
    }

    private ModelChangeDialogListener listener = null;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 再生成（画面回転など）で付け直されたときは、リスナを実装するアクティビティをリスナにする
        if (activity instanceof ModelChangeDialogListener) {
            listener = (ModelChangeDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the detached fragment from holding on to the activity.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // valueOf throws for a null tag or one that is not a constant name, so show must be given
        // the Type name as its tag.
        Type type = Type.valueOf(getTag());
        MyAlertDialog alertDialog = new MyAlertDialog(getActivity());
        switch (type)
        {
            case INPUT:
                final EditText editText = new EditText(getActivity());
                // １６文字制限
                InputFilter[] filter = {new InputFilter.LengthFilter(16)};
                // The length filter caps typed entry at 16 characters.
                editText.setFilters(filter);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                // With no code argument the field starts empty.
                String code = getArguments().getString(ARG_KEY_CODE, "");
                editText.setText(code);
                alertDialog.setTitle(R.string.modelchange_dialog_model_change_input)
                        .setView(editText)
                        .setPositiveButton(R.string.message_change, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The text goes to the listener as typed, with no trimming or
                                // check here.
                                SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
                                String str = sb.toString();
                                listener.inputtedModelChangeCode(str);
                            }
                        })
                        .setNegativeButton(R.string.message_cancel, null);
                break;

            case CONFIRM:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_confirm)
                        .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.modelChangeExecution();
                            }
                        })
                        .setNegativeButton(R.string.message_negative, null);
                setCancelable(false);
                break;

            case SUCCESS:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_success)
                        .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.modelChangeSuccess();
                            }
                        });
                setCancelable(false);
                break;

            // Differs from SUCCESS only in its message; both report modelChangeSuccess.
            case SUCCESS_MAIN_ACTIVITY:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_success_ma)
                        .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.modelChangeSuccess();
                            }
                        });
                setCancelable(false);
                break;

            // The error types only inform: OK has no listener, so pressing it makes no callback.
            case ERROR_INPUT:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_error)
                        .setPositiveButton(R.string.message_positive, null);
                break;

            case ERROR_CODE_USED_ALREADY:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_error_used)
                        .setPositiveButton(R.string.message_positive, null);
                break;

            case ERROR_CODE_OUT_OF_DATE:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_error_expire)
                        .setPositiveButton(R.string.message_positive, null);
                break;

            case ERROR_CODE_IS_NOT_NEWEST:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_error_latest)
                        .setPositiveButton(R.string.message_positive, null);
                break;

            case ERROR_ACCOUNT_MISMATCH:
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(R.string.modelchange_dialog_model_change_error_google)
                        .setPositiveButton(R.string.message_positive, null);
                break;

            case ERROR_MIGRATION_RETRY:
                // One listener serves both buttons and tells them apart by which: positive asks
                // for a retry, negative for cancelling.
                DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // OK
                                listener.modelChangeRetry();
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                // Cancel
                                listener.modelChangeCancel();
                                break;
                        }
                    }
                };

                String msg = getString(R.string.modelchange_dialog_model_change_retry);
                // The code argument is appended as a suffix; with none, the base message shows
                // alone.
                String append = getArguments().getString(ARG_KEY_CODE, "");
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(msg + append)
                        .setPositiveButton(R.string.restore_timeout_retry, c)
                        .setNegativeButton(R.string.message_cancel, c);
                break;

            // No buttons are set here, and newInstance made the dialog non-cancelable, so it stays
            // until dismissed from code.
            case ERROR_MIGRATION_CANNOT_CONTINUE:
                String cannotContinueMsg = getString(R.string.modelchange_dialog_model_change_unavailable_retry);
                String cannotContinueAppend = getArguments().getString(ARG_KEY_CODE, "");
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                        .setMessage(cannotContinueMsg + cannotContinueAppend);

                break;
        }
        return alertDialog.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every type, including dismissals after a button press, so the menu activity's
        // progress ends whatever the outcome.
        Activity activity = getActivity();
        if (activity instanceof ModelChangeMenuActivity) {
            ((ModelChangeMenuActivity) activity).endProgress();
        }
    }
}
