/*
 * ordinal() sits one above each wire code, since INVALID takes ordinal 0.
 */
package com.zenvito.lagclient.event;

/**
 * 単語がガチャで見つかったか。通信では NOT_FOUND_AT_GACHA 0, FOUND_AT_GACHA 1。
 */
public enum WordGachaFlag {
    INVALID,
    NOT_FOUND_AT_GACHA,
    FOUND_AT_GACHA
}
