/*
 * Request/response pair for the delivery fetch. The request holds only the session id set in the
 * constructor. getResponseClass names the type the reply is read into, and setResponseObject
 * stores it for getResponseResultCode and getItemList.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Fetches the items the operator has sent to this session and that it has not yet received.
 */
public class DeliveryItemGet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded List<DeliveryListItem> item_list;
    }

    @Keep
    public static class DeliveryListItem {
        int delivery_id;
        int item_id;
        int item_num;

        public int getDeliveryId() {
            return delivery_id;
        }

        public int getItemId() {
            return item_id;
        }

        public int getItemNum() {
            return item_num;
        }
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public DeliveryItemGet(final Context c, final String sessionId) {
        super(c, Type.DELIVERY_ITEM_GET);
        mReq.session_id = sessionId;
    }

    @Nullable
    @Override
    protected RequestResponse.Request getRequestObject() throws IllegalRequestParameterException {
        // The same request object is returned on every call.
        return mReq;
    }

    @Override
    protected Class<? extends RequestResponse.Response> getResponseClass() {
        return Response.class;
    }

    @Override
    protected <T extends RequestResponse.Response> void setResponseObject(T res) {
        // Any response not of this Response class fails the cast with ClassCastException.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID until a response is stored, which lets callers tell no reply apart from a server
        // result.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    /**
     * Null before a response arrives or when the response has no list.
     */
    @Nullable
    public List<DeliveryListItem> getItemList() {
        // Hands back the stored list itself, not a copy.
        return (mRes == null) ? null : mRes.item_list;
    }
}
