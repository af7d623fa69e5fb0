/*
 * Shows an alert with a single OK button that cannot be cancelled. It reports the closing from
 * onDismiss rather than from the button, so the listener hears about it however the dialog closes.
 * The listener is dropped after the call, so it fires at most once.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnotra.megumi.R;

/**
 * フリー版限定ボーナスの案内ダイアログ(チュートリアル終了時)
 * <p>
 * The listener hears onFinish once the dialog has closed.
 */
public class FreeEditionBonusDialog extends DialogFragmentBase {

    public interface OnDialogFinishedListener {
        void onFinish();
    }

    private OnDialogFinishedListener mListener;

    public static FreeEditionBonusDialog newInstance(Activity activity) {
        return new FreeEditionBonusDialog();
    }

    public FreeEditionBonusDialog setListener(OnDialogFinishedListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyAlertDialog builder = new MyAlertDialog(getActivity());
        builder.setIcon(Icon.Sakura);
        builder.setTitle(R.string.free_edition_bonus_title);
        builder.setMessage(R.string.free_edition_bonus_message);
        // With no listener, the button only dismisses the dialog, and onDismiss does the
        // reporting.
        builder.setPositiveButton(R.string.message_ok, null);
        // The back key and taps outside cannot close it, so OK is the only way out.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onFinish();
            mListener = null;
        }
    }
}
