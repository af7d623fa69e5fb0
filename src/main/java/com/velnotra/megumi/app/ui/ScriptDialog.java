/*
 * Wraps a DialogFragment so script code can show a choice and then poll for the answer. The outer
 * object owns the status, the showing flag and a main-thread handler for the time limit. The inner
 * fragment gets its texts and a back reference through fields, and calls select, which records the
 * choice and closes through delete. Every way out (a choice, the timeout, or any other dismissal)
 * clears mIsDialog and removes the pending timeout, so the timeout fires at most once and never
 * after the dialog has closed.
 */
package com.velnotra.megumi.app.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * シナリオの選択肢ダイアログ
 * <p>
 * The constructor shows the dialog at once under the given fragment tag. A choice sets the
 * status to A, B or C and closes it; with a time limit, the dialog closes by itself after
 * ignoreTime ms with the status IGNORE. The script loop polls isDialog() and getDialogStatus().
 */
public class ScriptDialog {

    /** 選択結果 */
    public enum eSDIALOG_STATUS {
        /**
         * The starting value. It stays in place when the dialog closes without a choice.
         */
        SDIALOG_NON,
        SDIALOG_A,
        SDIALOG_B,
        SDIALOG_C,
        /**
         * Set only by the time limit running out, or by setDialogStatusIgnore.
         */
        SDIALOG_IGNORE
    }

    private final FragmentManager mFragmentManager;
    private final ScriptDialogFragment mFragment;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where the fragment can be
     * dismissed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private eSDIALOG_STATUS mStatus = eSDIALOG_STATUS.SDIALOG_NON;
    /**
     * true from the constructor until delete or the fragment's onDismiss clears it. Scripts poll
     * this to know when to read the status.
     */
    private boolean mIsDialog = false;

    /**
     * One Runnable instance kept in a field, so delete and onDismiss can remove exactly this
     * pending callback.
     */
    private final Runnable mIgnoreTimeout = new Runnable() {
        @Override
        public void run() {
            // 時間切れ：選択肢無視
            setDialogStatusIgnore();
            delete();
        }
    };

    /** 2択 */
    public ScriptDialog(String tag, String selectA, String selectB, FragmentManager fm) {
        // -1 means no time limit, because only an ignoreTime of 0 or more schedules the timeout.
        this(tag, null, null, null, new String[]{selectA, selectB}, -1, fm);
    }

    /** 2択(時間制限あり) */
    public ScriptDialog(String tag, String selectA, String selectB, long ignoreTime, FragmentManager fm) {
        this(tag, null, null, null, new String[]{selectA, selectB}, ignoreTime, fm);
    }

    /** 3択 */
    public ScriptDialog(String tag, String selectA, String selectB, String selectC, FragmentManager fm) {
        this(tag, null, null, null, new String[]{selectA, selectB, selectC}, -1, fm);
    }

    /** 3択(時間制限あり) */
    public ScriptDialog(String tag, String selectA, String selectB, String selectC, long ignoreTime, FragmentManager fm) {
        this(tag, null, null, null, new String[]{selectA, selectB, selectC}, ignoreTime, fm);
    }

    /** イベントダイアログ(アイコン・タイトル・メッセージ付き 2択) */
    public ScriptDialog(String tag, String icon, String title, String message, String selectA, String selectB, FragmentManager fm) {
        this(tag, icon, title, message, new String[]{selectA, selectB}, -1, fm);
    }

    /** イベントダイアログ(時間制限あり) */
    public ScriptDialog(String tag, String icon, String title, String message, String selectA, String selectB, long ignoreTime, FragmentManager fm) {
        this(tag, icon, title, message, new String[]{selectA, selectB}, ignoreTime, fm);
    }

    private ScriptDialog(String tag, String icon, String title, String message, String[] selects, long ignoreTime, FragmentManager fm) {
        mFragmentManager = fm;
        mFragment = new ScriptDialogFragment();
        // The fields are filled before show, so they are set by the time onCreateDialog reads
        // them.
        mFragment.owner = this;
        mFragment.icon = icon;
        mFragment.title = title;
        mFragment.message = message;
        mFragment.selects = selects;
        // Set before show, so a poll made right after construction already sees the dialog as
        // showing.
        mIsDialog = true;
        mFragment.show(fm, tag);
        // 0 still schedules the timeout, which then runs on the next pass of the main loop.
        if (ignoreTime >= 0) {
            mHandler.postDelayed(mIgnoreTimeout, ignoreTime);
        }
    }

