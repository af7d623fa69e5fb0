/*
 * Adds one black cover, the full size of the given frame, and animates its alpha. The cover is
 * GONE whenever no fade is in progress or being held, so it only blocks touches while it is
 * showing. After fadeOut the screen stays black until fadeIn or cancel is called.
 */
package com.velnotra.megumi.app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 画面全体のフェードイン/アウト(fade_parent の上に黒い幕を置く)
 * <p>
 * fadeOut() darkens the screen and leaves it black; fadeIn() brightens it again and hides the
 * cover at the end.
 */
public class FadeView {
    private static final int DEFAULT_TIME = 1000;

    private FrameLayout mParent;
    private View mCover;

    public FadeView(FrameLayout fadeParent) {
        mParent = fadeParent;
        mCover = new View(fadeParent.getContext());
        mCover.setBackgroundColor(Color.BLACK);
        mParent.addView(mCover, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        cancel();
    }

    /** 画面を徐々に暗くする */
    public void fadeOut() {
        mCover.animate().cancel();
        // Starts from fully transparent every time, whatever the previous alpha was.
        mCover.setAlpha(0f);
        mCover.setVisibility(View.VISIBLE);
        mCover.animate().alpha(1f).setDuration(DEFAULT_TIME);
    }

    /** 画面を徐々に明るくする(既定の時間) */
    public void fadeIn() {
        fadeIn(DEFAULT_TIME);
    }

    /** 画面を徐々に明るくする */
    public void fadeIn(int time) {
        mCover.animate().cancel();
        // Alpha is not reset, so a fade-in started during a fade-out continues from the darkness
        // reached so far.
        mCover.setVisibility(View.VISIBLE);
        mCover.animate().alpha(0f).setDuration(time).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Skipped when the fade is cancelled, so an interrupting fadeOut keeps the cover
                // visible.
                mCover.setVisibility(View.GONE);
            }
        });
    }

    /** フェードを止めて幕を消す */
    public void cancel() {
        mCover.animate().cancel();
        mCover.setAlpha(0f);
        mCover.setVisibility(View.GONE);
    }

    /**
     * Removes the cover and nulls both fields; every other method would then dereference null.
     */
    public void deleteFadeView() {
        cancel();
        mParent.removeView(mCover);
        mCover = null;
        mParent = null;
    }
}
