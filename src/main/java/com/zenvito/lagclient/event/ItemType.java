/*
 * EventItemInfo maps a missing or unknown type text from item.json to NONE.
 */
package com.zenvito.lagclient.event;

/**
 * アイテムの使い道。名前はインテントで文字列として受け渡されます。
 */
public enum ItemType {
    NONE,
    GACHA,
    GOKIGEN,
    FAMIRES
}
