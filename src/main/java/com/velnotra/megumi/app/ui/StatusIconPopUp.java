/*
 * Draws one round status badge inside a given parent view: a TextView over an oval
 * GradientDrawable whose glyph and colour change per state. The constructor adds the badge hidden
 * and sizes it. startIconAnimation shows one state, either pulsing forever or fading out once;
 * endIconAnimation and setIconInvisible stop and hide it; deleteStatusIconPopUp detaches it. Sizes
 * scale from a 720x1280 base using the shared screen scale factors, so resetSize must be called
 * again when those factors change.
 */
package com.velnotra.megumi.app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.velnotra.common.Common;
import com.velnotra.megumi.app.MyApplication;

/**
 * 音声エージェントの状態アイコン(view_popicon の中に表示)
 * <p>
 * Index 0: processing / information (blue "…"), 1: error (red "!", shown once),
 * 2: waiting for the user's voice (green "?"). Only one icon shows at a time.
 */
public class StatusIconPopUp {
    /**
     * ICON_TEXT and ICON_COLOR are indexed together, so entry i of each describes the same state
     * and both arrays must keep the same length.
     */
    private static final String[] ICON_TEXT = {"…", "!", "?"};
    private static final int[] ICON_COLOR = {
            Color.rgb(40, 110, 220), Color.rgb(220, 40, 40), Color.rgb(40, 170, 80)};
    /** 720x1280 基準のアイコンサイズ(px) */
    private static final int BASE_SIZE = 100;

    private ViewGroup mParent;
    private TextView mIcon;
    /**
     * A single drawable instance is kept so startIconAnimation can recolour the background without
     * replacing it.
     */
    private final GradientDrawable mBackground = new GradientDrawable();

    public StatusIconPopUp(ViewGroup popIconParent) {
        mParent = popIconParent;
        mIcon = new TextView(popIconParent.getContext());
        mIcon.setGravity(Gravity.CENTER);
        mIcon.setTextColor(Color.WHITE);
        mBackground.setShape(GradientDrawable.OVAL);
        mIcon.setBackground(mBackground);
        mIcon.setVisibility(View.INVISIBLE);
        // resetSize reads and rescales the layout params given here, so the view must be added
        // before resetSize runs.
        mParent.addView(mIcon, new ViewGroup.LayoutParams(BASE_SIZE, BASE_SIZE));
        resetSize();
    }

    /** 画面サイズに合わせる */
    public void resetSize() {
        Common cmn = MyApplication.getCommon();
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        // Example: with both scale factors at 1.5 the badge becomes 150x150 px and the text 90 px.
        // Width and height scale separately, so unequal factors give an oval.
        params.width = (int) (BASE_SIZE * cmn.g_fRotationScreenScaleW);
        params.height = (int) (BASE_SIZE * cmn.g_fRotationScreenScaleH);
        mIcon.setLayoutParams(params);
        mIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * cmn.g_fRotationScreenScaleW);
    }

    /**
     * @param iconIndex 0 処理中, 1 エラー, 2 音声入力待ち
     * @param loop      true: 点滅し続ける / false: 一度表示して消える
     */
    public void startIconAnimation(int iconIndex, boolean loop) {
        // iconIndex must be 0, 1 or 2, because both arrays are indexed directly. Any earlier blink
        // or fade is cleared before the new state is made visible.
        mIcon.clearAnimation();
        mIcon.setText(ICON_TEXT[iconIndex]);
        mBackground.setColor(ICON_COLOR[iconIndex]);
        mIcon.setVisibility(View.VISIBLE);

        Animation anim;
        if (loop) {
            // Alpha swings from 1.0 to 0.3 and back, 500 ms each way, so one full pulse per second
            // until cleared.
            anim = new AlphaAnimation(1.0f, 0.3f);
            anim.setDuration(500);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
        } else {
            // When this 1.5 s fade ends without fillAfter, the view returns to full alpha, so the
            // listener hides it at that moment.
            anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        mIcon.startAnimation(anim);
    }

    /** アイコンを消す */
    public void endIconAnimation() {
        mIcon.clearAnimation();
        mIcon.setVisibility(View.INVISIBLE);
    }

    /** アイコンを止めて隠す(バックグラウンドへ移る時) */
    public void setIconInvisible() {
        endIconAnimation();
    }

    /**
     * After this the instance must not be used, because every other method dereferences the fields
     * nulled here.
     */
    public void deleteStatusIconPopUp() {
        mIcon.clearAnimation();
        mParent.removeView(mIcon);
        mIcon = null;
        mParent = null;
    }
}
