/*
 * Requests the word gacha state for a session and reads back a draw date and an array of event
 * ids. The request holds only the session id. Both reply fields other than result_code carry
 * @OnlySucceeded and are read through getters that return null when the value is absent.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.Calendar;

public class WordGachaInfoGet extends RequestResponse {
    private WordGachaInfoGet.Request mReq = new WordGachaInfoGet.Request();

    @Keep
    private static class Request implements RequestResponse.Request {
        String session_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded String gacha_draw_date;
        @OnlySucceeded int[] event_id;
    }

    @Nullable private WordGachaInfoGet.Response mRes;

    public WordGachaInfoGet(final Context c, final String sessionId) {
        super(c, Type.WORD_GACHA_INFO_GET);

        mReq.session_id = sessionId;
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
    protected  <T extends RequestResponse.Response>
    void setResponseObject(T res) {
        mRes = (Response) res;
    }

    @Nullable
    public Response getResponseObject() {
        return mRes;
    }


    @Override
    public int getResponseResultCode() {
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public Calendar getGachaDrawDate() {
        // The date string is converted with the base class's parseDateFormat; a missing reply or
        // date gives null without attempting a parse.
        return (mRes == null || mRes.gacha_draw_date == null) ? null : parseDateFormat(mRes.gacha_draw_date);
    }

    @Nullable
    public int[] getGachaDrewTen() {
        // Returns the reply's event_id array unchanged, or null when no reply is stored.
        return (mRes == null) ? null : mRes.event_id;
    }

}
