/*
 * Builds the EVENT_SET call. The constructor fills a private Request with the session id, the
 * event id and the status code from encodeStatus. getRequestObject hands that request over only
 * when the status has a code, and getResponseClass names the type the reply is read into.
 * setResponseObject stores that reply, and getResponseResultCode reads it. encodeStatus and
 * decodeStatus are the two directions of one code table.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.EventStatus;

/**
 * Stores the status of one event: NOT_OPENED_YET 0, THINKING 1, CLEARED 2. A status without a
 * code builds no body.
 */
public class EventSet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
        @MustSpecify @Digit(5) int event_id;
        @MustSpecify @Digit(1) Integer event_status;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public EventSet(final Context c, final String sessionId, final int eventId,
                    final EventStatus status) {
        super(c, Type.EVENT_SET);
        mReq.session_id = sessionId;
        mReq.event_id = eventId;
        // The status is encoded here, not at send time, so a status with no code makes no error
        // until getRequestObject runs.
        mReq.event_status = encodeStatus(status);
    }

    @Nullable
    static Integer encodeStatus(@Nullable EventStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case NOT_OPENED_YET:
                return 0;
            case THINKING:
                return 1;
            case CLEARED:
                return 2;
            default:
                return null;
        }
    }

    /**
     * Any code outside 0 to 2 becomes INVALID, and encodeStatus has no case for INVALID, so it
     * returns null. For example, decodeStatus(7) passed to this constructor gives a request that
     * getRequestObject refuses.
     */
    static EventStatus decodeStatus(int code) {
        switch (code) {
            case 0:
                return EventStatus.NOT_OPENED_YET;
            case 1:
                return EventStatus.THINKING;
            case 2:
                return EventStatus.CLEARED;
            default:
                return EventStatus.INVALID;
        }
    }

    @Nullable
    @Override
    protected RequestResponse.Request getRequestObject() throws IllegalRequestParameterException {
        // Null here means the constructor got null or a status with no case in encodeStatus;
        // throwing keeps a body without a status from being built.
        if (mReq.event_status == null) {
            throw new IllegalRequestParameterException();
        }
        return mReq;
    }

    @Override
    protected Class<? extends RequestResponse.Response> getResponseClass() {
        return Response.class;
    }

    @Override
    protected <T extends RequestResponse.Response> void setResponseObject(T res) {
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID until setResponseObject has stored a reply.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }
}
