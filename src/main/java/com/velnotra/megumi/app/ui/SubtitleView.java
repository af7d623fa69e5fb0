/*
 * Shows one subtitle string in a scroll view as white, shadowed text that is clickable as a whole.
 * The constructor reuses a TextView already placed as the scroll view's first child, or creates
 * one, and then enables link handling. setText wraps each new string in a single ClickableSpan and
 * scrolls back to the top, and a tap passes the text to the listener set by setSubtitleListener.
 * Text size follows the shared screen scale.
 */
package com.velnotra.megumi.app.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnotra.megumi.app.MyApplication;

import java.util.Locale;

/**
 * 字幕表示(scroll_view の中のテキスト)
 * <p>
 * The whole subtitle is one clickable span: tapping it reports the text to the listener, which
 * opens the settings where subtitles are changed.
 */
public class SubtitleView {

    public interface SubtitleListenerInterface {
        void onSpanClick(String text);
    }

    /** 720x1280 基準の文字サイズ(px) */
    private static final int BASE_TEXT_SIZE = 32;

    private ScrollView mScrollView;
    private TextView mText;
    private SubtitleListenerInterface mListener;

    public SubtitleView(ScrollView scrollView) {
        mScrollView = scrollView;
        // An existing TextView child keeps its own colour and shadow; only a newly created one
        // gets white text with a black shadow.
        if (scrollView.getChildCount() > 0 && scrollView.getChildAt(0) instanceof TextView) {
            mText = (TextView) scrollView.getChildAt(0);
        } else {
            mText = new TextView(scrollView.getContext());
            mText.setTextColor(Color.WHITE);
            mText.setShadowLayer(3f, 1f, 1f, Color.BLACK);
            scrollView.addView(mText, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Without LinkMovementMethod the ClickableSpan set in setText would never receive taps.
        mText.setMovementMethod(LinkMovementMethod.getInstance());
        resetSize();
    }

    public void setVisibility(int visibility) {
        mScrollView.setVisibility(visibility);
    }

    public void setSubtitleListener(SubtitleListenerInterface listener) {
        mListener = listener;
    }

    /** 画面サイズに合わせる */
    public void resetSize() {
        // Example: a width scale of 1.5 gives 48 px text.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_TEXT_SIZE * MyApplication.getCommon().g_fRotationScreenScaleW);
    }

    /**
     * @param subtitleSetting -1 なし, 0 日本語, それ以外 英語(10 はチュートリアル中)
     */
    public void setLanguage(int subtitleSetting) {
        // Any value other than 0, including -1, selects English. This changes only the text
        // locale, not the content.
        mText.setTextLocale(subtitleSetting == 0 ? Locale.JAPANESE : Locale.ENGLISH);
    }

    public void setText(final String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // The listener is read when the tap happens, so one set after setText still receives it.
        // It gets the string exactly as passed, so null stays null even though the empty string is
        // what is shown.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mListener != null) {
                    mListener.onSpanClick(text);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // リンク色・下線にしない
            }
        }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mText.setText(span);
        // Each new subtitle starts at the top, even if the previous one had been scrolled.
        mScrollView.scrollTo(0, 0);
    }

    /**
     * The instance must not be used afterwards, because the other methods dereference the nulled
     * views.
     */
    public void deleteSubtitleView() {
        mListener = null;
        mText.setText("");
        mText = null;
        mScrollView = null;
    }
}
