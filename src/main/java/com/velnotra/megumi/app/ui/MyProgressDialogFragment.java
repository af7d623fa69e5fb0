/*
 * Puts tag, title and message in the fragment arguments so they survive fragment recreation, and
 * builds a spinner ProgressDialog from them in onCreateDialog. Because the dialog cannot be
 * cancelled, only the caller can close it.
 */
package com.velnotra.megumi.app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 閉じられない待機ダイアログ（スピナー）。
 * 引数 "tag" には呼び出し側が待っている処理の名前を入れておき、後で getArguments() から読む。
 */
public class MyProgressDialogFragment extends DialogFragment {

    public static MyProgressDialogFragment newInstance(String tag, String title, String message) {
        MyProgressDialogFragment d = new MyProgressDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tag", tag);
        arguments.putString("title", title);
        arguments.putString("message", message);
        d.setArguments(arguments);
        // Blocks the back key and outside taps, so the dialog stays until the caller dismisses it.
        d.setCancelable(false);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // 空の文字列は表示しない
        if (title != null && !title.isEmpty()) {
            progressDialog.setTitle(title);
        }
        if (message != null && !message.isEmpty()) {
            progressDialog.setMessage(message);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }
}
