/*
 * Builds the WORD_STATUS_SET call. The constructor fills a private Request with the session, event
 * and word ids and maps the status to its code in place. getRequestObject hands the request over
 * only if that mapping worked, and the stored reply yields only a result code.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.WordStatus;

/**
 * Stores the status of one word, in the codes WordGet decodes: NOT_GET 0,
 * HAS_IDEA_BUT_NOT_SAID_YET 1, TRIED_TO_ANSWER 2. A status without a code builds no body.
 */
public class WordStatusSet extends RequestResponse {

    @Keep
    private static class Request implements RequestResponse.Request {
        @MustSpecify @AlphaNum(64) String session_id;
        @MustSpecify @Digit(5) int event_id;
        @MustSpecify @Digit(2) int word_id;
        @MustSpecify @Digit(1) Integer word_status;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
    }

    private Request mReq = new Request();
    @Nullable private Response mRes;

    public WordStatusSet(final Context c, final String sessionId, final int eventId,
                         final int wordId, final WordStatus status) {
        super(c, Type.WORD_STATUS_SET);
        mReq.session_id = sessionId;
        mReq.event_id = eventId;
        mReq.word_id = wordId;
        // word_status starts as null and stays null when status is null or falls to the default
        // branch, so getRequestObject will then throw instead of building a body.
        if (status != null) {
            switch (status) {
                case NOT_GET:
                    mReq.word_status = 0;
                    break;
                case HAS_IDEA_BUT_NOT_SAID_YET:
                    mReq.word_status = 1;
                    break;
                case TRIED_TO_ANSWER:
                    mReq.word_status = 2;
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    @Override
    protected RequestResponse.Request getRequestObject() throws IllegalRequestParameterException {
        // A missing status is reported only here; the constructor never fails for it.
        if (mReq.word_status == null) {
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
        // The cast holds because the reply is parsed into the Response class that getResponseClass
        // names.
        mRes = (Response) res;
    }

    @Override
    public @ResultCodes.ResponseResultCode int getResponseResultCode() {
        // INVALID while no reply is stored.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }
}
