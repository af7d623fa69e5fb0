// Stand-in for com.android.debug.hv.ViewServer, a debugging tool that serves an activity's view
// hierarchy to a desktop viewer. Nothing is served here: every method does nothing.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

public class ViewServer {
    private static ViewServer sServer;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
