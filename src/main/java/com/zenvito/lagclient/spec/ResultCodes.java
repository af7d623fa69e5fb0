/*
 * Integer result codes shared by the request classes: server result codes (0 and the 1000–3400
 * range), client-side error codes (10–23) and INVALID (-1). Several names share a value:
 * INVALID_SESSION_ID is 1003, PIN_EXPIRATION_OUT_OF_DATE is 1002, DB_ERROR is 2001,
 * SESSION_CHANGE_CODE_NOT_FOUND is 3002, and 3001 has two names. Because of this, a switch over
 * these values can list only one name for each number. The four annotations are source-only
 * markers with no value list, so the compiler does not check which constants are passed.
 */
package com.zenvito.lagclient.spec;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ResultCodes {

    public static final int INVALID = -1;

    // サーバが返す結果コード
    public static final int RESULT_OK = 0; // 処理成功
    public static final int INVALID_REQUEST_PARAM = 1001; // リクエストパラメータ不正
    public static final int AUTH_FAILED = 1002; // 認証失敗
    /**
     * The qualified name lets this refer to a constant declared further down. It is a compile-time
     * constant, so it resolves to 1003.
     */
    public static final int INVALID_SESSION_ID = ResultCodes.SESSION_CANNOT_START; // 無効なセッションID
    public static final int API_NOT_PERMITTED = 1005; // 利用不可なAPI
    public static final int SESSION_EXPIRATION_OUT_OF_DATE = 1004; // セッション有効期限切れ
    public static final int PIN_EXPIRATION_OUT_OF_DATE = AUTH_FAILED; // PIN有効期限切れ
    public static final int SERVER_SYSTEM_ERROR = 99999; // サーバシステムエラー

    /**
     * Resolves to 2001, the same value as PIN_CANNOT_ISSUE.
     */
    public static final int DB_ERROR = ResultCodes.PIN_CANNOT_ISSUE; // DBエラー（発行時）

    // クライアントエラー
    public static final int CLIENT_ERROR = 20; // プログラムエラー

    public static final int SESSION_CANNOT_START = 1003;

    // PIN サーバが返す結果コード
    public static final int PIN_CANNOT_ISSUE = 2001; // 発行できません
    public static final int PIN_IS_NOT_CORRECT = 2002; // 正しくありません
    public static final int PIN_ISSUE_CHECK_FAILED = 2003; // 発行チェック
    public static final int PIN_CONSUME_CHECK_FAILED = 2004; // コンシュームチェック
    public static final int PIN_CONSUME_MAX_OUT = 2005; // 取消しの最大回数を超えている
    public static final int PIN_DELETED = 2006; // 取消されたPIN

    // セッションID交換
    public static final int TOO_EARLY_TO_CHANGE_SESSION = 3001; // 変更が早すぎる
    /**
     * Same value as TOO_EARLY_TO_CHANGE_SESSION, so the two cannot be told apart by value.
     */
    public static final int DOWNLOAD_PIN_NOT_SPECIFIED = 3001;
    public static final int DOWNLOAD_CONTENT_NOT_EXIST = 3002; // 変更後もダウンロードするものなし
    public static final int SESSION_CHANGE_CODE_NOT_FOUND = DOWNLOAD_CONTENT_NOT_EXIST;
    public static final int SESSION_CHANGE_CODE_ALREADY_USED = 3003;
    public static final int SESSION_CHANGE_CODE_OUT_OF_DATE = 3004; // セッション交換コードが無効
    public static final int SESSION_CHANGE_CODE_EXPIRED = 3005; // セッション交換コードの有効期限切れ
    public static final int CLIENT_USER_ID_NOT_MATCHED = 3006;
    public static final int DB_ERROR_ON_SESSION_CHANGE = 3007;

    // ガチャとイベント
    public static final int INVALID_EVENT_ID = 3101; // イベントIDが無効
    public static final int INVALID_EVENT_STATUS = 3102; // イベント状態が無効
    public static final int INVALID_WORD_STATUS = 3201; // ワード状態が無効
    public static final int INVALID_GACHA_TYPE = 3301; // ガチャ種別無効
    public static final int SESSION_ID_NOT_FOUND = 3401; // セッションID非設定

    // その他
    public static final int RESPONSE_INCOMPLETE = 22; // レスポンスが不完全
    /**
     * Set by RequestResponse.setResponseBody when Gson cannot parse the body.
     */
    public static final int MALFORMED_JSON = 23;

    // 通信エラー
    public static final int NETWORK_ERROR = 10; // ネットワークエラー
    public static final int NETWORK_NOT_CONNECTED = 11; // ネットワークなし（圏外等）
    public static final int SERVER_NOT_FOUND = 12; // サーバが存在しない
    public static final int SERVER_TIME_OUT = 13; // サーバ通信のタイムアウト
    public static final int NETWORK_IO_ERROR = 14; // 通信のIOエラー
    public static final int SOME_NETWORK_ERROR = 15; // 通信のその他エラー

    /**
     * Initial error code of every RequestResponse, before any send has been recorded.
     */
    public static final int NO_REQUEST = 21; // リクエスタ未実行

    /**
     * Holds constants only and is never instantiated.
     */
    private ResultCodes() {
    }

    // PINコンシュームのリザルトコード
    @Retention(RetentionPolicy.SOURCE)
    public @interface PinResponseResultCode {}

    // サーバからのリザルトコード
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseResultCode {}

    // HTTPステータスコード
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpStatusCode {}

    // エラーコード
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {}
}
