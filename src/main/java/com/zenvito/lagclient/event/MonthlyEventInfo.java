/*
 * Loads event definitions from a JSON asset into MonthlyEventInfo objects, each with fixed dates,
 * themes and twelve word entries. Each object also holds mutable progress: the status, the last
 * answer date, the clear date and a ten-draw flag. createList reads the asset through FileReader,
 * and List adds lookup by event id and by word id. The setters only let progress move forward:
 * status goes from NOT_OPENED_YET to THINKING to CLEARED, the clear date is set once after
 * CLEARED, and the flag stays true once set.
 */
package com.zenvito.lagclient.event;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.Util;
import com.zenvito.lagclient.io.FileReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

//**************************************************************************************************
// ■イベント関連
//**************************************************************************************************
public class MonthlyEventInfo
{
	private static final String EVENT_DATA_JSON_PATH = "data/event.json";

	final public int EVENT_ID;
	@Nullable final public Calendar START;
	@Nullable final public Calendar END;
	@Nullable final public String THEME_LONG_JA;
	@Nullable final public String THEME_LONG_EN;
	@Nullable final public String THEME_SHORT_JA;
	@Nullable final public String THEME_SHORT_EN;
	final public java.util.List<EventWordInfo> WORD_LIST;
	private EventStatus mStatus;
	private Calendar mLastAnswered;
	private Calendar mEventClearedDate;
	private boolean mHasDrawnTenGacha;

	@Keep
	private static class EventDataJson
	{
		Entry[] event_list;
	}

	@Keep
	private static class Entry
	{
		int event_id;
		int start;
		int end;
		String theme_long_ja;
		String theme_long_en;
		String theme_short_ja;
		String theme_short_en;
	}

	@NonNull
	public static List createList(Context context) {
		// Stays empty when the reader returns null or the data has no event_list, so callers
		// always get a list.
		List list = new List();
		EventDataJson dataJson = FileReader.getTypedObjectFromJsonTextInAssets(
					context, EVENT_DATA_JSON_PATH, EventDataJson.class);
		if ((dataJson != null) && (dataJson.event_list != null)) {
			for (Entry e : dataJson.event_list) {
				list.add(new MonthlyEventInfo(e));
			}
		}
		return list;
	}

	public static class List extends ArrayList<MonthlyEventInfo> {
		@Nullable
		public MonthlyEventInfo findEventById(Integer eventId) {
			if (eventId != null) {
				for (MonthlyEventInfo e : this) {
					// eventId is unboxed here, so ids are compared by value; a null id returns
					// null before this point.
					if (e.EVENT_ID == eventId) {
						return e;
					}
				}
			}
			return null;
		}

		@Nullable
		public EventWordInfo findWordById(Integer eventId, Integer wordId) {
			MonthlyEventInfo e = findEventById(eventId);
			if (e != null) {
				for (EventWordInfo w : e.WORD_LIST) {
					if (w.WORD_ID == wordId) {
						return w;
					}
				}
			}
			return null;
		}
	}

	private MonthlyEventInfo(Entry entry)
	{
		EVENT_ID = entry.event_id;
		START = Util.yyyymmddToCalendar(entry.start, false, true);
		END = Util.yyyymmddToCalendar(entry.end, true, true);
		THEME_LONG_JA = entry.theme_long_ja;
		THEME_LONG_EN = entry.theme_long_en;
		THEME_SHORT_JA = entry.theme_short_ja;
		THEME_SHORT_EN = entry.theme_short_en;
		EventWordInfo[] wordInfoList = new EventWordInfo[Ids.WORD_NUM];
		for (int i = 0; i < Ids.WORD_NUM; i++) {
			// Array slot i holds word id i + 1, so slot 0 is id 1.
			wordInfoList[i] = new EventWordInfo(i + 1); // id = 1 ～ 12
		}
		// The list's size and slots cannot be changed after construction.
		WORD_LIST = Collections.unmodifiableList(Arrays.asList(wordInfoList));
		// Every event starts as NOT_OPENED_YET, with no clear date and no ten-draw.
		mStatus = EventStatus.NOT_OPENED_YET;
		mEventClearedDate = null;
		mHasDrawnTenGacha = false;
	}

	@Nullable
	public EventStatus getStatus()
	{
		return mStatus;
	}

	public void setStatus(EventStatus status)
	{
		// A null status and INVALID are ignored without changing anything.
		if (status == null || status == EventStatus.INVALID)
			return;

		// NOT_OPENED_YET accepts THINKING or CLEARED, THINKING accepts only CLEARED, and CLEARED
		// accepts nothing; e.g. calling setStatus(NOT_OPENED_YET) on THINKING leaves it THINKING.
		switch (mStatus) {
			case NOT_OPENED_YET:
				if (status != EventStatus.THINKING && status != EventStatus.CLEARED)
					return;
				break;
			case THINKING:
				if (status != EventStatus.CLEARED)
					return;
				break;
			case CLEARED:
				return;
		}
		mStatus = status;
	}

	@Nullable
	public Calendar getLastAnsweredDate()
	{
		return mLastAnswered;
	}

	public void setLastAnsweredDate(@Nullable Calendar date)
	{
		// A null date is ignored, so a recorded date can be replaced but never cleared.
		if (date != null)
			mLastAnswered = date;
	}

	@Nullable
	public Calendar getEventClearedDate()
	{
		return mEventClearedDate;
	}

	public void setEventClearedDate(Calendar date)
	{
		// The date is taken once and only after the status is CLEARED, so setStatus(CLEARED) must
		// come first or the date is dropped.
		if (date == null || mEventClearedDate != null || mStatus != EventStatus.CLEARED)
			return;

		mEventClearedDate = date;
	}

	public boolean getHasDrawnTenGacha()
	{
		return mHasDrawnTenGacha;
	}

	public void setHasDrawnTenGacha(@Nullable Boolean has)
	{
		// Once true the flag stays true, and a null argument counts as false.
		if (!mHasDrawnTenGacha)
			mHasDrawnTenGacha = (has != null) ? has : false;
	}
}
