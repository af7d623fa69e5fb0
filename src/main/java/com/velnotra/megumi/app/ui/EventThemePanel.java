/*
 * A TextView in white text on translucent black that shows the theme string and fades with the
 * view's property animator. Each fade cancels any fade still running, so a fade-in and a fade-out
 * never run together.
 */
package com.velnotra.megumi.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 月間イベントのテーマを表示するパネル(activity_live2d_main の main_event_theme_panel)
 */
public class EventThemePanel extends TextView {
    private static final long FADE_OUT_TIME = 1000L;

    public EventThemePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
    }

    /** テーマ文字列を設定 */
    public void setEventTheme(String theme) {
        setText(theme);
    }

    /** 表示してフェードイン */
    public void startFadeIn(long time) {
        animate().cancel();
        // Reset to transparent and made visible, so the fade always starts from zero, even when a
        // fade-out has left the view GONE.
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(time);
    }

    /** フェードアウトして非表示 */
    public void startFadeOut() {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_OUT_TIME).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The end action runs only when the fade-out is not cancelled, so a fade-in that
                // interrupts it leaves the view visible.
                setVisibility(View.GONE);
            }
        });
    }
}
