/*
 * Builds the RECEIVED_ITEM_NOTIFY call. The constructor stores the session id and the list of
 * delivery ids in a private Request, and getRequestObject returns it with no check. The stored
 * reply yields a result code and one ResultListItem per reported delivery. Callers match each
 * entry to its delivery by getDeliveryId, and getResult turns its raw code into a Result.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Tells the server which deliveries were received (sent as delivery_id[]=…). Each comes back
 * with a result: 0 Success, 1 AlreadyRegistered, anything else Failure.
 */
public class ReceivedItemNotify extends RequestResponse {

    public enum Result {
        Success,
        AlreadyRegistered,
        Failure
    }

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
        @MustSpecify List<Integer> delivery_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded List<ResultListItem> result_list;
    }

    /**
     * Public so that callers can read the entries of getResultList; its fields are filled only
     * when the reply is parsed.
     */
    @Keep
    public static class ResultListItem {
        int delivery_id;
        int result;

        public int getDeliveryId() {
            return delivery_id;
        }

        /**
         * The raw code is mapped on every call and is not exposed, so codes 2 and 9 both read as
         * Failure and cannot be told apart.
         */
        public Result getResult() {
            switch (result) {
                case 0:
                    return Result.Success;
                case 1:
                    return Result.AlreadyRegistered;
                default:
                    return Result.Failure;
            }
        }
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public ReceivedItemNotify(final Context c, final String sessionId, final List<Integer> deliveryIds) {
        super(c, Type.RECEIVED_ITEM_NOTIFY);
        mReq.session_id = sessionId;
        // The list is kept by reference, so changing it before the request is sent changes the
        // request.
        mReq.delivery_id = deliveryIds;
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
        // The cast holds because the reply is parsed into the Response class that getResponseClass
        // names.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    /**
     * Null before a response arrives or when the response has no list.
     */
    @Nullable
    public List<ResultListItem> getResultList() {
        return (mRes == null) ? null : mRes.result_list;
    }
}
