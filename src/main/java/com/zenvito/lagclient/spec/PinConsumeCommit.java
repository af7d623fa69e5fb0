/*
 * Builds the PIN_CONSUME_COMMIT call. The constructor copies the client id and access key from the
 * base helpers, and the PIN session id from the caller, into a private Request. getRequestObject
 * returns it with no check, and the stored reply yields only a result code.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Second step of consuming a serial code: commits the PIN session that PinConsumeAuth opened.
 * Like PinConsumeAuth it goes to the bare base URL; it carries no pin.
 */
public class PinConsumeCommit extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String client_id;
        @MustSpecify @AlphaNum(64) String access_key;
        @MustSpecify @AlphaNum(64) String session_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public PinConsumeCommit(final Context c, final String pinSessionId) {
        super(c, Type.PIN_CONSUME_COMMIT);
        mReq.client_id = getClientId(c);
        mReq.access_key = getAccessKey(c);
        // This must be the id that PinConsumeAuth.getSessionId returned after success. That method
        // gives null before then, and a null passed here goes into the request as it is.
        mReq.session_id = pinSessionId;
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
        // The cast relies on the reply having been parsed into the Response class that
        // getResponseClass names.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID before a reply.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }
}
