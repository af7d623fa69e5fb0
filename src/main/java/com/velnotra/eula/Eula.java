/*
 * Shows the license dialog and stores the user's button choice as one boolean in a
 * shared-preferences file, which checkEulaMulti reads back with false as the default. The dialog
 * listener and the static check both go through preferences, so they always use the same file name
 * and mode.
 */
package com.velnotra.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.velnotra.megumi.R;

/**
 * 使用許諾契約（EULA）のダイアログ。
 * 利用者がダイアログで答えたこと（同意する／同意しない）だけを記録する。記録はマルチプロセスモードの
 * SharedPreferences に置くので、アラーム受信（AlarmBootReceiver）など別のプロセスからも checkEulaMulti で読める。
 */
public class Eula {

    private static final String PREFERENCES_NAME = "eula";
    private static final String KEY_ACCEPTED = "eula_accepted";

    private final Context mContext;

    /**
     * Only the application context is kept, so the stored answer can be written after the activity
     * is gone.
     */
    public Eula(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    /**
     * EULA を表示する。ボタンで閉じたときだけ答えが記録される。
     */
    public void showEulaDialog(Activity activity) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, so accept stores true and decline stores
                // false; commit writes before returning, so a reader in another process sees the
                // answer at once.
                preferences(mContext).edit()
                        .putBoolean(KEY_ACCEPTED, which == DialogInterface.BUTTON_POSITIVE)
                        .commit();
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setPositiveButton(R.string.eula_accept, answer)
                .setNegativeButton(R.string.eula_decline, answer)
                .show();
    }

    /**
     * @return true: 利用者が EULA に同意している
     */
    public static boolean checkEulaMulti(Context context) {
        // Before any answer, and after a decline, this is false.
        return preferences(context).getBoolean(KEY_ACCEPTED, false);
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
    }
}
