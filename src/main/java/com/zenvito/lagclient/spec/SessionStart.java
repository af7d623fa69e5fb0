/*
 * Opens a new session by sending the client id, the access key and, if available, a hashed Google
 * account name. All three values are filled in the constructor. getRequestObject always returns
 * the same request, so the body is never refused. After setResponseBody, the server's result code
 * and session id are read from the parsed response.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@SuppressWarnings("unused")
public class SessionStart extends RequestResponse {

    /**
     * Field names are sent as form keys; a null client_user_id is omitted from the body.
     */
    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify
        @AlphaNum(64)
        String client_id;

        @MustSpecify
        @AlphaNum(64)
        String access_key;

        @OptionParameter
        @AlphaNum(128)
        String client_user_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded
        String session_id;
    }


    private Request mReq = new Request();
    @Nullable
    private Response mRes;

    public SessionStart(Context c) {
        super(c, Type.SESSION_START);

        mReq.client_id = getClientId(c);
        mReq.access_key = getAccessKey(c);

        // The account lookup needs permission; when it is denied, client_user_id stays null.
        String accountName = findAccount(c);
        mReq.client_user_id = getMessageDigestHex(accountName);
    }

    @Override
    @Nullable
    protected Request getRequestObject() throws IllegalRequestParameterException {
        return mReq;
    }

    @Override
    protected Class<? extends Response> getResponseClass() {
        return Response.class;
    }

    @Override
    protected <T extends RequestResponse.Response> void setResponseObject(T res) {
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID means there is no parsed body. A body without result_code reads as 0, which is
        // RESULT_OK.
        return mRes == null ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public String getSessionId() {
        // Returns null before a response is parsed, or when the server sent no session_id.
        return mRes == null ? null : mRes.session_id;
    }
}
