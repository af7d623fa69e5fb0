/*
 * One event's serialized progress; the Calendar and status fields may be null, while
 * hasDrawnTenGacha defaults to false.
 */
package com.zenvito.lagclient.data;

import com.zenvito.lagclient.event.EventStatus;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 保存用のイベント 1 件分 (Data_1_0)。
 */
final class EventData_1_0 implements Serializable {
    private static final long serialVersionUID = 1L;

    EventStatus status;
    Calendar lastAnswered;
    Calendar clearedDate;
    boolean hasDrawnTenGacha;
}
