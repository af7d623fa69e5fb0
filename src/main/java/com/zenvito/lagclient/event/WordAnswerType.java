/*
 * Declaration order makes each answer type's ordinal() equal its wire code, with INVALID at 0.
 */
package com.zenvito.lagclient.event;

/**
 * 単語を答えたときの扱い。通信では RIGHT_ANSWER 1, BAD_IDEA 2, NOT_MAKE_SENSE 3。
 */
public enum WordAnswerType {
    INVALID,
    RIGHT_ANSWER,
    BAD_IDEA,
    NOT_MAKE_SENSE
}
