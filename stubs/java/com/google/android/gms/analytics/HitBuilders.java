// Stand-in for the analytics SDK's hit builders (outside code that cannot be had): each builds the
// hit's fields as a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	static class HitBuilder {
		final Map<String, String> mHit = new HashMap<String, String>();

		/**
		 * Keys here are plain names; the real builders use measurement-protocol keys such as "&t"
		 * and "&ec".
		 */
		HitBuilder(String hitType) {
			mHit.put("hitType", hitType);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}
	}

	public static class ExceptionBuilder extends HitBuilder {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			mHit.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			mHit.put("fatal", String.valueOf(fatal));
			return this;
		}
	}
}
