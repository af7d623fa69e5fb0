/*
 * Defines the scenario item types and the item record, which holds a type, an optional argument
 * object and, for TAG items, the tag name. The typed getters let a caller fetch the argument
 * object as the class that its type expects.
 */
package com.velnotra.script;

/**
 * シナリオの1アイテム(種別と内容)
 */
public class ScriptItemInfo {

	/** アイテム種別。シナリオファイルでは "SITYPE_" を除いた名前で書く */
	public enum eSITYPE {
		/**
		 * Names are resolved with valueOf after the SITYPE_ prefix is added, so renaming a
		 * constant breaks every scenario line that uses it.
		 */
		SITYPE_NON,
		SITYPE_MOTION, SITYPE_MOTION_R, SITYPE_MOTION_BD,
		SITYPE_SENTENCE,
		SITYPE_SELECT, SITYPE_SELECTTIME, SITYPE_DIALOG, SITYPE_DIALOGTIME,
		SITYPE_SYSTEM,
		SITYPE_FLAG, SITYPE_FLAG_SET,
		SITYPE_TAG, SITYPE_JAMP, SITYPE_TAG_JAMP, SITYPE_TAG_JAMP_R,
		SITYPE_PARAM_CHANGE, SITYPE_PARAMFIX_JAMP, SITYPE_PARAM_JAMP,
		SITYPE_MONTHLY_EVENT_DAEMON, SITYPE_MONTHLY_EVENT, SITYPE_EVENT_MUTE,
		SITYPE_EVENT_MONTH_PARAM_JUMP, SITYPE_EVENT_IF_PARAM_JUMP,
		SITYPE_MOOD_PARAM_JUMP, SITYPE_SINCE_FIRST_BOOT, SITYPE_URANAI_RESULT_JUMP, SITYPE_GARBEGE_PARAM_JUMP,
		SITYPE_WAIT, SITYPE_END
	}

	public static class ScriptItem {
		private final eSITYPE mType;
		private final Object mItem;		// 種別ごとの内容(無い種別は null)
		private final String mTag;		// SITYPE_TAG のタグID

		ScriptItem(eSITYPE type, Object item, String tag) {
			mType = type;
			mItem = item;
			mTag = tag;
		}

		public eSITYPE getItemType() { return mType; }

		String tag() { return mTag; }

		public ScriptItemMotion getItemMotion() { return as(ScriptItemMotion.class); }
		public ScriptItemSentence getItemSentence() { return as(ScriptItemSentence.class); }
		public ScriptItemSelect getItemSelect() { return as(ScriptItemSelect.class); }
		public ScriptItemSystem getItemSystem() { return as(ScriptItemSystem.class); }
		public ScriptItemFlag getItemFlag() { return as(ScriptItemFlag.class); }
		public ScriptItemJamp getItemJamp() { return as(ScriptItemJamp.class); }
		public ScriptItemTagJamp getItemTagJamp() { return as(ScriptItemTagJamp.class); }
		public ScriptItemParameter getItemParameter() { return as(ScriptItemParameter.class); }
		public ScriptItemWait getItemWait() { return as(ScriptItemWait.class); }
		public ScriptItemMonthlyEvent getItemMonthlyEvent() { return as(ScriptItemMonthlyEvent.class); }
		public ScriptItemEventDaemon getItemEventDaemon() { return as(ScriptItemEventDaemon.class); }

		private <T> T as(Class<T> c) {
			// Returns null both when there is no argument object and when it has another class,
			// for example getItemFlag on a WAIT item. Some types share a class: FLAG and
			// EVENT_IF_PARAM_JUMP both hold a ScriptItemFlag.
			return c.isInstance(mItem) ? c.cast(mItem) : null;
		}
	}
}
