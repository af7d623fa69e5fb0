/*
 * Parses a JSON item table with Gson into one ContentValues per row, keeping every value as a
 * string.
 */
package com.velnotra.common;

import android.content.ContentValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * アイテム表(JSON のオブジェクト配列、または {"data":[...]})を1行1 ContentValues にしたもの。
 * キーはそのまま(例 "|アイテム名|")、値は文字列で持つ。
 */
public class ResourceJson {
	public ArrayList<ContentValues> data = new ArrayList<ContentValues>();

	public ResourceJson(String json) {
		// Null or blank input leaves data empty.
		if (json == null || json.trim().isEmpty()) return;
		JsonElement root = JsonParser.parseString(json);
		Iterable<JsonElement> rows = root.isJsonArray() ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray("data");
		for (JsonElement row : rows) {
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, JsonElement> e : row.getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				// Primitives keep their text, so 3 becomes "3". Arrays, objects and JSON null are
				// stored as their JSON text.
				cv.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
			data.add(cv);
		}
	}
}
