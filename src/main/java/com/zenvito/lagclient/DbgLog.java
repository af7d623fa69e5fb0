/*
 * Builds one log line from the arguments and writes it under one tag; d, i and e differ only in
 * priority and share the same call depth.
 */
package com.zenvito.lagclient;

import android.util.Log;

import java.util.Locale;

/**
 * Debug log of the data layer and the app. Each method takes anything: no argument logs the
 * calling class and method, a format string followed by arguments is formatted, and anything else
 * is joined with spaces. Logging never throws.
 */
public final class DbgLog {
    private static final String TAG = "lagclient";

    private DbgLog() {}

    public static void d(Object... a) {
        log(Log.DEBUG, a);
    }

    public static void i(Object... a) {
        log(Log.INFO, a);
    }

    public static void e(Object... a) {
        log(Log.ERROR, a);
    }

    private static void log(int priority, Object[] a) {
        try {
            // message runs inside the try, so a failure while building the text is swallowed as
            // well, not only a failure from Log.
            Log.println(priority, TAG, message(a));
        } catch (RuntimeException ignored) {
            // ログ出力の失敗は無視する
        }
    }

    private static String message(Object[] a) {
        if (a == null || a.length == 0) {
            // [0] getStackTrace, [1] message, [2] log, [3] d/i/e, [4] the caller
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            // Index 4 holds only while d, i or e call log directly and log calls message directly;
            // adding a wrapper method shifts it.
            if (st.length > 4) {
                return st[4].getClassName() + "#" + st[4].getMethodName();
            }
            return "";
        }
        if (a.length > 1 && a[0] instanceof String && ((String) a[0]).contains("%")) {
            Object[] rest = new Object[a.length - 1];
            System.arraycopy(a, 1, rest, 0, rest.length);
            try {
                // Locale.US keeps number formatting the same on every device; d("x=%d", 5) logs
                // x=5, while d("%d", "a") throws here and falls through to "%d a".
                return String.format(Locale.US, (String) a[0], rest);
            } catch (RuntimeException e) {
                // 書式が合わない場合は並べて出す
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : a) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.valueOf(o));
        }
        return sb.toString();
    }
}
