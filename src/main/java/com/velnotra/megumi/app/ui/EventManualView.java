/*
 * Covers the whole screen with a dim, clickable frame, so a tap anywhere moves the pages forward
 * and no tap reaches the views underneath. The first page appears on the first attach. The final
 * tap stores the read flag through DataManager and saves it, then removes the view and calls the
 * listener. The flag is therefore already saved when onManualRead runs.
 */
package com.velnotra.megumi.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnotra.common.DataManager;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

/**
 * 月間イベントの説明(R.layout.view_event_manual のルート)
 * <p>
 * Shows the pages of R.array.event_manual_pages one by one over the whole screen; each page is
 * handed to onPage so it is spoken. A tap on the last page marks the manual as read
 * (flag_event_manual_read), removes this view and reports onManualRead.
 */
public class EventManualView extends FrameLayout implements View.OnClickListener {

    public interface OnManualReadListener {
        void onPage(String sentence);
        void onManualRead(boolean nextScenarioExists);
    }

    private final String[] mPages;
    private final TextView mText;
    /**
     * -1 until the first page is shown, so attaching again does not restart the manual.
     */
    private int mPage = -1;
    private OnManualReadListener mListener;
    private boolean mNextScenarioExists;

    public EventManualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = context.getResources().getStringArray(R.array.event_manual_pages);
        // Alpha 200 of 255 darkens whatever is behind the manual without hiding it completely.
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        // A clickable frame takes every tap, which blocks the screen underneath while the manual
        // is shown.
        setClickable(true);
        setOnClickListener(this);

        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        // Scaled by the screen width factor like the game panel: a factor of 1.5 gives 60 px text
        // and 90 px padding.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * MyApplication.getCommon().g_fRotationScreenScaleW);
        int pad = (int) (60 * MyApplication.getCommon().g_fRotationScreenScaleW);
        mText.setPadding(pad, pad, pad, pad);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * @param nextScenarioExists onManualRead にそのまま渡す値
     */
    public void setOnManualReadListener(OnManualReadListener listener, boolean nextScenarioExists) {
        mListener = listener;
        mNextScenarioExists = nextScenarioExists;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPage < 0) {
            showPage(0);
        }
    }

    @Override
    public void onClick(View v) {
        // With 4 pages, the first three taps move forward and the fourth counts as having read the
        // manual.
        if (mPage + 1 < mPages.length) {
            showPage(mPage + 1);
            return;
        }
        // 読了
        DataManager data = MyApplication.getDataManager();
        // Set and saved before the view leaves its parent and before the listener runs, so
        // anything the listener starts already sees the flag set.
        data.settingFlagInfo().setFlag("flag_event_manual_read", true);
        data.saveBaseData(getContext());
        // Detaching ends the taps, because the view is no longer on screen.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mListener != null) {
            mListener.onManualRead(mNextScenarioExists);
        }
    }

    private void showPage(int page) {
        mPage = page;
        mText.setText(mPages[page]);
        if (mListener != null) {
            mListener.onPage(mPages[page]);
        }
    }
}
