// Stand-in for the voice-agent SDK's component configuration (outside code that cannot be had): a type only.
package com.sony.csx.sagent.util.component_config;

public class ComponentConfig {
}
