/*
 * Puts two solid halves side by side in the given horizontal layout and moves them with translate
 * animations measured in each half's own width. close shows both halves and slides them in from
 * off-screen to their layout places. open slides them back out and hides them when the slide ends.
 * cancel stops any movement and hides both halves. deleteCurtainView also detaches them and nulls
 * the fields, so no other method may be called after it.
 */
package com.velnotra.megumi.app.ui;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * カーテンの開閉(curtain_layout の中に左右 2 枚のカーテンを置く)
 * <p>
 * close() slides both halves in from the sides and leaves the screen covered; open() slides
 * them out again. The curtain starts open (hidden).
 */
public class CurtainView {
    /**
     * Length of each slide in milliseconds.
     */
    private static final int MOVE_TIME = 1500;
    private static final int CURTAIN_COLOR = Color.rgb(150, 20, 40);

    private LinearLayout mLayout;
    private View mLeft;
    private View mRight;

    public CurtainView(LinearLayout curtainLayout) {
        mLayout = curtainLayout;
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLeft = new View(curtainLayout.getContext());
        mRight = new View(curtainLayout.getContext());
        mLeft.setBackgroundColor(CURTAIN_COLOR);
        mRight.setBackgroundColor(CURTAIN_COLOR);
        // Width 0 with weight 1 gives each half an equal share of the layout width. The second
        // half gets a copy of the params rather than the same object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        mLayout.addView(mLeft, params);
        mLayout.addView(mRight, new LinearLayout.LayoutParams(params));
        // Starts hidden, so nothing covers the screen until close is called.
        cancel();
    }

    /** 大きさはレイアウトの幅に従うので調整不要 */
    public void resetSize() {
        mLayout.requestLayout();
    }

    /** カーテンを閉める */
    public void close() {
        mLeft.setVisibility(View.VISIBLE);
        mRight.setVisibility(View.VISIBLE);
        // An offset of -1 is one width to the left, so the left half starts just off its side and
        // ends at offset 0, its layout place.
        mLeft.startAnimation(move(-1f, 0f, false));
        // Because both slides end at offset 0, each half ends up in its own layout place and the
        // screen stays covered once the animation is over, with no fill-after needed.
        mRight.startAnimation(move(1f, 0f, false));
    }

    /** カーテンを開ける */
    public void open() {
        // Visibility is not changed here. Both halves stay visible while they slide out, and the
        // end listener hides them.
        mLeft.startAnimation(move(0f, -1f, true));
        mRight.startAnimation(move(0f, 1f, true));
    }

    /** 動きを止めて開いた状態に戻す */
    public void cancel() {
        mLeft.clearAnimation();
        mRight.clearAnimation();
        mLeft.setVisibility(View.INVISIBLE);
        mRight.setVisibility(View.INVISIBLE);
    }

    public void deleteCurtainView() {
        cancel();
        mLayout.removeView(mLeft);
        mLayout.removeView(mRight);
        mLeft = null;
        mRight = null;
        mLayout = null;
    }

    /**
     * Both offsets are fractions of the view's own width. hideAtEnd adds a listener that makes
     * both halves invisible when the slide finishes.
     */
    private Animation move(float fromX, float toX, final boolean hideAtEnd) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(MOVE_TIME);
        if (hideAtEnd) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Skips the work once deleteCurtainView has nulled the fields.
                    if (mLeft != null) {
                        mLeft.setVisibility(View.INVISIBLE);
                        mRight.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        return anim;
    }
}
