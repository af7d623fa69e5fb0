package com.velnotra.common;

/**
 * ユーザー居場所情報(居場所名は DataManager._userPlaceName に保持)
 */
public class PlaceInfo {
}
