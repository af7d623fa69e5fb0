/*
 * Request/response pair for event progress. The constructor fills the session id and an optional
 * id array. getResponseClass names the type the reply is read into, and setResponseObject stores
 * it. Each EventListItem turns its raw status and date fields into EventStatus and Calendar
 * through static helpers.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.EventStatus;

import java.util.Calendar;

/**
 * Fetches the progress of the given events, or of all events when no ids are given.
 */
public class EventGet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
        @OptionParameter @Digit(5) int[] event_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded EventListItem[] event_list;
    }

    @Keep
    public static class EventListItem {
        int event_id;
        int event_status;
        String event_cleared_date;

        public int getEventId() {
            return event_id;
        }

        /**
         * Codes 0 to 2 are the ones EventSet sends; any other value gives INVALID.
         */
        public EventStatus getEventStatus() {
            // Delegates to EventSet so that both requests share one status table.
            return EventSet.decodeStatus(event_status);
        }

        /**
         * yyyyMMddHHmmss in Japan time, or null when the event is not cleared.
         */
        @Nullable
        public Calendar getEventClearedDate() {
            return parseDateFormat(event_cleared_date);
        }
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public EventGet(final Context c, final String sessionId, @Nullable final int[] eventIds) {
        super(c, Type.EVENT_GET);
        mReq.session_id = sessionId;
        // The array is kept by reference, so later changes to the caller's array show through this
        // request.
        mReq.event_id = eventIds;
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
        // A response of any other class fails this cast with ClassCastException.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID until a response has been stored.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public EventListItem[] getEventList() {
        // Returns the stored array itself, not a copy; null until a response arrives.
        return (mRes == null) ? null : mRes.event_list;
    }
}
