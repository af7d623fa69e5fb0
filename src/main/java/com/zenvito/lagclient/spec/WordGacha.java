/*
 * Describes the word gacha call: the request carries a session id, an event id and a gacha type
 * code, and the reply holds a result code plus a word list. The constructor fills the request. The
 * overrides give the RequestResponse base the request object and the Response class.
 * setResponseObject stores the reply that the getters then read, and until it does they return
 * null or ResultCodes.INVALID.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.GachaType;
import com.zenvito.lagclient.event.WordAnswerType;

public class WordGacha extends RequestResponse {
    private WordGacha.Request mReq = new WordGacha.Request();

    @Keep
    private static class Request implements RequestResponse.Request {
        /**
         * Set by the constructor: 1 for FREE, 2 for PAID_3, 3 for PAID_10.
         */
        @Digit(1) @MustSpecify int gacha_type;
        @AlphaNum(64)
        @MustSpecify String session_id;
        @Digit(5) @MustSpecify int event_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded WordListItem[] word_list;
    }

    @Keep
    public static class WordListItem{
        int word_id;
        String word;
        int word_answer_type;
        int word_status;
        int word_gacha_flag;

        public int getWordId() {
            return word_id;
        }

        public String getWord() {
            return word;
        }

        public WordAnswerType getAnswerType() {
            WordAnswerType type;
            // Codes 1 to 3 map to the three answer types; any other value, including the int
            // default 0, gives INVALID.
            switch (word_answer_type) {
                case 1:
                    type = WordAnswerType.RIGHT_ANSWER;
                    break;

                case 2:
                    type = WordAnswerType.BAD_IDEA;
                    break;

                case 3:
                    type = WordAnswerType.NOT_MAKE_SENSE;
                    break;

                default:
                    type = WordAnswerType.INVALID;
                    break;
            }
            return type;
        }
    };

    @Nullable private WordGacha.Response mRes;

    public WordGacha(final Context c, final String sessionId, final int eventId, final GachaType gachaType) {
        super(c, Type.WORD_GACHA);

        mReq.session_id = sessionId;
        mReq.event_id = eventId;
        // A GachaType outside these three leaves gacha_type at 0, and a null gachaType throws
        // NullPointerException at the switch.
        switch (gachaType) {
            case FREE:
                mReq.gacha_type = 1;
                break;
            case PAID_3:
                mReq.gacha_type = 2;
                break;
            case PAID_10:
                mReq.gacha_type = 3;
                break;
            default:
                // do nothing
                break;
        }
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
        // Throws ClassCastException if it is given a reply of any other Response type.
        mRes = (Response) res;
    }

    @Nullable
    public Response getResponseObject() {
        return mRes;
    }


    @Override
    public int getResponseResultCode() {
        // Before a reply is stored, the result code reads as ResultCodes.INVALID.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public WordListItem[] getWordList() {
        return (mRes == null) ? null : mRes.word_list;
    }
}
