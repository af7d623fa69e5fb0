/*
 * Sends screen views, events and exceptions to the default Google Analytics tracker from
 * MyApplication through static calls. Each public method fetches the tracker and does nothing when
 * it is null. An empty screen name, category or action is replaced by placeholder text before it
 * reaches the tracker, while a null screen name passes through unchanged.
 */
package com.velnotra.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.velnotra.megumi.app.MyApplication;

public final class AnalyticsUtil {
	/**
	 * Set the screen name on the default tracker
	 * @param screen_name screen name str
	 */
	public static void setScreenToTracker(@Nullable final String screen_name) {
		// Only sets the name on the tracker and sends no hit, so the name first shows up on the
		// next hit this tracker sends.
		final Tracker tracker = MyApplication.getDefaultTracker();
		if (tracker != null) {
			setScreenName(tracker, screen_name);
		}
	}

	public static void sendScreenToAnalytics(@Nullable final String screen_name) {
		final Tracker tracker = MyApplication.getDefaultTracker();
		if (tracker != null) {
			setScreenName(tracker, screen_name);
			// setScreenName の呼び出し時点では送信されず次に send を呼び出した時点で名前が付く
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	private static void setScreenName(@NonNull final Tracker tracker, @Nullable String name) {
		// Empty becomes "(no name)", but null is kept and handed to Tracker.setScreenName as is.
		if (name != null && name.isEmpty()) {
			name = "(no name)";
		}
		tracker.setScreenName(name);
	}

	public static void sendEventToAnalytics(@NonNull final String category, @NonNull final String action) {
		final Tracker tracker = MyApplication.getDefaultTracker();
		if (tracker != null) {
			sendEvent(tracker, category, action);
		}
	}

	public static void sendScreenAndEventToAnalytics(@Nullable final String screen_name,
			@NonNull final String category, @NonNull final String action) {
		final Tracker tracker = MyApplication.getDefaultTracker();
		if (tracker != null) {
			// The screen name is set before sendEvent so that the event hit goes out carrying it.
			setScreenName(tracker, screen_name);
			sendEvent(tracker, category, action);
		}
	}

	private static void sendEvent( @NonNull final Tracker tracker,
			@NonNull final String category, @NonNull final String action ) {
		// Empty strings are swapped for placeholders, so a blank category or action still produces
		// a labelled event.
		final String c = category.isEmpty() ? "(no category)" : category;
		final String a = action.isEmpty() ? "(no action)" : action;
		tracker.send(new HitBuilders.EventBuilder().setCategory(c).setAction(a).build());
	}

	public static void sendExceptionToAnalytics(@NonNull final Context context,
											    @NonNull final Exception e, final boolean isFatal) {
		Tracker tracker = MyApplication.getDefaultTracker();
		if (tracker != null) {
			// The description is built from the current thread's name and the exception; the null
			// argument gives the parser no extra package names.
			String description = new StandardExceptionParser(context, null).getDescription(
					Thread.currentThread().getName(), e);
			tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(description)
							.setFatal(isFatal)
							.build());
		}
	}

	/**
	 * Private constructor, because the class only holds static helpers.
	 */
	private AnalyticsUtil( ) { }
}
