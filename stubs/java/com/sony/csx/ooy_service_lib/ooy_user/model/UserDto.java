// Stand-in for the voice-agent SDK's user record (outside code that cannot be had): a type only.
package com.sony.csx.ooy_service_lib.ooy_user.model;

/**
 * ユーザー情報（型のみ）
 */
public class UserDto {
}