    /** 表示中か */
    public boolean isDialog() {
        return mIsDialog;
    }

    public eSDIALOG_STATUS getDialogStatus() {
        return mStatus;
    }

    public void setDialogStatusIgnore() {
        mStatus = eSDIALOG_STATUS.SDIALOG_IGNORE;
    }

    /** ダイアログを閉じる(何度呼んでもよい) */
    public void delete() {
        // Removed first, even when the dialog is already closed, so a pending timeout can never
        // overwrite a status chosen later.
        mHandler.removeCallbacks(mIgnoreTimeout);
        if (!mIsDialog) {
            return;
        }
        mIsDialog = false;
        // show only commits a transaction, so the fragment may not be added yet. In that case a
        // remove transaction cancels it instead of dismissing it.
        if (mFragment.isAdded()) {
            // The state-loss variant lets the dialog close even after the activity has saved its
            // state.
            mFragment.dismissAllowingStateLoss();
        } else {
            // まだ追加待ちなら取り消す
            mFragmentManager.beginTransaction().remove(mFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The status is set before delete, so a poll that sees isDialog go false already sees the
     * choice.
     */
    private void select(eSDIALOG_STATUS status) {
        mStatus = status;
        delete();
    }

    /**
     * The dialog itself. The owner lives only in a field, as in MainViewDialog.
     */
    public static class ScriptDialogFragment extends DialogFragmentBase {
        /**
         * The back reference set by the ScriptDialog constructor. It is null for a fragment built
         * any other way, which onDismiss checks for.
         */
        private ScriptDialog owner;
        private String icon;
        private String title;
        private String message;
        private String[] selects;

        /**
         * Maps a list position to a status: item 0 is A, 1 is B and 2 is C.
         */
        private static final eSDIALOG_STATUS[] CHOICES = {
                eSDIALOG_STATUS.SDIALOG_A, eSDIALOG_STATUS.SDIALOG_B, eSDIALOG_STATUS.SDIALOG_C};

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MyAlertDialog builder = new MyAlertDialog(getActivity());
            // A null title gives a plain list of two or three choices. Any title gives the
            // two-button event dialog, so a third choice appears only in the list form.
            if (title == null) {
                // 選択肢を上から A, B, C の順に並べる
                builder.setItems(selects, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With three choices, tapping the middle item gives which = 1 and the
                        // status SDIALOG_B.
                        owner.select(CHOICES[which]);
                    }
                });
            } else {
                Icon iconType = Icon.NONE;
                // Matches the icon string to an Icon name, ignoring case. If nothing matches, or
                // the string is null, the value stays NONE and no icon is set.
                for (Icon i : Icon.values()) {
                    if (i.name().equalsIgnoreCase(icon)) {
                        iconType = i;
                    }
                }
                if (iconType != Icon.NONE) {
                    builder.setIcon(iconType);
                }
                builder.setTitle(title);
                builder.setMessage(message);
                // The positive button is always choice A and the negative button choice B.
                builder.setPositiveButton(selects[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        owner.select(eSDIALOG_STATUS.SDIALOG_A);
                    }
                });
                builder.setNegativeButton(selects[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        owner.select(eSDIALOG_STATUS.SDIALOG_B);
                    }
                });
            }
            Dialog dialog = builder.create();
            // Touches outside do not close the dialog, so it closes only through a button, the
            // back key, the timeout or delete.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // 戻るキー等で閉じた場合は選択なし(SDIALOG_NON)のまま
            if (owner != null) {
                // The flag and the timeout are cleared here as well, so closing by any route ends
                // the poll and stops a later IGNORE.
                owner.mIsDialog = false;
                owner.mHandler.removeCallbacks(owner.mIgnoreTimeout);
            }
        }
    }
}
