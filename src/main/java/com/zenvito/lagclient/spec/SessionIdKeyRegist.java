/*
 * Registers a session id against a hashed device identifier. The constructor stores the given
 * session id, hashes the identifier and records a readable info string of the form "<hash>(<type
 * name>)". When the identifier is UNAVAILABLE, getRequestObject throws and buildRequestBody
 * returns null. The response carries only a result code.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.DbgLog;

@SuppressWarnings("unused")
public class SessionIdKeyRegist extends RequestResponse {
    /**
     * Both fields are sent as form keys under these exact names, so they must not be renamed.
     */
    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify
        @AlphaNum(64)
        String session_id;

        @MustSpecify
        @AlphaNum(64)
        String device_id;
   }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
    }


    private Request mReq = new Request();
    @Nullable
    private Response mRes;

    /**
     * Text for display or logging only; it is null when no device identifier could be read, and it
     * is never sent.
     */
    private String mInfo;

    public SessionIdKeyRegist(Context c, String sessionId) {
        super(c, Type.SESSION_ID_KEY_REGIST);

        // The session id is sent as given; a null value would simply be omitted from the body.
        mReq.session_id = sessionId;

        IdentifierUtil.PhoneId deviceId = IdentifierUtil.getSomeId(c);
        DbgLog.i(deviceId);
        if (deviceId.getIdType() != IdentifierUtil.IdType.UNAVAILABLE) {
            mReq.device_id = getMessageDigestHex(deviceId.getIdBody());
            mInfo = mReq.device_id + "(" + deviceId.getIdType().name() + ")";
        } else {
            mReq.device_id = null;
            mInfo = null;
        }
    }

    @Nullable
    public String getInfo() {
        return mInfo;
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
        // Returns INVALID (-1) when no response has been parsed; otherwise returns the server's
        // code.
        return mRes == null ? ResultCodes.INVALID : mRes.result_code;
    }
}
