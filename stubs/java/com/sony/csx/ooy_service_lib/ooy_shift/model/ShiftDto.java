// Stand-in for the voice-agent SDK's work-shift record (outside code that cannot be had): a type only.
package com.sony.csx.ooy_service_lib.ooy_shift.model;

/**
 * 出勤情報（型のみ）
 */
public class ShiftDto {
}
