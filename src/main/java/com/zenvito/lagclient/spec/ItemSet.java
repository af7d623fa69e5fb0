/*
 * Builds the ITEM_SET call. The constructor copies the session id, item id and count into a
 * private Request, and getRequestObject returns it with no check. setResponseObject keeps the
 * reply that getResponseResultCode reads.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Stores the count of one item (an absolute count, not a change). Dummy ids carry stamps and
 * flags, so the count may be large.
 */
public class ItemSet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
        @MustSpecify @Digit(5) int item_id;
        /**
         * Unlike item_id, the count has no digit bound here, which leaves room for the large
         * values that the dummy ids carry.
         */
        @MustSpecify int item_num;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public ItemSet(final Context c, final String sessionId, final int itemId, final int itemNum) {
        super(c, Type.ITEM_SET);
        mReq.session_id = sessionId;
        mReq.item_id = itemId;
        mReq.item_num = itemNum;
    }

    @Nullable
    @Override
    protected RequestResponse.Request getRequestObject() throws IllegalRequestParameterException {
        return mReq;
    }

    @Override
    protected Class<? extends RequestResponse.Response> getResponseClass() {
        return Response.class;
    }

    @Override
    protected <T extends RequestResponse.Response> void setResponseObject(T res) {
        // The unchecked cast relies on the reply having been built from the Response class that
        // getResponseClass returns.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID while no reply is stored.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }
}
