/*
 * Compile-time flags for debugging, log sending, test user agent, staging server, purchase
 * debugging and the language screen, all false.
 */
package com.velnotra.config;

/**
 * アプリ共通のデバッグ設定
 */

public final class AppConfig {
    /**
     * As constants, code guarded by them can be dropped from builds while false.
     */
    public static final boolean DEBUG_FLAG = false;

    //ログ送信フラグ
    public static final boolean LAG_LOG_ENABLED = false;

    //テスト時のみtrueにしてください。本番ではfalse.
    public static final boolean LAG_TEST_USER_AGENT = false;

    //ステージング サーバー接続フラグ
    public static final boolean LAG_STAGING = false;

    //商品課金処理のデバッグ用サーバー接続フラグ
    public static final boolean PURCHASE_DEBUG_FLAG = false;

    //言語指定画面の表示フラグ
    public static final boolean LANGUAGE_DEBUG_FLAG = false;
    private AppConfig(){}// インスタンス化防止
}
