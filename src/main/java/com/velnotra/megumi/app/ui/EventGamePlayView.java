/*
 * Shows the pages of a string array one at a time in a single TextView at the top of the frame.
 * The first attach shows page 0. Each tap on the text moves to the next page, and the tap on the
 * last page ends the reading. Because showPage checks for the listener, it must be set before the
 * view is attached, or page 0 never reaches onPage.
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

import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

/**
 * 月間イベントの遊び方パネル(R.layout.view_event_play_game のルート, event_view_holder に置く)
 * <p>
 * Shows the pages of R.array.event_play_game_pages in a panel at the top; each page is handed
 * to onPage so it is spoken. A tap on the last page reports onRead; the panel then stays as a
 * hint, without taking taps, until remove() takes it away.
 */
public class EventGamePlayView extends FrameLayout implements View.OnClickListener {

    /**
     * onPage receives the text of each page as it appears. onRead receives the flag given to
     * setOnManualReadListener, unchanged.
     */
    public interface OnGamePlayListener {
        void onPage(String sentence);
        void onRead(boolean nextScenarioExists);
    }

    private final String[] mPages;
    private final TextView mText;
    /**
     * -1 means no page has been shown yet, so attaching the view again later does not restart from
     * page 0.
     */
    private int mPage = -1;
    private OnGamePlayListener mListener;
    private boolean mNextScenarioExists;

    public EventGamePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = context.getResources().getStringArray(R.array.event_play_game_pages);

        // Text size and padding scale with the screen width factor; a factor of 1.5 gives 54 px
        // text and 45 px padding.
        float scale = MyApplication.getCommon().g_fRotationScreenScaleW;
        mText = new TextView(context);
        mText.setTextColor(Color.BLACK);
        mText.setBackgroundColor(Color.argb(220, 255, 255, 255));
        mText.setGravity(Gravity.CENTER);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        int pad = (int) (30 * scale);
        mText.setPadding(pad, pad, pad, pad);
        // Only the text panel has a click listener. The frame itself takes no taps, so touches
        // outside the panel reach the views below it.
        mText.setOnClickListener(this);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * @param nextScenarioExists onRead にそのまま渡す値
     */
    public void setOnManualReadListener(OnGamePlayListener listener, boolean nextScenarioExists) {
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
        // With 3 pages, taps on pages 0 and 1 move forward, and the tap on page 2 falls through to
        // the end of reading.
        if (mPage + 1 < mPages.length) {
            showPage(mPage + 1);
            return;
        }
        // 読了：以後はタップを受けない
        mText.setClickable(false);
        if (mListener != null) {
            // Called at most once, because the text stops being clickable just before this.
            mListener.onRead(mNextScenarioExists);
        }
    }

    /** 親から外す */
    public void remove() {
        // Does nothing if the view is already detached.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * page must be a valid index into mPages. The view keeps this index as its current position
     * before it shows and announces that page.
     */
    private void showPage(int page) {
        mPage = page;
        mText.setText(mPages[page]);
        if (mListener != null) {
            mListener.onPage(mPages[page]);
        }
    }
}
