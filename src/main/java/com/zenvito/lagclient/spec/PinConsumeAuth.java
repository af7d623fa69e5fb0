/*
 * Builds the PIN_CONSUME_AUTH call. The constructor fills every request field at once: client id,
 * access key and user id come from the base helpers, and the service code comes from ServiceInfo's
 * entry for the pin. getRequestObject returns the request with no check. A successful reply
 * carries the PIN session id, which getSessionId hands on for PinConsumeCommit, so the two calls
 * must run in that order.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.ServiceInfo;

/**
 * First step of consuming a serial code (PIN): the server checks the code and opens a PIN
 * session that PinConsumeCommit closes. Its API name is not given, so it goes to the bare base
 * URL; the server tells it apart by the pin field.
 */
public class PinConsumeAuth extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String client_id;
        @MustSpecify @AlphaNum(64) String access_key;
        @MustSpecify String service_code;
        @MustSpecify @AlphaNum(16) String pin;
        @MustSpecify @Digit(1) int check_type;
        @OptionParameter @AlphaNum(128) String client_user_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded String session_id;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    /**
     * The pin must be one of ServiceInfo's codes; its service code goes along.
     */
    public PinConsumeAuth(final Context c, final String pinCode, final int checkType) {
        super(c, Type.PIN_CONSUME_AUTH);
        mReq.client_id = getClientId(c);
        mReq.access_key = getAccessKey(c);
        // The service code is looked up in ServiceInfo by the pin itself, so the pin decides which
        // service is named.
        mReq.service_code = ServiceInfo.getInstance(c).getPinInfo(pinCode).SERVICE_CODE;
        mReq.pin = pinCode;
        mReq.check_type = checkType;
        // The user id is what getMessageDigestHex returns for the account from findAccount, not
        // the account itself.
        mReq.client_user_id = getMessageDigestHex(findAccount(c));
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
        // The cast holds only for a reply parsed into the Response class from getResponseClass.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID until a reply has been stored.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    /**
     * The PIN session id for PinConsumeCommit, null before success.
     */
    @Nullable
    public String getSessionId() {
        return (mRes == null) ? null : mRes.session_id;
    }
}
