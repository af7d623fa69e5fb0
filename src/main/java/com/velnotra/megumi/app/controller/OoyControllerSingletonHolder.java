/*
 * Keeps the app's single OoyController in a static field; getOoyController returns null until
 * setOoyController has been called.
 */
package com.velnotra.megumi.app.controller;

/**
 * アプリ全体で使う OoyController（メインアクティビティ）の保持
 */
public final class OoyControllerSingletonHolder {
	private static OoyController sController = null;

	private OoyControllerSingletonHolder() {
	}

	public static void setOoyController(OoyController controller) {
		sController = controller;
	}

	public static OoyController getOoyController() {
		return sController;
	}
}
