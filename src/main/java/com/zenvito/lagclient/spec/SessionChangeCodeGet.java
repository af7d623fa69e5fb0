/*
 * Builds the SESSION_CHANGE_CODE_GET call. The constructor puts the session id in a private
 * Request, and getRequestObject returns it with no check. setResponseObject keeps the parsed
 * reply, from which getResponseResultCode and getSessionChangeCode read.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Issues the change code that moves this session to another device (16 alphanumerics).
 */
public class SessionChangeCodeGet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded String change_code;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public SessionChangeCodeGet(final Context c, final String sessionId) {
        super(c, Type.SESSION_CHANGE_CODE_GET);
        mReq.session_id = sessionId;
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
        // The unchecked cast relies on the reply being an instance of the Response class from
        // getResponseClass.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID until setResponseObject has run.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public String getSessionChangeCode() {
        // Null both before a reply is stored and when the stored reply has no change code; check
        // the result code to tell these apart.
        return (mRes == null) ? null : mRes.change_code;
    }
}
