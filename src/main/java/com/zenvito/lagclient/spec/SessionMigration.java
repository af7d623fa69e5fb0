/*
 * Moves an existing session to this client using a session change code. The constructor gathers
 * the client id and access key from ServiceInfo, the hashed Google account name and the given
 * code. getRequestObject always returns the request, so any null value here is just omitted from
 * the body. On success, the parsed response carries the new session id.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@SuppressWarnings("unused")
public class SessionMigration extends RequestResponse {

    /**
     * Field names are the wire keys; client_user_id is the only field meant to be optional.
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

        @MustSpecify
        @AlphaNum(16)
        String change_code;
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

    /**
     * scc is stored as the change_code parameter without any checks.
     */
    public SessionMigration(Context c, String scc) {
        super(c, Type.SESSION_MIGRATION);
        mReq.client_id = getClientId(c);
        mReq.access_key = getAccessKey(c);

        String accountName = findAccount(c);
        // This is null when no Google account is readable, and then it is left out of the body.
        mReq.client_user_id = getMessageDigestHex(accountName);
        mReq.change_code = scc;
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

    @Nullable
    public Response getResponseObject() {
        return mRes;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // Check that this is RESULT_OK before trusting getSessionId, because session_id is only
        // filled on success.
        return mRes == null ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public String getSessionId() {
        return mRes == null ? null : mRes.session_id;
    }
}
