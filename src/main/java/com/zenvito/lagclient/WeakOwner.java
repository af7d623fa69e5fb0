/*
 * Holds an Activity only through a weak reference so callbacks can reach it without keeping it
 * alive; doThis runs the given action only while the activity is still reachable and reports
 * whether it ran.
 */
package com.zenvito.lagclient;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakOwner<T extends Activity> {
    public interface Is<T> {
        void run(T owner);
    }

    @NonNull
    private final WeakReference<T> mOwner;

    public WeakOwner(@NonNull T ownerActivity) {
        mOwner = new WeakReference<T>(ownerActivity);
    }

    public boolean doThis(@NonNull Is<T> what) {
        boolean todo = false;
        final T ownerActivity = mOwner.get();
        if (ownerActivity != null) {
            todo = true;
            what.run(ownerActivity);
        }
        return todo;
    }
}
