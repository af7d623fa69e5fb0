/*
 * Builds the GOKIGEN_SET call. The constructor copies the session id, the mood value and the
 * optional item id and count into a private Request. getRequestObject returns it with no check of
 * its own, and the stored reply yields only a result code.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Stores the mood value. When an item caused the change, its id and its count after the use go
 * along; both are null otherwise.
 */
public class GokigenSet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
        @MustSpecify @Digit(3) int gokigen;
        @OptionParameter @Digit(5) Integer item_id;
        @OptionParameter @Digit(3) Integer item_num;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public GokigenSet(final Context c, final String sessionId, final int gokigen,
                      @Nullable final Integer itemId, @Nullable final Integer itemNum) {
        super(c, Type.GOKIGEN_SET);
        mReq.session_id = sessionId;
        mReq.gokigen = gokigen;
        // Each item field is copied on its own; passing both or neither, as the class comment
        // asks, is left to the caller.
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
        // The unchecked cast relies on the reply having been parsed into the Response class from
        // getResponseClass.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // Reads INVALID, not the int default of result_code, while no reply is stored.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }
}
