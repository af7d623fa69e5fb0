// Stand-in for the analytics SDK's exception parser (outside code that cannot be had): describes
// an exception by its class, the first stack frame and the thread.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	/** @param additionalPackages not used by this stand-in */
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	public String getDescription(String threadName, Throwable t) {
		// Top frame only; the real parser prefers the root cause's app frames.
		StackTraceElement[] trace = t.getStackTrace();
		String where = trace.length > 0 ? " (@" + trace[0].getClassName() + ":" + trace[0].getMethodName() + ":" + trace[0].getLineNumber() + ")" : "";
		return t.getClass().getSimpleName() + where + " {" + threadName + "}";
	}
}
