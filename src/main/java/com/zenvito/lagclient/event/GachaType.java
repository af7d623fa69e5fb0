/*
 * ordinal() runs 0 to 2 here, one below each wire code.
 */
package com.zenvito.lagclient.event;

/**
 * ガチャの種類。通信では FREE 1, PAID_3 2, PAID_10 3。
 */
public enum GachaType {
    FREE,
    PAID_3,
    PAID_10
}
