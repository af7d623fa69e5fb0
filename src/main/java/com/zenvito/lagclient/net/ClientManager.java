/*
 * A static front for one lazily created ClientManager_impl: requests are passed to it, and the
 * outcome of the last request is read back as codes and turned into Japanese messages for the
 * user. Result code 0 means success. Code -1 means a client-side communication failure, described
 * further by the implementation's last error code and HTTP status. Any other value is a server
 * result code looked up in a table. There are two tables, a general one and one for the PIN API;
 * in the PIN table, codes 2003 and 2004 are refined by check values the caller supplies.
 */
package com.zenvito.lagclient.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.ResultCodes;

import java.net.HttpURLConnection;

/**
 * 通信クライアントのシングルトンクラス。
 */
public final class ClientManager {

    /**
     * Stays null until the first getInstance call, then holds the same instance from then on.
     */
    @Nullable private static ClientManager_impl sInstance = null;

    /**
     * The listener may be null; the request object is passed on unchanged.
     */
    public static void startRequest(@Nullable OnResponseListener listener, RequestResponse rr) {
        getInstance().startRequest(listener, rr);
    }

    public static int getLastResultCode() {
        return  getInstance().getLastResultCode();
    }

    /**
     * Only an exact 0 counts as success; every other value, including -1, is a failure.
     */
    public static boolean isLastResultSuccess() {
        return getLastResultCode() == 0;
    }

    /**
     * Returns a fixed text for success, the application-error text for -1, or a table entry for
     * server codes. For example, 3003 gives the "already used" text, and an unlisted 4000 gives
     * "不明なリザルトコード：4000".
     */
    @NonNull public static String getLastResultMessage() {
        String message;
        if (isLastResultSuccess()) {
            message = "成功";
        } else {
            final int errCode = getLastResultCode();
            // -1 is the marker for client-side failures; the actual cause is kept separately in
            // the implementation's error code.
            if (errCode == -1) {
                // アプリケーションエラー（通信エラー）
                message = getApplicationErrorMessage();
            } else {
                // 基盤サーバーのエラー
                switch (errCode) {
                    // These meanings apply only to the general API; the PIN table gives some of
                    // the same numbers, such as 1002 and 1003, different texts.
                    case 1001:
                        message = "不正なリクエストパラメータです";
                        break;
                    case 1002:
                        message = "認証に失敗しました";
                        break;
                    case 1003:
                        message = "無効なセッション ID です";
                        break;
                    case 2001:
                        message = "DB エラーが発生しました";
                        break;
                    case 3001:
                        message = "機種変更の間隔がみじかすぎます";
                        break;
                    case 3002:
                        message = "機種変更コードが見つかりませんでした";
                        break;
                    case 3003:
                        message = "機種変更コードはすでに使用されています";
                        break;
                    case 3004:
                        message = "機種変更コードの期限が切れています";
                        break;
                    case 3005:
                        message = "機種変更コードが最新ではありません";
                        break;
                    case 3006:
                        message = "機種変更前のユーザと一致しません";
                        break;
                    case 3007:
                        message = "機種変更処理時に DB エラーが発生しました";
                        break;
                    case 3101:
                        message = "無効なイベント ID です";
                        break;
                    case 3102:
                        message = "無効なイベントステータスです";
                        break;
                    case 3201:
                        message = "無効なワードステータスです";
                        break;
                    case 3301:
                        message = "無効なガチャタイプです";
                        break;
                    case 3401:
                        message = "セッション ID が見つかりません";
                        break;
                    case 99999:
                        message = "サーバのシステムエラー";
                        break;
                    default:
                        message = "不明なリザルトコード：" + errCode;
                        break;
                }
            }
        }
        return message;
    }

