package com.velnotra.megumi.app.ui;

/**
 * モデルチェンジ用ダイアログのリスナ
 */
public interface ModelChangeDialogListener {

    /**
     * モデルチェンジの実行
     */
    void modelChangeExecution();

    /**
     * モデルチェンジの成功
     */
    void modelChangeSuccess();

    /**
     * 入力完了
     *
     * @param code 入力されたコード
     */
    void inputtedModelChangeCode(String code);

    /**
     * リトライ
     */
    void modelChangeRetry();

    /**
     * キャンセル
     */
    void modelChangeCancel();
}
