// Settings and records of the voice-agent stand-in (no counterpart in the SDK): what the microphone
// will hear, what the agent said and logged, and what its service publishes. Tests and the launcher
// fill and read these.
package com.sony.csx.sagent.client.ooy_manager;

import com.sony.csx.sagent.util.common.ServiceNoticeItem;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OoyStandIn {
	private OoyStandIn() {
	}

	/** Lines the microphone hears, one per listening; empty = nothing heard (recognizer error). */
	public static final Queue<String> MICROPHONE = new ConcurrentLinkedQueue<String>();
	/** Every text the agent spoke, in order. */
	public static final List<String> SPOKEN = new CopyOnWriteArrayList<String>();
	/** Every service log entry ("event options"). */
	public static final List<String> LOGS = new CopyOnWriteArrayList<String>();
	/** Notices the service publishes. */
	public static final List<ServiceNoticeItem> NOTICES = new CopyOnWriteArrayList<ServiceNoticeItem>();
	/** Forecasts by "pointCode/TODAY" or "pointCode/TOMORROW", e.g. "44132/TODAY" → "晴れ". */
	public static final Map<String, String> FORECASTS = new ConcurrentHashMap<String, String>();
	/** Client versions the service publishes: below required → UPDATE_REQUIRED, below latest → UPDATE_AVAILABLE. */
	public static volatile int latestVersionCode = 0;
	public static volatile int requiredVersionCode = 0;
	/** How long a speech lasts at speed 1.0, and how long listening waits for the microphone. */
	public static volatile long speechMillis = 800;
	public static volatile long listenMillis = 300;
	/** The dialogue server's round trip, before a forecast arrives. */
	public static volatile long serverMillis = 300;
}
