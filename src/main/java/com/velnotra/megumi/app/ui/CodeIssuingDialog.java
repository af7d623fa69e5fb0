/*
 * Shows one of five dialogs for issuing a model change code, choosing which one from the fragment
 * tag, which must be the name of a Type constant. The host activity serves as the listener: it is
 * taken in newInstance and again in each onAttach, and dropped in onDetach. Button handlers check
 * for null before calling it. Confirm calls modelChangeCodeIssuing, success calls onSucceeded and
 * cannot be cancelled, and the error dialogs just close. Any dismissal ends the progress display
 * of a ModelChangeMenuActivity host.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenvito.lagclient.net.ClientManager;
import com.velnotra.megumi.R;

/**
 * モデル変更コード発行用のダイアログクラス
 */
public class CodeIssuingDialog extends DialogFragmentBase {

    /** インタフェース */
    private CodeIssuingDialogListener listener = null;

    /**
     * ダイアログ種類
     *
     */
    public enum Type {
        /** 確認 */
        CONFIRM,
        /** 成功 */
        SUCCESS,
        /** ネットワークエラー */
        ERROR_NETWORK,
        /** バックアップ失敗 */
        ERROR_BACKUP,
        /** 発行失敗 */
        ERROR_ISSUE,
    }

    /**
     * インスタンスの生成
     * @param a インタフェース実装型
     * @return インスタンス
     */
    public static CodeIssuingDialog newInstance(Activity a) {
        CodeIssuingDialog i = new CodeIssuingDialog();
        if (a instanceof CodeIssuingDialogListener) {
            // An activity that does not implement the listener is accepted; the dialog still shows
            // but its buttons call nothing.
            i.listener = (CodeIssuingDialogListener)a;
        }
        return i;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 再生成（画面回転など）で付け直されたときも、新しいアクティビティをリスナにする
        if (activity instanceof CodeIssuingDialogListener) {
            listener = (CodeIssuingDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onAttach sets it again when the dialog is attached to a recreated activity.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // valueOf throws IllegalArgumentException for a tag that is not a Type name and
        // NullPointerException for a missing tag, so the dialog must be shown with a tag from
        // Type.name().
        Type tag = Type.valueOf(getTag());
        MyAlertDialog alertDialog = new MyAlertDialog(getActivity());
        switch (tag) {
        case CONFIRM:
            //モデル変更コード発行の確認ダイアログ
            alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
            .setMessage(getString(R.string.modelchange_dialog_code_issuing_confirm))
            .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(listener != null){
                        listener.modelChangeCodeIssuing();
                    }
                }
            }).setNegativeButton(R.string.message_negative, null);
            break;
        case SUCCESS:
            //モデル変更コード発行成功時
            alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
            .setMessage(getString(R.string.modelchange_dialog_code_issuing_success))
            .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(listener != null){
                        listener.onSucceeded();
                    }
                }
            });
            // Back presses and outside touches cannot close the success dialog, which leaves the
            // positive button and its onSucceeded call as the way out.
            this.setCancelable(false);
            break;
        case ERROR_NETWORK:
            //ネットワークエラー時のダイアログ表示
            alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
            .setMessage(getString(R.string.network_error_dialog_message))
            .setPositiveButton(R.string.message_positive, null);
            break;
        case ERROR_BACKUP:
            //バックアップエラー
            alertDialog.setIcon(R.drawable.dialog_icon_exctramation).setMessage("バックアップが中断されました").setPositiveButton(R.string.message_positive, null);
            break;
        case ERROR_ISSUE:
            //モデル変更コード発行の返り値エラーの場合
            String msg = null;
            // Example: a last result code of 3001 shows the fixed text below; any other code shows
            // ClientManager's last result message.
            if (ClientManager.getLastResultCode() == 3001) {
                // 3001 モデル変更コード前回発行日から３０日経過前
                msg = "前回の機種変更から３０日経過後に、機種変更コードを発行してください";
            } else {
                msg = ClientManager.getLastResultMessage();
            }

            alertDialog.setIcon(R.drawable.dialog_icon_exctramation).setMessage(msg).setPositiveButton(R.string.message_positive, null);
            break;
        }
        return alertDialog.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a ModelChangeMenuActivity host has its progress ended; a dialog dismissed after its
        // screen was destroyed (for example on a rotation) has no host.
        super.onDismiss(dialog);
        // super.onDismiss runs first, and the instanceof test is also false when getActivity
        // returns null.
        if (getActivity() instanceof ModelChangeMenuActivity) {
            ((ModelChangeMenuActivity)getActivity()).endProgress();
        }
    }
}
