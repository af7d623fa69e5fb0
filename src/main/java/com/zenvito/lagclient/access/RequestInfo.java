/*
 * Base holder for one data access call; subclasses add their own fields while sharing the one
 * listener fixed at construction.
 */
package com.zenvito.lagclient.access;

import android.support.annotation.Nullable;

/**
 * リクエスト基本情報
 *
 * One API call: the listener that gets the result on the main thread. Each access kind extends
 * this with its own listener type and working fields.
 */
class RequestInfo {
    /**
     * May be null: the caller then wants no result.
     */
    @Nullable final DataAccessManager.AccessListener mListener;

    RequestInfo(@Nullable DataAccessManager.AccessListener listener) {
        mListener = listener;
    }
}
