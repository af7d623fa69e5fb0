/*
 * Asks the gateway for a session id using a hashed device identifier and a hashed Google account
 * name. The constructor fills both values up front. getRequestObject refuses to build a body when
 * no device identifier is available, so buildRequestBody then returns null. After setResponseBody,
 * the result code and session id are read from the parsed response.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.DbgLog;

@SuppressWarnings("unused")
public class SessionIdGet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify
        @AlphaNum(64)
        String device_id;

        @MustSpecify
        @AlphaNum(128)
        String client_user_id;
    }

    /**
     * Gson fills these by field name from the JSON. If the JSON has no result_code, the field
     * keeps 0, which equals RESULT_OK.
     */
    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded
        String session_id;
    }

    private Request mReq = new Request();
    @Nullable
    private Response mRes;

    public SessionIdGet(Context c) {
        super(c, Type.SESSION_ID_GET);

        // With no readable account the hash is null, and the serializer then leaves client_user_id
        // out of the body.
        String accountName = findAccount(c);
        mReq.client_user_id = getMessageDigestHex(accountName);

        IdentifierUtil.PhoneId deviceId = IdentifierUtil.getSomeId(c);
        DbgLog.i(deviceId);
        // An UNAVAILABLE identifier leaves device_id null, which getRequestObject turns into a
        // refused request.
        if (deviceId.getIdType() != IdentifierUtil.IdType.UNAVAILABLE) {
            mReq.device_id = getMessageDigestHex(deviceId.getIdBody());
        } else {
            mReq.device_id = null;
        }
    }

    @Override
    @Nullable
    protected Request getRequestObject() throws IllegalRequestParameterException {
        if (mReq.device_id == null) {
            throw new IllegalRequestParameterException();
        }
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
        // INVALID (-1) means no parsed response exists, which is different from a server error
        // code.
        return mRes == null ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public String getSessionid() {
        return mRes == null ? null : mRes.session_id;
    }
}
