/*
 * Runnable that delivers one stored result code to the request's listener, and does nothing when
 * the request or its listener is null.
 */
package com.zenvito.lagclient.access;

/**
 * Hands a result code to the request's listener; posted to the main looper.
 */
final class MainThreadRunner implements Runnable {
    private final RequestInfo mRequest;
    private final int mResultCode;

    MainThreadRunner(RequestInfo request, int resultCode) {
        mRequest = request;
        mResultCode = resultCode;
    }

    @Override
    public void run() {
        if (mRequest != null && mRequest.mListener != null) {
            mRequest.mListener.onAccess(mResultCode);
        }
    }
}
