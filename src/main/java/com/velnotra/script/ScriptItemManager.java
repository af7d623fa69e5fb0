/*
 * Loads all scenarios and lookup tables from assets and keeps the playback cursor for one scenario
 * at a time. create fills the scenario map and the talk, touch and wording tables; every lookup
 * reads these, so create must run first, and delete leaves them null. Playback calls
 * setPlayScript, then getPlayScriptData for the current item and getScriptDataNext to advance or
 * take a pending tag jump. Waits are timed on the elapsed-realtime clock.
 */
package com.velnotra.script;

import android.content.Context;
import android.os.SystemClock;

import com.velnotra.common.Analyze;
import com.velnotra.common.DateInfo;
import com.velnotra.common.EventActionInfo;
import com.velnotra.common.TouchTypeDefine;
import com.velnotra.megumi.app.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * シナリオの読み込みと再生位置の管理
 * <p>
 * シナリオファイル(assets/script/scenario.txt): "[シナリオID]" の行の後に1行1アイテム。
 * アイテムは "種別|引数|..." (種別は {@link ScriptItemInfo.eSITYPE} から "SITYPE_" を除いた名前)。
 * 書式はファイル冒頭のコメントを参照。
 */
public class ScriptItemManager {
	private static final String SCENARIO_FILE = "script/scenario.txt";
	private static final String TALK_FILE = "script/talk.csv";				// 起動日数・エラー・NGワードの会話
	private static final String TOUCH_FILE = "script/touch.csv";			// タッチ種別,シナリオID
	private static final String SELECT_MESSAGE_FILE = "script/select_message.csv";	// 文言ID,日本語,英語

	private boolean mbCreated = false;
	private HashMap<String, ScriptList> mScripts;
	private MotionTalkList mTalkList;
	private HashMap<String, String> mTouchScript;
	private HashMap<String, String[]> mSelectMessage;

	// 再生状態
	private ScriptList mPlayList = null;
	/**
	 * Index into mPlayList. mJumpTag is a one-shot target that the next advance consumes.
	 */
	private int mPlayIndex = 0;
	private String mJumpTag = null;
	/**
	 * Timed on elapsedRealtime, so changes to the wall clock do not shorten or stretch a wait. The
	 * initial 0 makes isWaitEnd true until the first wait is set.
	 */
	private long mWaitEndTime = 0;
	private DateInfo mMotionPlayDate = new DateInfo();

	public boolean isCreated() {
		return mbCreated;
	}

	/**
	 * In the touch and message tables a repeated key keeps the later row. Touch rows need two
	 * columns and message rows three.
	 */
	public void create(Context context) {
		mScripts = readScenario(context);
		mTalkList = new MotionTalkList(Analyze.readCsv(context, TALK_FILE));
		mTouchScript = new HashMap<String, String>();
		for (String[] row : Analyze.readCsv(context, TOUCH_FILE)) {
			mTouchScript.put(row[0], row[1]);
		}
		mSelectMessage = new HashMap<String, String[]>();
		for (String[] row : Analyze.readCsv(context, SELECT_MESSAGE_FILE)) {
			mSelectMessage.put(row[0], row);
		}
		mbCreated = true;
	}

	/**
	 * mPlayIndex and mWaitEndTime are left as they are; setPlayScript resets the index for the
	 * next play.
	 */
	public void delete() {
		mScripts = null;
		mTalkList = null;
		mTouchScript = null;
		mSelectMessage = null;
		mPlayList = null;
		mJumpTag = null;
		mbCreated = false;
	}

	/** シナリオIDのアイテム列、無ければ null */
	public ScriptList getAllScript(String scenarioId) {
		return mScripts.get(scenarioId);
	}

	/** 再生するシナリオを設定し、先頭アイテムを現在位置にする */
	public void setPlayScript(ScriptList list) {
		mPlayList = list;
		mPlayIndex = 0;
		mJumpTag = null;
	}

	/** 現在のアイテム、無ければ null */
	public ScriptItemInfo.ScriptItem getPlayScriptData() {
		return mPlayList == null ? null : mPlayList.get(mPlayIndex);
	}

	/** 次のアイテムへ進める(タグジャンプ指定があればそのタグへ)。終わりなら null */
	public ScriptItemInfo.ScriptItem getScriptDataNext() {
		// Example without a jump: from index 2 the next item is index 3. When a tag was set with
		// setTagJamp, the index comes from indexOfTag and the tag is cleared, so only one advance
		// jumps.
		if (mPlayList == null) return null;
		if (mJumpTag != null) {
			mPlayIndex = mPlayList.indexOfTag(mJumpTag);	// 無いタグ(-1)はシナリオ終了
			mJumpTag = null;
		} else {
			mPlayIndex++;
		}
		return mPlayList.get(mPlayIndex);
	}

	/** 次の getScriptDataNext で移るタグを設定 */
	public void setTagJamp(String tagId) {
		mJumpTag = tagId;
	}

