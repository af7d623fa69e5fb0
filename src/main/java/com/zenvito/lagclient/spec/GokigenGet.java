/*
 * Builds the GOKIGEN_GET call. The constructor puts the session id in a private Request, and
 * getRequestObject returns it with no check. The reply is parsed into the class getResponseClass
 * names and stored by setResponseObject; getResponseResultCode and getGokigen read it.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Fetches the mood value stored for the session. The server may hold none (null).
 */
public class GokigenGet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded Integer gokigen;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public GokigenGet(final Context c, final String sessionId) {
        super(c, Type.GOKIGEN_GET);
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
        // The cast holds only because the reply is parsed into the Response class that
        // getResponseClass names.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public Integer getGokigen() {
        // A null can mean either that no reply is stored yet or that the stored reply had no
        // gokigen; the result code tells them apart.
        return (mRes == null) ? null : mRes.gokigen;
    }
}
