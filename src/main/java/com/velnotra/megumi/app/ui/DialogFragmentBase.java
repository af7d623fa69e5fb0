/*
 * Base dialog fragment that supplies bundle keys, an icon table and a builder whose title area is
 * inflated from the app's own layout. MyAlertDialog creates that title view lazily on the first
 * icon or title call. setCustomTitle hides the view and its children, and each setIcon or setTitle
 * makes visible only the part it fills, so a dialog with only a message keeps the title area
 * hidden. In onStart the second dialog button gets the app's negative-button background.
 */
package com.velnotra.megumi.app.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.megumi.R;

/**
 * DialogFragment基底クラス
 *
 */
public class DialogFragmentBase extends DialogFragment {

	public enum Key {
		NONE,
		ICON,
		TITLE,
		MESSAGE,
		POSITIVE,
		NEGATIVE,
		NEUTRAL,
		VIEW,
		TITLE_ID,
		MESSAGE_ID,
		POSITIVE_ID,
		NEGATIVE_ID,
		NEUTRAL_ID,
		VIEW_ID;

		/**
		 * Bundle keys are the constant names, so renaming a constant changes the key that values
		 * are saved under.
		 */
		String getKey() {
			return name();
		}
	}

	/** アイコンの種類 */
	public enum Icon {
		NONE,
		/*** 飲み物のアイコン */
		Drink(R.drawable.dialog_icon_drink),
		/*** ユーレカのアイコン */
		Eureka(R.drawable.dialog_icon_eureka),
		/** ビックリマークのアイコン */
		Exclamation(R.drawable.dialog_icon_exctramation),
		/** 桜のアイコン */
		Sakura(R.drawable.dialog_icon_sakura);

		private final @DrawableRes int resId;

		Icon(@DrawableRes final int id) {
			resId = id;
		}

		/**
		 * NONE uses -1, which AlertDialogFragment treats as no icon.
		 */
		Icon() {
			this(-1);
		}

		@DrawableRes
		int getId() {
			return resId;
		}
	}
	
	/**
	 * カスタムタイトル付きのダイアログビルダ
	 */
	public class MyAlertDialog extends AlertDialog.Builder {
		
		/**
		 * Null until the first setIcon or setTitle call; after that, every overload writes into
		 * this one view.
		 */
		private View _customTitleView = null;

		public MyAlertDialog(Context context) {
			super(context);
		}
		
		public MyAlertDialog(Context context, int theme) {
			super(context, theme);
		}
	
		@Override
		public AlertDialog.Builder setCustomTitle(View customTitleView) {
			this._customTitleView = customTitleView;
			// Everything starts hidden, so only the parts later filled by setIcon or setTitle
			// become visible.
			this._customTitleView.setVisibility(View.GONE);
			this._customTitleView.findViewById(R.id.icon).setVisibility(View.GONE);
			this._customTitleView.findViewById(R.id.alertTitle).setVisibility(View.GONE);
			return super.setCustomTitle(customTitleView);
		}

		private void createCustomTitle() {
			// Inflated through the outer fragment's activity, so the fragment must be attached
			// when a title or icon is set.
			View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_title, null);
			setCustomTitle(titleView);
		}
		
		@Override
		public AlertDialog.Builder setIcon(@DrawableRes int iconId) {
			if (this._customTitleView == null) {
				createCustomTitle();
			}
			ImageView icon = (ImageView) _customTitleView.findViewById(R.id.icon);
			if (icon != null) {
				_customTitleView.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(iconId);
			}
			// The icon is also passed to the base builder, in addition to being shown in the
			// custom title.
			return super.setIcon(iconId);
		}

		public AlertDialog.Builder setIcon(Icon icon) {
			if (this._customTitleView == null) {
				createCustomTitle();
			}
			ImageView imageView = (ImageView) _customTitleView.findViewById(R.id.icon);
			if (imageView != null) {
				_customTitleView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(icon.getId());
			}
			return super.setIcon(icon.getId());
		}
		
		@Override
		public AlertDialog.Builder setIcon(Drawable icon) {
			if (this._customTitleView == null) {
				createCustomTitle();
			}
			
			ImageView imageView = (ImageView) _customTitleView.findViewById(R.id.icon);
			if (imageView != null) {
				_customTitleView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(icon);
			}
			return super.setIcon(icon);
		}
	
		@Override
		public AlertDialog.Builder setTitle(CharSequence title) {
			if (this._customTitleView == null) {
				createCustomTitle();
			}
			
			TextView text= (TextView) _customTitleView.findViewById(R.id.alertTitle);
			if (text != null) {
				_customTitleView.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				text.setText(title);
			}
			return super.setTitle(title);
		}

		@Override
		public AlertDialog.Builder setTitle(@StringRes int titleId) {
			if (this._customTitleView == null) {
				createCustomTitle();
			}
			
			TextView text= (TextView) _customTitleView.findViewById(R.id.alertTitle);
			if (text != null) {
				_customTitleView.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				// The text is resolved with the outer fragment's getString, which needs an
				// attached fragment.
				text.setText(getString(titleId));
			}
			return super.setTitle(titleId);
		}

		@Override
		public AlertDialog.Builder setView(int layoutResId) {
			return super.setView(layoutResId);
		}
		
		@Override
		public AlertDialog.Builder setView(View view) {			
			return super.setView(view);
		}
	}
	
	/**
	 * 開始時に呼び出されるコールバック
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// DialogFragment.onStart shows the dialog, so button2, the negative button, can be found
		// only after super.onStart; it is null when the dialog has no negative button.
		Button b = (Button) getDialog().findViewById(android.R.id.button2);
	    if (b != null) {
	    	b.setBackground(getResources().getDrawable(R.drawable.alert_dialog_negative_button));
	    }
	}
}