	/** @param waitTime 待ち時間(ミリ秒) */
	public void setWaitEndTime(long waitTime) {
		// Example: a call at elapsed time 10,000 ms with 1,500 gives 11,500, and isWaitEnd is true
		// from that moment on.
		mWaitEndTime = SystemClock.elapsedRealtime() + waitTime;
	}

	public boolean isWaitEnd() {
		return SystemClock.elapsedRealtime() >= mWaitEndTime;
	}

	public void setMotionPlayDate(DateInfo date) {
		mMotionPlayDate = date;
	}

	public DateInfo getMotionPlayDate() {
		return mMotionPlayDate;
	}

	/** モーションテーブルからモーションIDの動作、無ければ null */
	public EventActionInfo getMTMotion(String motionId) {
		for (EventActionInfo info : MyApplication.getDataManager().motionTable()) {
			if (info.id().equals(motionId)) return info;
		}
		return null;
	}

	/** 初回起動からの日数の会話("boot_day_日数"、無ければ "boot_day") */
	public MotionTalkInfo getBootDayMT(Context context) {
		MotionTalkInfo info = mTalkList.getMotionTalkInfo("boot_day_" + MyApplication.getDataManager().bootInfo().lapsedDayCount);
		// Example: on day 3 it tries boot_day_3 and, if that is absent, boot_day; the result is
		// null if neither exists.
		return info != null ? info : mTalkList.getMotionTalkInfo("boot_day");
	}

	/** 通信エラー時の会話 */
	public MotionTalkInfo getPresenErrorMT() {
		return mTalkList.getMotionTalkInfo("presen_error");
	}

	/** NGワード時の会話 */
	public MotionTalkInfo getPresenNGWordMT() {
		return mTalkList.getMotionTalkInfo("presen_ngword");
	}

	/** タッチ種別ごとのシナリオID */
	public String getTouchScript(TouchTypeDefine.TouchType touchType) {
		// Keyed by the touch type's enum name as written in the CSV's first column; null when no
		// row names it.
		return mTouchScript.get(touchType.name());
	}

	/**
	 * 選択肢の文言
	 * @param language 0:日本語 それ以外:英語
	 * @return 文言、表に無ければ文言ID
	 */
	public String getSelectMessage(String messageId, int language) {
		String[] row = mSelectMessage.get(messageId);
		// An unknown ID comes back as itself, so a missing row shows the raw ID instead of
		// failing.
		if (row == null) return messageId;
		return language == 0 ? row[1] : row[2];
	}

