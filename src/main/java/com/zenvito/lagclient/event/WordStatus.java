/*
 * ordinal() sits one above each wire code because INVALID comes first.
 */
package com.zenvito.lagclient.event;

/**
 * 単語の状態。通信では NOT_GET 0, HAS_IDEA_BUT_NOT_SAID_YET 1, TRIED_TO_ANSWER 2。
 */
public enum WordStatus {
    INVALID,
    NOT_GET,
    HAS_IDEA_BUT_NOT_SAID_YET,
    TRIED_TO_ANSWER
}
