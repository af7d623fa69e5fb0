// Stand-in for the voice-agent SDK's debug-client factory (outside code that cannot be had).
// No debug tool ever attaches here, so onAttached is never called.
package com.sony.csx.sagent.client.client_debug;

import android.content.Context;

import com.sony.csx.sagent.util.common.SAgentException;

public final class ClientDebugFactory {
	private ClientDebugFactory() {
	}

	public static void createClientDebug(Context context, String session, ClientDebugOnNotifyListener listener)
			throws SAgentException {
	}

	public static void disposeClientDebug(String session) {
	}
}
