/*
 * Mutable progress record for one word, keyed by a fixed WORD_ID. It starts with unknown text, an
 * INVALID answer type, NOT_GET status and not found at gacha.
 */
package com.zenvito.lagclient.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * One word of a monthly event (ids 1 to 12). The status, flag and answer type are never null:
 * their setters ignore null.
 */
public class EventWordInfo
{
	final public int WORD_ID;
	@Nullable private String mWord = null;
	@NonNull private WordAnswerType mAnswerType = WordAnswerType.INVALID;
	@NonNull private WordStatus mStatus = WordStatus.NOT_GET;
	@NonNull private WordGachaFlag mGachaFlag = WordGachaFlag.NOT_FOUND_AT_GACHA;

	public EventWordInfo(int wordId)
	{
		WORD_ID = wordId;
	}

	/**
	 * Null until the server has sent the word.
	 */
	@Nullable
	public String getWord()
	{
		return mWord;
	}

	/**
	 * Unlike the enum setters, this accepts null, which clears a word already set.
	 */
	public void setWord(@Nullable String word)
	{
		mWord = word;
	}

	@NonNull
	public WordAnswerType getWordAnswerType()
	{
		return mAnswerType;
	}

	public void setWordAnswerType(@Nullable WordAnswerType type)
	{
		// Ignoring null keeps the previous value, so passing an absent value never resets it.
		if (type != null)
			mAnswerType = type;
	}

	@NonNull
	public WordStatus getWordStatus()
	{
		return mStatus;
	}

	public void setWordStatus(@Nullable WordStatus status)
	{
		if (status != null)
			mStatus = status;
	}

	@NonNull
	public WordGachaFlag getWordGachaFlag()
	{
		return mGachaFlag;
	}

	public void setWordGachaFlag(@Nullable WordGachaFlag flag)
	{
		if (flag != null)
			mGachaFlag = flag;
	}
}
