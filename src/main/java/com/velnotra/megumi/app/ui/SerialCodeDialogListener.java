package com.velnotra.megumi.app.ui;

/**
 * シリアルコード入力ダイアログのリスナ
 */
public interface SerialCodeDialogListener {
    /**
     * シリアルコードの入力完了
     * @param code 入力されたコード
     */
    void inputtedSerialCode(String code);
}
