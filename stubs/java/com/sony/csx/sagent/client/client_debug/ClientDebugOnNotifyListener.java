// Stand-in for the voice-agent SDK's debug-client listener (outside code that cannot be had).
package com.sony.csx.sagent.client.client_debug;

public interface ClientDebugOnNotifyListener {
	void onAttached(ClientDebug clientDebug);
}
