/*
 * Fetches the server time from a fixed time.html URL instead of a script under the gateway path.
 * The request has no fields, so buildRequestBody yields an empty string. Any non-null parsed body
 * counts as success.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@SuppressWarnings("unused")
public class ServerDateTimeGet extends RequestResponse {

    @Override
    public String getServerApiName() {
        // Overrides the base URL building, so the SERVER_DATE_TIME_GET script name is not used
        // here.
        return IS_PRO
                ? "https://gw-pro.example/ggw/time.html"
                : "https://gw.example/ggw/time.html";
    }

    @Keep
    private static class Request implements RequestResponse.Request {}

    @Keep
    private static class Response implements RequestResponse.Response {}


    private Request mReq = new Request();
    @Nullable
    private Response mRes;

    /**
     * The session id argument is not stored or sent.
     */
    public ServerDateTimeGet(Context c, String sessionId) {
        super(c, Type.SERVER_DATE_TIME_GET);
    }

    @Nullable
    protected Request getRequestObject() throws IllegalRequestParameterException {
        return mReq;
    }

    protected Class<? extends Response> getResponseClass() {
        return Response.class;
    }

    protected <T extends RequestResponse.Response> void setResponseObject(T res) {
        mRes = (Response) res;
    }

    /**
     * A null or empty body parses to null and gives INVALID.
     */
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // レスポンスオブジェクトが得られていれば結果コードはOK
        return mRes == null ? ResultCodes.INVALID : ResultCodes.RESULT_OK;
    }


}
