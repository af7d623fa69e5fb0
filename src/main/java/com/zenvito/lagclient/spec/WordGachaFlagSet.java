/*
 * Builds the request that writes back each word's gacha flag and status for an event, together
 * with the gacha type and an optional item id and count. The constructor turns the two enum arrays
 * into Integer code arrays. The overrides give the RequestResponse base the request object and the
 * Response class. The reply is only a result code, which setResponseObject stores.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.event.GachaType;
import com.zenvito.lagclient.event.WordGachaFlag;
import com.zenvito.lagclient.event.WordStatus;

public class WordGachaFlagSet extends RequestResponse {
    private WordGachaFlagSet.Request mReq = new WordGachaFlagSet.Request();

    @Keep
    private static class Request implements RequestResponse.Request {
        /**
         * Indexed by word id from 1 to 12; index 0 is always null.
         */
        @Digit(1) @MustSpecify Integer[] word_status;
        @Digit(1) @MustSpecify Integer[] word_gacha_flag;
        @Digit(1) @MustSpecify int gacha_type;
        @AlphaNum(64) @MustSpecify String session_id;
        @Digit(5) @MustSpecify int event_id;
        /**
         * itemId and itemNum are copied as given, so either may be null.
         */
        @Digit(5) @OptionParameter Integer item_id;
        @Digit(3) @OptionParameter Integer  item_num;
    }

    @Keep
    private static class Response implements RequestResponse.Response {
        int result_code;
    }

    @Nullable private Response mRes;

    public WordGachaFlagSet(final Context c, final String sessionId, final int eventId,
                            final WordGachaFlag[] gachaFlag,
                            final WordStatus[] wordStatus,
                            final Integer itemId, final Integer itemNum,
                            final GachaType gachaType) {
        super(c, Type.WORD_GACHA_FLAG_SET);

        mReq.session_id = sessionId;
        mReq.event_id = eventId;
        // Both arrays have 13 slots so the word id can serve directly as the index; each input
        // array needs at least 13 entries or the loop throws ArrayIndexOutOfBoundsException.
        Integer[] newWordGachaFlag = new Integer[13];
        Integer[] newWordStatus = new Integer[13];
        for (int wid=1; wid < 13; wid++) {
            if (gachaFlag[wid] == null) {
                newWordGachaFlag[wid] = null;
            } else {
                // FOUND_AT_GACHA goes out as 1 and NOT_FOUND_AT_GACHA as 0, the same codes WordGet
                // decodes; any other value, such as INVALID, goes out as null.
                switch (gachaFlag[wid]) {
                    case NOT_FOUND_AT_GACHA:
                        newWordGachaFlag[wid] = 0;
                        break;
                    case FOUND_AT_GACHA:
                        newWordGachaFlag[wid] = 1;
                        break;
                    default:
                        // すべての enum が列挙されていれば無視できるか
                        newWordGachaFlag[wid] = null;
                        break;
                }
            }

            if (wordStatus[wid] == null) {
                newWordStatus[wid] = null;
            } else {
                // For example, wordStatus[3] = TRIED_TO_ANSWER becomes newWordStatus[3] = 2;
                // NOT_GET is 0 and HAS_IDEA_BUT_NOT_SAID_YET is 1.
                switch (wordStatus[wid]) {
                    case NOT_GET:
                        newWordStatus[wid] = 0;
                        break;
                    case HAS_IDEA_BUT_NOT_SAID_YET:
                        newWordStatus[wid] = 1;
                        break;
                    case TRIED_TO_ANSWER:
                        newWordStatus[wid] = 2;
                        break;
                    default:
                        // すべての enum が列挙されていれば無視できるか
                        newWordStatus[wid] = null;
                        break;
                }
            }
        }
        mReq.word_gacha_flag = newWordGachaFlag;
        mReq.word_status = newWordStatus;
        mReq.item_id = itemId;
        mReq.item_num = itemNum;
        // Same encoding as WordGacha: FREE 1, PAID_3 2, PAID_10 3; any other value leaves 0.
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
        // Throws ClassCastException for a reply of any other Response type.
        mRes = (Response) res;
    }

    @Nullable
    public Response getResponseObject() {
        return mRes;
    }


    @Override
    public int getResponseResultCode() {
        // ResultCodes.INVALID until a reply has been stored.
        return (mRes == null) ? ResultCodes.INVALID : mRes.result_code;
    }

}
