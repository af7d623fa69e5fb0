// Stand-in for the voice-agent SDK's component-config loader (outside code that cannot be had).
// The stand-in has no components to configure, so it reads no file.
package com.sony.csx.sagent.recipe.common.component_config;

import android.content.Context;

import com.sony.csx.sagent.util.component_config.ComponentConfig;

public class AndroidComponentConfigLoader {
	private static final AndroidComponentConfigLoader sDefault = new AndroidComponentConfigLoader();

	public static AndroidComponentConfigLoader getDefault() {
		return sDefault;
	}

	public ComponentConfig load(Context context, String fileName) {
		return new ComponentConfig();
	}
}
