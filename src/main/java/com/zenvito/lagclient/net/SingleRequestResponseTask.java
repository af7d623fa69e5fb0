/*
 * Performs one HTTPS exchange for a RequestResponse off the main thread, storing the status,
 * headers and body on that same object, and then hands it to the owning ClientManager_impl on the
 * main thread. The manager is held only weakly; if it is gone, the task skips the network work and
 * reports nothing. Failures are not thrown. Before any network work the task marks the object
 * RESPONSE_INCOMPLETE, and it replaces that mark only for specific connection or I/O failures.
 * setManager must be called before execute, or doInBackground returns null at once.
 */
package com.zenvito.lagclient.net;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.ResultCodes;
import com.zenvito.lagclient.spec.ServerDateTimeGet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class SingleRequestResponseTask extends AsyncTask<RequestResponse, Void, RequestResponse> {

    /**
     * Null until setManager is called; getManager treats that the same as a manager that has been
     * collected.
     */
    @Nullable private WeakReference<ClientManager_impl> mManager;

    /**
     * このタスクを実行するマネージャを設定する
     */
    void setManager(@Nullable ClientManager_impl manager) {
        // Even a null manager is wrapped, so getManager then returns null and the task does
        // nothing.
        mManager = new WeakReference<>(manager);
    }

    @Nullable private ClientManager_impl getManager() {
        return mManager == null ? null : mManager.get();
    }

    @Override
    protected RequestResponse doInBackground(RequestResponse... params) {
        // Returning null here still runs onPostExecute, which passes the null on to the manager if
        // the manager is still alive.
        if (params.length < 1) { return null; }
        ClientManager_impl manager;
        // Only the manager's presence is checked; if it has been collected, no request is sent.
        if ((manager = getManager()) == null) { return null; }
        RequestResponse out = params[0];
        if (out == null) { return null; }

        // レスポンス受信完了までは「レスポンス不完全」とする
        out.setErrorCode(ResultCodes.RESPONSE_INCOMPLETE);
        final String request_url = out.getServerApiName();
        DbgLog.d("request url: " + request_url);
        // The body is built here only to check that it is non-null; performRequest builds it again
        // when writing a POST.
        final String request_body = out.buildRequestBody();
        DbgLog.d("request body: " + request_body);
        // A null body ends the task with the error code still RESPONSE_INCOMPLETE.
        if (request_body == null) { return out; }

        final HttpsURLConnection conn;
        // On failure, performRequest has already recorded any error code it could classify.
        if ((conn = performRequest(out)) == null) { return out; }

        performResponse(conn, out);
        // Disconnect runs only after performResponse has read, or given up on, the whole response.
        conn.disconnect();

        return out;
    }

    @Nullable private HttpsURLConnection performRequest(RequestResponse out) {
        final URL url;
        HttpsURLConnection conn;
        try {
            url = new URL(out.getServerApiName());
            conn = (HttpsURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            out.setErrorCode(ResultCodes.SOME_NETWORK_ERROR);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            out.setErrorCode(ResultCodes.SOME_NETWORK_ERROR);
            e.printStackTrace();
            return null;
        }

        // HEAD requests return only headers, and performResponse stores those headers; no request
        // body is written for this request type.
        if (out instanceof ServerDateTimeGet) {
            // HTTP メソッドの選択
            // - 日時取得リクエストなら HEAD
            try {
                conn.setRequestMethod("HEAD");
            } catch (ProtocolException e) {
                e.printStackTrace();
                // A failure here returns without changing the error code, which stays
                // RESPONSE_INCOMPLETE.
                return null;
            }
        } else {
            // - 他 (ユーザ情報登録・ログインなど) なら POST
            conn.setDoOutput(true);
        }

        // 301 Moved Permanently などの処理を行わない設定
        conn.setInstanceFollowRedirects(false);
        // Caching is off so every call reaches the server instead of a stored response.
        conn.setUseCaches(false);
        // User-Agent 設定
        conn.setRequestProperty("User-Agent", out.getUserAgent());
        // リクエスト言語を日本語に設定
        conn.setRequestProperty("Accept-Language", "jp");

        // タイムアウト時間のセット
        conn.setConnectTimeout(5000);
        // Connecting and each read are each limited to 5 seconds.
        conn.setReadTimeout(5000);

        // For POST requests, getOutputStream is where the connection is actually opened, so
        // connection errors show up here.
        if (!(out instanceof ServerDateTimeGet)) {
            // リクエスト BODY の設定 (日時取得リクエスト以外)
            final OutputStream stream;
            try {
                stream = conn.getOutputStream();
                // PrintStream encodes the body with the platform default charset, which is UTF-8
                // on Android.
                PrintStream ps = new PrintStream(stream);
                ps.print(out.buildRequestBody());
                stream.close();
            } catch (ConnectException e) {
                final String msg = e.getMessage();
                // The cause is picked from the system error name in the message. A
                // ConnectException matching none of the three names leaves RESPONSE_INCOMPLETE.
                if (msg.contains("ENETUNREACH")) {
                    // ネットワーク接続エラー
                    out.setErrorCode(ResultCodes.NETWORK_NOT_CONNECTED);
                    DbgLog.e("ネットワーク接続エラー");
                } else if (msg.contains("EHOSTUNREACH")) {
                    // サーバへの接続エラー
                    out.setErrorCode(ResultCodes.SERVER_NOT_FOUND);
                    DbgLog.e("サーバ接続エラー");
                } else if (msg.contains("ETIMEDOUT")) {
                    out.setErrorCode(ResultCodes.SERVER_TIME_OUT);
                    DbgLog.e("タイムアウト");
                } else {
                    e.printStackTrace();
                }
                return null;
            } catch (IOException e) {
                // Any other write failure is recorded as a general I/O error.
                out.setErrorCode(ResultCodes.NETWORK_IO_ERROR);
                e.printStackTrace();
                return null;
            }
        }

        return conn;
    }

    private void performResponse(HttpsURLConnection conn, RequestResponse out) {
        // HTTP ステータスコードの受信
        try {
            // For HEAD requests, this call is where the connection is actually made.
            int status = conn.getResponseCode();
            out.setHttpResponseCode(status);
            out.setResponseHeader(conn.getHeaderFields());
            // Any status other than 200, including redirects, which are not followed, stops here
            // after the status and headers are saved. The error code is left unchanged.
            switch (status) {
                case HttpsURLConnection.HTTP_OK:
                    break;
                default:
                    DbgLog.e("HTTP Response is not OK: " + status);
                    return;
            }
        } catch (IOException e) {
            out.setErrorCode(ResultCodes.NETWORK_IO_ERROR);
            e.printStackTrace();
            return;
        }

        // レスポンス本体の受信
        InputStream is;
        InputStreamReader isr;
        BufferedReader br;
        String s;
        StringBuilder responseBodyStr = new StringBuilder();
        try {
            is = conn.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            // Each line loses its terminator in readLine and gets "\n" back, so the body always
            // ends with a newline when it is not empty.
            while ((s = br.readLine()) != null) {
                responseBodyStr.append(s).append("\n");
            }
            br.close();
            isr.close();
            is.close();
        } catch (IOException e) {
            out.setErrorCode(ResultCodes.NETWORK_IO_ERROR);
            e.printStackTrace();
            return;
        }

        // The body is stored only after it has been read completely; a read failure leaves it
        // unset.
        out.setResponseBody(responseBodyStr.toString());
    }

    @Override
    protected void onPostExecute(@Nullable RequestResponse result) {
        if (result != null) {
            int code = result.getResponseResultCode();
            DbgLog.d("response result code = " + code);
        }

        ClientManager_impl manager;
        // If the manager has been collected while the request ran, the result is dropped.
        if ((manager = getManager()) == null) { return; }
        manager.onServerResponse(result);
    }

}
