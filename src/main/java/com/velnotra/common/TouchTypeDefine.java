/*
 * Names the three places on the character that a tap can hit.
 */
package com.velnotra.common;

/**
 * キャラクターのタッチ種別
 */
public final class TouchTypeDefine {
	public enum TouchType {
		/** 体 */
		Tap_Chara,
		/** 胸 */
		Tap_Chest,
		/** 頭 */
		Tap_Head
	}

	private TouchTypeDefine() {}
}