    /**
     * Maps the implementation's last error code to text, then adds the HTTP status when one was
     * recorded and it is not 200.
     */
    @NonNull private static String getApplicationErrorMessage() {
        String message;
        final int appErrCode = getInstance().getLastErrorCode();
        switch (appErrCode) {
            case ResultCodes.NETWORK_NOT_CONNECTED:
                message = "ネットワークに接続されていません";
                break;
            case ResultCodes.SERVER_NOT_FOUND:
                message = "サーバに接続できませんでした";
                break;
            case ResultCodes.SERVER_TIME_OUT:
                message = "通信がタイムアウトしました";
                break;
            case ResultCodes.NETWORK_IO_ERROR:
                message = "通信に失敗しました";
                break;
            case ResultCodes.SOME_NETWORK_ERROR:
                message = "通信エラー";
                break;
            case ResultCodes.NO_REQUEST:
                message = "未リクエスト";
                break;
            case ResultCodes.RESPONSE_INCOMPLETE:
                message = "レスポンス不完全";
                break;
            case ResultCodes.MALFORMED_JSON:
                message = "JSON のパースに失敗";
                break;
            default:
                message = "不明なエラーコード：" + appErrCode;
                break;
        }

        // HTTP ステータスコードが 200 以外なら " (ステータスコード)" を付加する
        final int httpStatusCode = getInstance().getLastHttpStatusCode();
        // -1 means no status was recorded. For example, RESPONSE_INCOMPLETE with status 503 gives
        // "レスポンス不完全 (503)", while the same code with status 200 or -1 gives no suffix.
        if (httpStatusCode != -1 && httpStatusCode != HttpURLConnection.HTTP_OK) {
            message += " (" + httpStatusCode + ")";
        }

        return message;
    }

    /**
     * issueCheck is read only for result code 2003, and consumeCheck only for 2004; for every
     * other code both are ignored.
     */
    @NonNull public static String getLastResultMessageOfPin(int issueCheck, int consumeCheck) {
        String message;
        if (isLastResultSuccess()) {
            message = "成功";
        } else {
            final int errCode = getLastResultCode();
            if (errCode == -1) {
                // アプリケーションエラー（通信エラー）
                message = getApplicationErrorMessage();
            } else {
                // 基盤サーバーのエラー
                switch (errCode) {
                    case 1001:
                        message = "不正なリクエストパラメータです";
                        break;
                    case 1002:
                        message = "PIN の有効期限が切れています";
                        break;
                    case 1003:
                        message = "セッションが開始できません";
                        break;
                    case 1004:
                        message = "セッションの有効期限が切れています";
                        break;
                    case 1005:
                        message = "API の接続が許可されていません";
                        break;
                    case 2001:
                        message = "PIN が発券できません";
                        break;
                    case 2002:
                        message = "PIN に誤りがあります";
                        break;
                    case 2003:
                        // For example, issueCheck 2 selects the text saying a PIN you issued
                        // cannot be consumed by you.
                        switch (issueCheck) {
                            case 1:
                                message = "まだ発券されていない PIN です";
                                break;
                            case 2:
                                message = "あなたが発券した PIN を、自身で消費することはできません";
                                break;
                            case 3:
                                message = "他の人が発券した PIN を消費することはできません";
                                break;
                            default:
                                // Unknown check values are shown with the code, for example
                                // "不明なリザルトコード：2003, issue_check = 0".
                                message = "不明なリザルトコード：" + errCode
                                        + ", issue_check = " + issueCheck;
                                break;
                        }
                        break;
                    case 2004:
                        // consumeCheck 1 means another user already consumed the PIN, and 2 means
                        // this user already did.
                        switch (consumeCheck) {
                            case 1:
                                message = "すでに他の人に消費されている PIN です";
                                break;
                            case 2:
                                message = "この PIN は、すでに消費しています";
                                break;
                            default:
                                message = "不明なリザルトコード：" + errCode
                                        + ", consume_check = " + consumeCheck;
                                break;
                        }
                        break;
                    case 2005:
                        message = "PIN の消費上限に達しています";
                        break;
                    case 2006:
                        message = "PIN が削除されました";
                        break;
                    case 3001:
                        message = "PIN が指定されていません";
                        break;
                    case 3002:
                        message = "ダウンロードコンテンツが存在しません";
                        break;
                    case 99999:
                        message = "サーバのシステムエラー";
                        break;
                    default:
                        message = "不明なリザルトコード：" + errCode;
                        break;
                }
            }
        }
        return message;
    }

    /**
     * Creates the implementation on first use; every static method goes through here, so any of
     * them can trigger the creation.
     */
    @NonNull private static ClientManager_impl getInstance() {
        if (sInstance == null) {
            sInstance = new ClientManager_impl();
        }
        return sInstance;
    }

    /**
     * Callback that receives the same RequestResponse object that was sent, now filled in with the
     * response data.
     */
    public interface OnResponseListener {
        void onResponse(RequestResponse rr);
    }

    private ClientManager() { }
}
