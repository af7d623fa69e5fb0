/*
 * Gets the word list of one event for a session and decodes each word's integer codes into enums.
 * The request carries the session id and the event id. getWordList returns the reply's word_list
 * as is. Each WordListItem translates its answer type, status and gacha flag codes afresh on every
 * getter call, and a code outside the known range maps to INVALID.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.WordAnswerType;
import com.zenvito.lagclient.event.WordGachaFlag;
import com.zenvito.lagclient.event.WordStatus;

public class WordGet extends RequestResponse {
    private WordGet.Request mReq = new WordGet.Request();

    @Keep
    private static class Request implements RequestResponse.Request {
        @AlphaNum(64) @MustSpecify String session_id;
        @Digit(5) @MustSpecify int event_id;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
        @OnlySucceeded WordListItem[] word_list;
    }

    @Keep
    public static class WordListItem {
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
            // 1, 2 and 3 give RIGHT_ANSWER, BAD_IDEA and NOT_MAKE_SENSE; any other value gives
            // INVALID.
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

        public WordStatus getWordStatus() {
            WordStatus status;
            // These are the same codes WordGachaFlagSet sends: 0 NOT_GET, 1
            // HAS_IDEA_BUT_NOT_SAID_YET, 2 TRIED_TO_ANSWER; any other value gives INVALID.
            switch (word_status) {
                case 0:
                    status = WordStatus.NOT_GET;
                    break;
                case 1:
                    status = WordStatus.HAS_IDEA_BUT_NOT_SAID_YET;
                    break;
                case 2:
                    status = WordStatus.TRIED_TO_ANSWER;
                    break;
                default:
                    status = WordStatus.INVALID;
                    break;
            }
            return status;
        }

        public WordGachaFlag getWordGachaFlag() {
            WordGachaFlag flag;
            // Only 0 and 1 are defined, so a value of 2, for example, yields INVALID.
            switch (word_gacha_flag) {
                case 0:
                    flag = WordGachaFlag.NOT_FOUND_AT_GACHA;
                    break;
                case 1:
                    flag = WordGachaFlag.FOUND_AT_GACHA;
                    break;
                default:
                    flag = WordGachaFlag.INVALID;
                    break;
            }
            return flag;
        }
    }

    @Nullable private WordGet.Response mRes;

    public WordGet(final Context c, final String sessionId, final int eventId) {
        super(c, Type.WORD_GET);

        mReq.session_id = sessionId;
        mReq.event_id = eventId;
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
        // The cast throws ClassCastException for any other Response type.
        mRes = (Response) res;
    }

    @Nullable
    public Response getResponseObject() {
        return mRes;
    }


    @Override
    public int getResponseResultCode() {
        // Without a stored reply, the result code reads as ResultCodes.INVALID.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

    @Nullable
    public WordListItem[] getWordList() {
        // Null when no reply is stored, and also when the reply carries no word_list.
        return (mRes == null) ? null : mRes.word_list;
    }
}
