/*
 * A button that dims itself when disabled and refuses to become visible unless the shared mood and
 * pajama conditions hold. A request for VISIBLE becomes GONE in that case; other visibility values
 * pass through unchanged.
 */
package com.velnotra.megumi.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.velnotra.common.DataManager;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.mood.MoodMeter;

public class StayingBagButton extends Button {
	private DataManager mData = MyApplication.getDataManager();

	public StayingBagButton(Context context) {
		super(context);
	}

	public StayingBagButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML-inflated constructor sets the bag background.
		setBackgroundResource(R.drawable.main_icon_bag);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			setAlpha(1f);
		} else {
			setAlpha(0.4f);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		switch(visibility) {
		case View.VISIBLE:
			if (!isDisplayable()) {
				visibility = View.GONE;
			}
			break;
		}
		super.setVisibility(visibility);
	}
	
	/**
	 * True only when the mood is at its best, the pajama flag is set and the pajama has not been
	 * shown today.
	 */
	public boolean isDisplayable() {
		return (
				MoodMeter.isBestMood()
				&& mData.settingFlagInfo().getFlag("flag_is_pajama")
				&& !mData.getTodayPajamaShowed()
				);
	}
}
