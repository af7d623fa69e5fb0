// Stand-in for the voice-agent SDK's event-name lookup (outside code that cannot be had).
package com.sony.csx.sagent.client.ooy_manager;

public final class OoyEventTypeUtil {
	private OoyEventTypeUtil() {
	}

	/**
	 * @return the constant named name, or null if there is none
	 */
	public static <T extends Enum<T>> T getEnum(Class<T> type, String name) {
		for (T t : type.getEnumConstants()) {
			if (t.name().equals(name)) {
				return t;
			}
		}
		return null;
	}
}
