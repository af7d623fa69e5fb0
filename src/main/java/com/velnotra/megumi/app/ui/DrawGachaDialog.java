/*
 * Shows the monthly event's free gacha notice as a dialog fragment built from a custom layout,
 * filling its title and body from the arguments set by newInstance. While it is shown, background
 * music starts on each onResume and is stopped only in onDismiss, which also ends the free gacha
 * progress through MonthlyEvent; onPause leaves the music running. Both layout buttons dismiss the
 * dialog, so that cleanup runs whichever one is pressed, and one of them also asks the main
 * activity to open the event menu.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnotra.common.Common;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

/**
 * 月間イベントのフリーガチャダイアログ.
 */
public class DrawGachaDialog extends DialogFragmentBase {

    /**
     * Shared by both buttons wired in onCreateDialog; clicks from any other view id fall through
     * the switch and do nothing.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.d_btn_go_game_create:
                    dismiss();
                    // The event menu is opened only when the host is the main activity; with any
                    // other host this button just dismisses like the OK button.
                    final Activity activity = getActivity();
                    if (activity instanceof VelnotraMegumiMainActivity) {
                        ((VelnotraMegumiMainActivity) getActivity()).openEventMenu();
                    }
                    break;

                case R.id.d_btn_ok:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * ダイアログインスタンス.
     *
     * @return ダイアログ
     */
    public static DrawGachaDialog newInstance() {
        // An empty bundle still makes getArguments non-null, so onCreateDialog takes the branch
        // that sets the custom view and shows an empty title and body.
        final Bundle args = new Bundle();
        final DrawGachaDialog fragment = new DrawGachaDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ダイアログインスタンス.
     * @param title   タイトル文字列
     * @param message 本文

     * @return ダイアログ
     */
    public static DrawGachaDialog newInstance(final String title, final String message) {
        final Bundle args = new Bundle();
        args.putString(Key.TITLE.getKey(), title);
        args.putString(Key.MESSAGE.getKey(), message);
        final DrawGachaDialog fragment = new DrawGachaDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 表示.
     * <br><br>
     * @param manager フラグメントマネージャー
     * @param tag     フラグメントタグ
     */
    @Override
    public void show(final FragmentManager manager, final String tag) {
        // Committing with state loss lets the dialog be shown even after the host has saved its
        // state, where a plain commit would throw; the added fragment may then be dropped if the
        // activity is recreated.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 生命呼応.
     */
    @Override
    public void onResume() {
        super.onResume();
        // BGM再生
        MyApplication.getCommon().m_SPBgm.soundPlay(getActivity().getApplicationContext(), "bgm/keyboard_typing.ogg", 1.0f, null, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * ダイアログ生成.<br>
     * <br>
     * @return ダイアログ
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // カスタマイズされたレイアウト定義を取得
        final View view = getActivity().getLayoutInflater().inflate(R.layout.word_window_short_main, null, false);
        view.findViewById(R.id.d_btn_go_game_create).setOnClickListener(dialogClickListener);
        view.findViewById(R.id.d_btn_ok).setOnClickListener(dialogClickListener);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()
                                                                        , R.style.CustomDialog_CustomSelectDialog);
        final Bundle args = getArguments();

        AlertDialog dialog;
        // Without arguments the builder gets no custom view, so neither the texts nor the two
        // button listeners set above reach the screen.
        if (args == null) {
            dialog = alertDialog.create();

        } else {
            // ダイアログテキストの表示
            final TextView title = (TextView) view.findViewById(R.id.d_text_event_chapter_theme);
            // A missing key falls back to an empty string, so the text view is never given null.
            title.setText(args.getString(Key.TITLE.getKey(), ""));
            final TextView message = (TextView) view.findViewById(R.id.d_text_event_word_list);
            message.setText(args.getString(Key.MESSAGE.getKey(), ""));
            alertDialog.setView(view);
            dialog = alertDialog.create();
        }
        return dialog;
    }

    /**
     * ダイアログクローズ.<br>
     * <br>
     * @param dialog ダイアログ
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host must be VelnotraMegumiMainActivity, or this cast throws.
        MonthlyEvent.endFreeGachaProgress((VelnotraMegumiMainActivity) getActivity());
        final Common cmn = MyApplication.getCommon();
        // BGM停止
        cmn.m_SPBgm.soundStop(false);
    }
}
