/*
 * Non-cancelable dialog that shows an inheriting code inside an HTML-formatted message, with copy
 * and close buttons. The download button is hidden. The code travels in the fragment arguments
 * under Key.MESSAGE, so it is still there when the dialog is rebuilt. Button taps are forwarded to
 * the weakly held listener; when attached to the model-change screen, onAttach takes that screen's
 * listener.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnotra.megumi.R;

import java.lang.ref.WeakReference;

public class InheritingDialogFragment extends DialogFragmentBase {
    /**
     * Held weakly so the dialog does not keep the listener reachable. setListener must be called
     * before any button is tapped (onAttach calls it again on the model-change screen when the dialog
     * comes back on a recreated screen).
     */
    private WeakReference<onClickListener> mListener;

    /**
     * Callbacks for the dialog's actions. In this dialog, taps reach only onCopy and onClose.
     */
    interface onClickListener {
        void onCopy();
        void onProductDownload();
        void onClose();
        void onDebugClear();
    }

    /**
     * Stores the code in the arguments bundle rather than in a field, so onCreateDialog can read
     * it again after recreation.
     */
    public static InheritingDialogFragment newInstance(String code) {
        Bundle args = new Bundle();
        InheritingDialogFragment fragment = new InheritingDialogFragment();
        args.putString(Key.MESSAGE.getKey(), code);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public InheritingDialogFragment setListener(onClickListener listener) {
        mListener = new WeakReference<>(listener);
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 再生成（画面回転など）で付け直されたときは、機種変更画面のリスナを使う
        if (activity instanceof ModelChangeMenuActivity) {
            setListener(((ModelChangeMenuActivity) activity).inheritingDialogListener);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        View createDialog = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.dialog_inheriting, null);

        TextView textView_message = (TextView) createDialog.findViewById(R.id.message);

        // An empty string is used if the arguments carry no code.
        String code = args.getString(Key.MESSAGE.getKey(), "");
        // The code is substituted into the format string resource first, and the result is then
        // parsed as HTML, so markup in the resource is rendered.
        CharSequence text = Html.fromHtml(getString(R.string.model_change_dialog, code));
        textView_message.setText(text);


        Button copyButton = (Button) createDialog.findViewById(R.id.button1);
        copyButton.setText(R.string.free_only_btn_inheriting_code_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is only forwarded. This handler does not copy anything or dismiss the
                // dialog.
                mListener.get().onCopy();
            }
        });

        Button closeButton = (Button) createDialog.findViewById(R.id.button3);
        closeButton.setText(R.string.message_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing is not done in this handler; closing is left to the listener's
                // onClose.
                mListener.get().onClose();
            }
        });

        Button downloadButton = (Button) createDialog.findViewById(R.id.button2);
        // The third button from the shared layout is hidden, so only copy and close are shown.
        downloadButton.setVisibility(View.GONE);


        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(getActivity(), R.style.CustomDialog_CustomSelectDialog);

        alertDialog.setView(createDialog);

        // Back presses and outside taps do not close the dialog, so the buttons and their listener
        // are the only way out.
        setCancelable(false);
        return alertDialog.create();
    }
}
