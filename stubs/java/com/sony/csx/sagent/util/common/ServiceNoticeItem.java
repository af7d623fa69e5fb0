// Stand-in for the voice-agent SDK's service notice (outside code that cannot be had).
// Notices are published through OoyStandIn.NOTICES.
package com.sony.csx.sagent.util.common;

public class ServiceNoticeItem {
	private final long mId;
	private final String mDescription;

	/**
	 * @param description "title:body"
	 */
	public ServiceNoticeItem(long id, String description) {
		mId = id;
		mDescription = description;
	}

	public long getId() {
		return mId;
	}

	public String getDescription() {
		return mDescription;
	}
}
