// Stand-in for the voice-agent SDK's going-out notice times (outside code that cannot be had):
// minutes before the going-out time at which a notice rings.
package com.sony.csx.ooy_service_lib.ooy_alarm.model;

import java.util.ArrayList;
import java.util.List;

public class GoOutTimeHolder {
	private List<Integer> mTimeList = new ArrayList<Integer>();

	public List<Integer> getTimeList() {
		return mTimeList;
	}

	public void setTimeList(List<Integer> timeList) {
		mTimeList = timeList;
	}
}
