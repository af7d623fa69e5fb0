/*
 * Compound view that inflates its own layout and serves as a button showing a day count, with two
 * independent visual states: a background chosen by setEurekaEnabled and a transparency tied to
 * setEnabled. It starts with the off background, and a click only writes a log entry.
 */
package com.velnotra.megumi.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotra.megumi.R;

/**
 * 月間イベントへの導線にするボタン
 *
 */
public class EventCountDown extends RelativeLayout implements View.OnClickListener {

    TextView    days;
    RelativeLayout root;

    /* コンストラクタ */
    public EventCountDown(final Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and assigns days and root, which setEurekaEnabled
     * and setDays both rely on.
     */
    public EventCountDown(final Context     context,
                          final AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        final View view = LayoutInflater.from(context).inflate(R.layout.event_count_down, this);
        days = (TextView)view.findViewById(R.id.text_days);
        root = (RelativeLayout)view.findViewById(R.id.root_layout);
        setEurekaEnabled(false);
    }

    public void setEurekaEnabled(boolean enabled) {
        if (enabled) {
            root.setBackgroundResource(R.drawable.event_count_down_on);
        } else {
            root.setBackgroundResource(R.drawable.event_count_down_off);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Alpha is the only visual change here; the background set by setEurekaEnabled stays as it
        // is.
        if (enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.4f);
        }
    }

    public void setDays(String strDays) {
        // The day suffix is appended to the given text as is, so "3" becomes "3日".
        days.setText(strDays + "日");
    }
    /* IMPLEMENT: View.OnClickListener */
    @Override
    public void onClick(final View v) {
        Log.e("EventCountDown", "クリックされました.");
    }
}
