/*
 * Four positions; INVALID precedes BEFORE, IN_PERIOD and AFTER in declaration order.
 */
package com.zenvito.lagclient.event;

/**
 * 現在時刻から見たイベントの開催期間の位置。
 */
public enum EventPeriod {
    INVALID,
    BEFORE,
    IN_PERIOD,
    AFTER
}