	private static HashMap<String, ScriptList> readScenario(Context context) {
		HashMap<String, ScriptList> scripts = new HashMap<String, ScriptList>();
		// The file is read as UTF-8. An IOException becomes an IllegalStateException naming the
		// file, so create fails instead of carrying on with no scenarios.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SCENARIO_FILE), StandardCharsets.UTF_8))) {
			ScriptList current = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Lines are trimmed first, so indented blank lines and # comment lines are skipped
				// too.
				if (line.isEmpty() || line.startsWith("#")) continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					current = new ScriptList();
					// Example: [morning_hello] gives the key morning_hello. A repeated header
					// replaces the earlier list, and later item lines go to the newest header.
					scripts.put(line.substring(1, line.length() - 1), current);
				} else {
					current.add(parseItem(line));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(SCENARIO_FILE, e);
		}
		return scripts;
	}

	private static ScriptItemInfo.ScriptItem parseItem(String line) {
		// The limit of -1 keeps trailing empty columns, so FLAG|f|t| yields four columns with an
		// empty false tag.
		String[] c = line.split("\\|", -1);
		// An unknown type name makes valueOf throw IllegalArgumentException, which aborts loading.
		ScriptItemInfo.eSITYPE type = ScriptItemInfo.eSITYPE.valueOf("SITYPE_" + c[0].trim());
		Object item = null;
		String tag = null;
		boolean timed = false;
		switch (type) {
			case SITYPE_MOTION:
			case SITYPE_MOTION_R:
				item = new ScriptItemMotion(col(c, 1));
				break;
			case SITYPE_SENTENCE:		// SENTENCE|日本語|英語|モーションID|表情
				item = new ScriptItemSentence(col(c, 1), col(c, 2), col(c, 3), col(c, 4));
				break;
			case SITYPE_SELECTTIME:
				// There is no break here: the timed variant only sets the flag and then shares
				// SELECT's construction, which reads the timeout from column 6 only when timed.
				timed = true;
			case SITYPE_SELECT:			// SELECT|リクエスト|A|B|C[|時間切れ|ミリ秒]  選択肢は "文言ID>タグ"
				item = new ScriptItemSelect(col(c, 1),
						new ScriptItemSelect.Select(info(c, 2), info(c, 3), info(c, 4), info(c, 5), null, null),
						timed, timed ? Long.parseLong(col(c, 6)) : 0, "");
				break;
			case SITYPE_DIALOGTIME:
				// Same fall-through as for DIALOG, with the timeout in column 8.
				timed = true;
			case SITYPE_DIALOG:			// DIALOG|リクエスト|アイコン|題名ID|本文ID|A|B[|時間切れ|ミリ秒]
				item = new ScriptItemSelect(col(c, 1),
						new ScriptItemSelect.Select(info(c, 5), info(c, 6), null, info(c, 7), info(c, 3), info(c, 4)),
						timed, timed ? Long.parseLong(col(c, 8)) : 0, col(c, 2));
				break;
			case SITYPE_SYSTEM:
				item = new ScriptItemSystem(col(c, 1));
				break;
			case SITYPE_FLAG:			// FLAG|フラグ名|真のタグ|偽のタグ
			case SITYPE_EVENT_IF_PARAM_JUMP:
				item = new ScriptItemFlag(col(c, 1), col(c, 2), col(c, 3), false);
				break;
			case SITYPE_FLAG_SET:		// FLAG_SET|フラグ名|true/false
				// parseBoolean gives true only for "true" in any letter case; any other text,
				// empty included, gives false.
				item = new ScriptItemFlag(col(c, 1), "", "", Boolean.parseBoolean(col(c, 2)));
				break;
			case SITYPE_EVENT_MUTE:		// EVENT_MUTE|true/false
				item = new ScriptItemFlag("", "", "", Boolean.parseBoolean(col(c, 1)));
				break;
			case SITYPE_TAG:
				// A TAG line carries no argument object, only the tag name stored on the item.
				tag = col(c, 1);
				break;
			case SITYPE_JAMP:
				item = new ScriptItemJamp(col(c, 1));
				break;
			case SITYPE_TAG_JAMP:
			case SITYPE_TAG_JAMP_R:
			case SITYPE_EVENT_MONTH_PARAM_JUMP:
			case SITYPE_MOOD_PARAM_JUMP:
			case SITYPE_SINCE_FIRST_BOOT:
			case SITYPE_URANAI_RESULT_JUMP:
			case SITYPE_GARBEGE_PARAM_JUMP:
				item = new ScriptItemTagJamp(col(c, 1));
				break;
			case SITYPE_PARAM_CHANGE:	// PARAM_CHANGE|PARAM_SUB/PARAM_ADD|パラメータ名|値
				// parseInt throws NumberFormatException for a non-integer value, which aborts
				// create.
				item = new ScriptItemParameter(col(c, 1), col(c, 2), Integer.parseInt(col(c, 3)), "", "", "");
				break;
			case SITYPE_PARAMFIX_JAMP:	// PARAMFIX_JAMP|パラメータ名|演算子|値|真のタグ|偽のタグ
				// Columns 1 and 2 are passed swapped so that, as for PARAM_CHANGE, the
				// constructor's first slot gets the operator or mode and the second gets the
				// parameter name.
				item = new ScriptItemParameter(col(c, 2), col(c, 1), Integer.parseInt(col(c, 3)), "", col(c, 4), col(c, 5));
				break;
			case SITYPE_PARAM_JAMP:		// PARAM_JAMP|パラメータ名|演算子|比較パラメータ名|真のタグ|偽のタグ
				// The comparison uses another parameter named in column 3, so the fixed value is
				// 0.
				item = new ScriptItemParameter(col(c, 2), col(c, 1), 0, col(c, 3), col(c, 4), col(c, 5));
				break;
			case SITYPE_MONTHLY_EVENT_DAEMON:	// MONTHLY_EVENT_DAEMON|導入シナリオ|開始シナリオ
				item = new ScriptItemEventDaemon(col(c, 1), col(c, 2));
				break;
			case SITYPE_MONTHLY_EVENT:
				// The type name must match a ScriptItemMonthlyEvent.Type constant exactly, or
				// valueOf throws.
				item = new ScriptItemMonthlyEvent(ScriptItemMonthlyEvent.Type.valueOf(col(c, 1)));
				break;
			case SITYPE_WAIT:			// WAIT|ミリ秒
				item = new ScriptItemWait(Long.parseLong(col(c, 1)));
				break;
			default:					// NON, MOTION_BD, END は引数なし
				break;
		}
		return new ScriptItemInfo.ScriptItem(type, item, tag);
	}

	private static String col(String[] c, int index) {
		// Missing trailing columns read as empty strings, so short lines do not throw here.
		return index < c.length ? c[index].trim() : "";
	}

	/** "文言ID>タグ" の選択肢、空なら null */
	private static ScriptItemSelect.InfoSelect info(String[] c, int index) {
		String s = col(c, index);
		if (s.isEmpty()) return null;
		int p = s.indexOf('>');
		// The split is at the first >: msg_yes>tag_ok gives msg_yes and tag_ok, while msg_yes
		// alone gives an empty tag.
		return p < 0 ? new ScriptItemSelect.InfoSelect(s, "") : new ScriptItemSelect.InfoSelect(s.substring(0, p), s.substring(p + 1));
	}
}
