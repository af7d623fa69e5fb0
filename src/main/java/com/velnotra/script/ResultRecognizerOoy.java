/*
 * Turns a recognizer result's name into a scenario ID by adding the result_ prefix. The ID is kept
 * only when that scenario is loaded; the answer marker always passes.
 */
package com.velnotra.script;

import com.velnotra.megumi.app.MyApplication;
import com.sony.csx.sagent.client.ooy_manager.OoyKeySentenceMorningInfo;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceUtterance;

/**
 * 音声エージェントの認識結果 → 再生するシナリオID ("result_" + 結果名)
 */
public final class ResultRecognizerOoy {
	/** 回答開始の目印。呼び出し側で月間イベントの回答シナリオに置き換える */
	private static final String ANSWER_QUESTION = "result_ANSWER_QUESTION";

	/** @return シナリオID、無ければ "" */
	public static String resultMorningInfo(OoyKeySentenceMorningInfo keySentence) {
		return scenarioOf(keySentence.name());
	}

	/** @return シナリオID(回答開始は目印 "result_ANSWER_QUESTION")、無ければ "" */
	public static String resultRecognizerOoy(OoykmegumiKeySentenceUtterance keySentence) {
		return scenarioOf(keySentence.name());
	}

	private static String scenarioOf(String name) {
		String id = "result_" + name;
		// Example: the name GREETING gives result_GREETING, which is returned only if the scenario
		// map holds it, and otherwise the empty string. The scenario manager must already be
		// created for this lookup.
		if (ANSWER_QUESTION.equals(id) || MyApplication.getScriptItemManager().getAllScript(id) != null) {
			return id;
		}
		return "";
	}

	private ResultRecognizerOoy() {}
}
