package com.velnotra.megumi.app.ui;

/**
 * モデル変更コード発行ダイアログインタフェース
 */
public interface CodeIssuingDialogListener {
    /**
     * モデル変更コード発行時
     * */
    public void modelChangeCodeIssuing();
    /**
     * 発行成功時処理
     */
    public void onSucceeded();
}
