/*
 * Dialog shown when the gacha has already been used. It offers two buttons, one leading to the
 * gacha item menu and one to the event menu. The layout is inflated into an AlertDialog with a
 * custom style, and one shared click listener tells the buttons apart by view id.
 */
package com.velnotra.megumi.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.zenvito.lagclient.event.ItemType;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;

/**
 * ガチャ済みの場合に表示し、アイテムメニューかイベントメニューへ誘導するダイアログ
 */
public class GachaAlreadyDialog extends DialogFragment {

    public static GachaAlreadyDialog newInstance() {
        return new GachaAlreadyDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated without attaching it to a parent; the builder's setView places it
        // in the dialog.
        View createDialog = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.gacha_already_dialog, null, false);

        createDialog.findViewById(R.id.d_btn_go_item_menu).setOnClickListener(dialogClickListener);
        createDialog.findViewById(R.id.d_btn_go_game_create).setOnClickListener(dialogClickListener);

        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(getActivity(), R.style.CustomDialog_CustomSelectDialog);

        alertDialog.setView(createDialog);

        return alertDialog.create();
    }

    /**
     * Shared by both buttons; the switch on view id picks the destination, and any other id does
     * nothing.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.d_btn_go_item_menu:
                    // The dialog is dismissed first. It navigates only when hosted by
                    // VelnotraMegumiMainActivity; under any other host the button just closes it.
                    GachaAlreadyDialog.this.dismiss();

                    if(getActivity() instanceof VelnotraMegumiMainActivity) {
                        ((VelnotraMegumiMainActivity)getActivity()).openEventItemMenu(ItemType.GACHA);
                    }
                    break;
                case R.id.d_btn_go_game_create:
                    // Uses the same dismiss-then-check order as the item-menu branch, but opens
                    // the event menu.
                    GachaAlreadyDialog.this.dismiss();

                    if(getActivity() instanceof VelnotraMegumiMainActivity) {
                        ((VelnotraMegumiMainActivity)getActivity()).openEventMenu();
                    }
                    break;
            }
        }
    };
}
