/*
 * Declaration order runs INVALID, NOT_OPENED_YET, THINKING, CLEARED, giving ordinals 0 to 3.
 */
package com.zenvito.lagclient.event;

/**
 * イベントの進み具合。状態は前にしか進みません (MonthlyEventInfo.setStatus)。
 */
public enum EventStatus {
    INVALID,
    NOT_OPENED_YET,
    THINKING,
    CLEARED
}
