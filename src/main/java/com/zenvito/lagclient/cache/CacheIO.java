/*
 * Reads and writes one ICache object as JSON in an app-private file, and deletes that file,
 * reporting each outcome through a callback instead of an exception. CacheReactor supplies the
 * file name from CacheNames and the concrete class Gson parses into, and turns these callbacks
 * into its own hooks. Everything runs synchronously, so a callback fires before read or write
 * returns. Reading and writing both use the platform default charset of InputStreamReader and
 * OutputStreamWriter, so the two must be changed together.
 */
package com.zenvito.lagclient.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 各種類型（アイテム配布、アイテム配布通知、アカウント登録、バックアップ）に
 * 対するキャッシュを読込・保存するためのクラスです。
 * @param <T> キャッシュの処理対象の型。
 *            この型のインスタンスの保存・読込を行います。
 */
public final class CacheIO<T extends ICache> {
    /**
     * キャッシュの読み込みにおけるエラーの種別を表します。
     */
    public enum ReadErrorKind {
        /**
         * キャッシュファイルが存在しません。
         */
        CACHE_NOT_FOUND,
        /**
         * キャッシュファイルの読み込み途中にエラーが発生しました。
         * データは完全なものではありません。
         */
        COULD_NOT_READ_COMPLETELY,
        /**
         * キャッシュの解析に失敗しました。
         */
        COULD_NOT_PARSE,
    }

    /**
     * Separator put back between the lines that readLine returns without their terminators.
     */
    private static final char LINE_ENDING = '\n';

    /**
     * キャッシュの読み込みを行います。
     * 読み込み結果（エラーなど）はコールバックに通知されます。
     * @param context アプリケーションコンテキスト。
     * @param filePath 保存先のファイル名。
     * @param clazz T の具象型の Class データ。
     * @param callback 読み込み結果を通知するためのコールバック。
     */
    /* package */ void read(@NonNull Context context,
                            @NonNull String filePath,
                            @NonNull Class<T> clazz,
                            @NonNull ReadCallback<T> callback) {
        final StringBuilder data = new StringBuilder();
        FileInputStream fin;
        try {
            // Any IOException here, typically FileNotFoundException, is reported as
            // CACHE_NOT_FOUND, which CacheReactor treats as having no cache rather than as an
            // error.
            fin = context.openFileInput(filePath);
        } catch (IOException e) {
            callback.onError(ReadErrorKind.CACHE_NOT_FOUND);
            return;
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        String line;
        boolean isSuccess = false;
        try {
            while ((line = reader.readLine()) != null) {
                // The separator goes only before lines after the first non-empty content, so a
                // trailing newline is dropped: "{}\n" reads back as "{}".
                if (data.length() > 0) {
                    data.append(LINE_ENDING);
                }
                data.append(line);
            }
            isSuccess = true;
        } catch (IOException e) {
        }
        // The reader is closed on both the success and the failure path. A failure to close is
        // ignored, because the outcome is already decided by isSuccess.
        try {
            reader.close();
        } catch (IOException ignored) {
        }
        if (! isSuccess) {
            callback.onError(ReadErrorKind.COULD_NOT_READ_COMPLETELY);
            return;
        }
        final Gson gson = new Gson();
        final T cache;
        try {
            // Only JsonSyntaxException is mapped to COULD_NOT_PARSE; any other runtime exception
            // from Gson propagates to the caller.
            cache = gson.fromJson(data.toString(), clazz);
        } catch (JsonSyntaxException e) {
            callback.onError(ReadErrorKind.COULD_NOT_PARSE);
            return;
        }

        callback.onRead(cache);
    }

    /**
     * キャッシュの書き込みにおけるエラーを表します。
     */
    enum WriteErrorKind {
        /**
         * 渡されたキャッシュ情報を JSON 形式に変換することができませんでした。
         */
        COULD_NOT_SERIALIZE,
        /**
         * キャッシュのファイルを開くことができませんでした。
         */
        COULD_NOT_OPEN_FILE,
        /**
         * データの書き込みが途中で失敗しました。保存されたデータは破損している可能性があります。
         */
        COULD_NOT_WRITE_COMPLETELY,
    }

    /**
     * キャッシュの書き込みを行います。
     * 書き込み結果はコールバックが与えられていればそれに通知されます。
     * @param context アプリケーションコンテキスト。
     * @param filePath 保存先のファイル名。
     * @param cache 書き込むデータ。
     * @param callback 書き込み結果を受け取るためのコールバック。
     */
    /* package */ void write(@NonNull Context context,
                             @NonNull String filePath,
                             @NonNull T cache,
                             @Nullable WriteCallback callback) {
        // Serializing before the file is opened matters: openFileOutput with MODE_PRIVATE
        // truncates an existing file, so a serialization failure leaves the previous cache intact.
        final Gson gson = new Gson();
        final String cacheContent;
        try {
            cacheContent = gson.toJson(cache);
        } catch (JsonIOException e) {
            if (callback != null) {
                callback.onError(WriteErrorKind.COULD_NOT_SERIALIZE);
            }
            return;
        }

        FileOutputStream fout;
        try {
            fout = context.openFileOutput(filePath, Context.MODE_PRIVATE);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(WriteErrorKind.COULD_NOT_OPEN_FILE);
            }
            return;
        }
        final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fout));
        boolean isCompleted = false;
        try {
            // If this throws, the file may already hold only a prefix of the JSON, and the failure
            // is reported as COULD_NOT_WRITE_COMPLETELY.
            writer.write(cacheContent);
            isCompleted = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            writer.close();
        } catch (IOException e) {
            // The buffered content is flushed here, so a failed close leaves the file incomplete.
            isCompleted = false;
        }

        if (! isCompleted) {
            if (callback != null) {
                callback.onError(WriteErrorKind.COULD_NOT_WRITE_COMPLETELY);
            }
            return;
        }
        // Success is reported only after close has flushed the buffer without error.
        if (callback != null) {
            callback.onWrite();
        }
    }

    /**
     * Each read call ends in exactly one of these methods, unless an unchecked exception escapes.
     */
    interface ReadCallback<T> {
        void onRead(T cache);
        void onError(ReadErrorKind error);
    }

    interface WriteCallback {
        void onWrite();
        void onError(WriteErrorKind error);
    }

    /**
     * キャッシュ情報の削除を行います。
     * @param context アプリケーションコンテキスト。
     * @param filePath 削除するキャッシュファイルの名前。
     */
    /* package */ void delete(@NonNull Context context,
                              @NonNull String filePath) {
        // Context.deleteFile returns false when the file is absent. The result is discarded, so
        // deleting a missing cache is a silent no-op.
        context.deleteFile(filePath);
    }
}
