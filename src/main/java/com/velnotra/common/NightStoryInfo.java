/*
 * Loads the night-story CSV asset into rows of string fields, and delete clears them.
 */
package com.velnotra.common;

import android.content.Context;

import java.util.ArrayList;

/**
 * おやすみストーリー(assets/script/night_story.csv: ID,本文)
 */
public class NightStoryInfo {
	private static final String NIGHT_STORY_FILE = "script/night_story.csv";

	private ArrayList<String[]> mStories = new ArrayList<String[]>();

	public void setNightStoryData(Context context) {
		// Each call replaces the list, so loading twice does not duplicate rows.
		mStories = Analyze.readCsv(context, NIGHT_STORY_FILE);
	}

	public void delete() {
		mStories.clear();
	}
}
