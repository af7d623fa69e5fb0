// Stand-in for the voice-agent SDK's client manager factory (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

import android.content.Context;

import com.sony.csx.sagent.util.common.SAgentException;
import com.sony.csx.sagent.util.component_config.ComponentConfig;

import java.util.HashMap;
import java.util.Map;

public final class OoyClientManagerFactory {
	/** セッション名ごとのクライアントマネージャ */
	private static final Map<String, OoyClientManager> sManagers = new HashMap<String, OoyClientManager>();

	private OoyClientManagerFactory() {
	}

	/**
	 * Creates the session's manager, which reports "started" to the listener.
	 */
	public static OoyClientManager createClientManager(Context context, String session, ComponentConfig config,
			OoyClientManagerListener listener) throws SAgentException {
		OoyClientManager manager = new OoyClientManager(context, listener);
		OoyClientManager old = sManagers.put(session, manager);
		if (old != null) {
			old.terminate();
		}
		return manager;
	}

	/** @return the session's manager, or null */
	public static OoyClientManager getClientManager(String session) {
		return sManagers.get(session);
	}

	public static void disposeClientManager(String session) {
		OoyClientManager manager = sManagers.remove(session);
		if (manager != null) {
			manager.terminate();
		}
	}

	/** Tells every live manager's listener that the alarm store changed. */
	static void alarmsChanged() {
		for (OoyClientManager manager : sManagers.values()) {
			manager.alarmsChanged();
		}
	}
}
