/*
 * Builds the ITEM_GET call. The constructor stores the session id and the optional id array in a
 * private Request, and getRequestObject returns it with no check. The parsed reply, kept by
 * setResponseObject, supplies the result code and an array of id-and-count pairs for getItemList.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Fetches the item counts stored for the session, including the dummy ids that carry stamps and
 * flags. No ids means all of them.
 */
public class ItemGet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
        @OptionParameter @Digit(5) int[] item_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded ItemListItem[] item_list;
    }

    /**
     * Public so that callers can read the entries from getItemList. It has no setters, so its
     * fields are filled only when the reply is parsed.
     */
    @Keep
    public static class ItemListItem {
        int item_id;
        int item_num;

        public int getItemId() {
            return item_id;
        }

        public int getItemNum() {
            return item_num;
        }
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public ItemGet(final Context c, final String sessionId, @Nullable final int[] itemIds) {
        super(c, Type.ITEM_GET);
        mReq.session_id = sessionId;
        // The array is kept by reference, so changing it before the request is sent changes which
        // ids are asked for.
        mReq.item_id = itemIds;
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
        // The cast holds only for a reply parsed into the Response class named by
        // getResponseClass.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public ItemListItem[] getItemList() {
        // Null until a reply is stored.
        return (mRes == null) ? null : mRes.item_list;
    }
}
