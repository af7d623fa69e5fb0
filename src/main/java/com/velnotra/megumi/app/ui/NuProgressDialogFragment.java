/*
 * Wraps a non-cancelable spinner ProgressDialog in a DialogFragment that callers show and dismiss
 * by tag. The title and message are kept in the fragment arguments, so a recreated dialog rebuilds
 * the same text, and an empty or null value leaves that part unset.
 */
package com.velnotra.megumi.app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class NuProgressDialogFragment extends DialogFragment {

	public static void showFragment(FragmentManager mgr, String title, String message, String tag) {
		NuProgressDialogFragment d = newInstance(title, message);
		d.show(mgr, tag);
	}

	/**
	 * Does nothing if no fragment has the tag or the fragment under it is of another type, so
	 * calling it twice is harmless.
	 */
	public static void dismissFragment(FragmentManager mgr, String tag) {
		Fragment f = mgr.findFragmentByTag(tag);
		if (f != null)  {
			if (f instanceof NuProgressDialogFragment) {
				((NuProgressDialogFragment)f).dismiss();
			}
		}
	}

	public static NuProgressDialogFragment newInstance(String title, String message) {
		NuProgressDialogFragment d = new NuProgressDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		d.setArguments(arguments);
		// Back and outside taps cannot close the dialog; it only goes away through
		// dismissFragment.
		d.setCancelable(false);
		return d;
	}

	@NonNull
	private static String getArgTitle(Bundle args) {
		String title = "";
		if (args != null) {
			title = args.getString("title");
			if (title == null) {
				title = "";
			}
		}
		return title;
	}

	@NonNull
	private static String getArgMessage(Bundle args) {
		String message = "";
		if (args != null) {
			message = args.getString("message");
			if (message == null) {
				message = "";
			}
		}
		return message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArgTitle(getArguments());
		String message = getArgMessage(getArguments());
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		// An empty title is never set, so the dialog shows no title bar text for a null title.
		if (!title.isEmpty()) {
			progressDialog.setTitle(title);
		}
		if (!message.isEmpty()) {
			progressDialog.setMessage(message);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progressDialog;
	}

}
