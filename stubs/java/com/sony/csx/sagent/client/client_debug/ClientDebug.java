// Stand-in for the voice-agent SDK's debug client (outside code that cannot be had): a type only.
package com.sony.csx.sagent.client.client_debug;

public class ClientDebug {
}
