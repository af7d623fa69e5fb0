/*
 * Builds MotionTalkInfo entries from parsed CSV rows and finds them by ID with a linear scan.
 */
package com.velnotra.script;

import java.util.ArrayList;

/**
 * 会話リスト。CSV 1行 = ID,モーションID,表情,再生データ1[,再生データ2...]
 */
public class MotionTalkList {
	private final ArrayList<MotionTalkInfo> mList = new ArrayList<MotionTalkInfo>();

	public MotionTalkList(ArrayList<String[]> rows) {
		for (String[] row : rows) {
			// Each row needs at least three columns, and a shorter row throws. Columns from index
			// 3 onward become play data, in order.
			MotionTalkInfo info = new MotionTalkInfo(row[0], row[1], row[2]);
			for (int i = 3; i < row.length; i++) {
				info.addPlayData(row[i]);
			}
			mList.add(info);
		}
	}

	/** IDの会話、無ければ null */
	public MotionTalkInfo getMotionTalkInfo(String id) {
		for (MotionTalkInfo info : mList) {
			// When IDs are duplicated, the first row wins.
			if (info.id().equals(id)) return info;
		}
		return null;
	}

	public int getMotionMax() { return mList.size(); }

	public MotionTalkInfo getMotionTalkInfoIndex(int index) { return mList.get(index); }

	public void allClear() { mList.clear(); }
}
