/*
 * Tracks in-flight requests and the outcome of the latest completed one. startRequest registers
 * the listener under the request object and runs a fresh task, handed this manager, on the shared
 * thread-pool executor. onServerResponse then stores the three codes in volatile fields and passes
 * the response to the listener it removes from the map.
 */
package com.zenvito.lagclient.net;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.ResultCodes;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * {@link ClientManager} の実装クラスです。
 *
 * Runs each request in its own {@link SingleRequestResponseTask} and keeps the outcome of the last
 * one that came back. Requests may be started from any thread; results arrive on the main thread.
 */
final class ClientManager_impl {
    /**
     * The listener of each request still on its way, keyed by the request object itself.
     */
    private final Map<RequestResponse, ClientManager.OnResponseListener> mListeners =
            new IdentityHashMap<>();

    private volatile int mLastResultCode = ResultCodes.INVALID;
    private volatile int mLastErrorCode = ResultCodes.NO_REQUEST;
    private volatile int mLastHttpStatusCode = ResultCodes.INVALID;

    ClientManager_impl() {}

    void startRequest(@Nullable ClientManager.OnResponseListener listener, RequestResponse rr) {
        synchronized (mListeners) {
            // The listener is registered before execution starts, so a fast response always finds
            // it. The identity map keys by reference, so starting the same object twice replaces
            // the first listener.
            mListeners.put(rr, listener);
        }
        SingleRequestResponseTask task = new SingleRequestResponseTask();
        task.setManager(this);
        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queueing on the serial
        // default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rr);
    }

    /**
     * 0 for success, -1 for a client-side failure, else the server's result code.
     */
    int getLastResultCode() {
        return mLastResultCode;
    }

    int getLastErrorCode() {
        return mLastErrorCode;
    }

    int getLastHttpStatusCode() {
        return mLastHttpStatusCode;
    }

    /**
     * Records the outcome first, since the listener reads it as soon as it wakes, then calls the
     * listener, whatever the outcome.
     */
    void onServerResponse(@Nullable RequestResponse rr) {
        if (rr == null) {
            // A null response records a client error and returns before any listener lookup.
            mLastResultCode = ResultCodes.INVALID;
            mLastErrorCode = ResultCodes.CLIENT_ERROR;
            mLastHttpStatusCode = ResultCodes.INVALID;
            return;
        }
        mLastErrorCode = rr.getErrorCode();
        mLastHttpStatusCode = rr.getHttpResponseCode();
        mLastResultCode = rr.getResponseResultCode();

        final ClientManager.OnResponseListener listener;
        synchronized (mListeners) {
            listener = mListeners.remove(rr);
        }
        if (listener != null) {
            listener.onResponse(rr);
        }
    }
}
