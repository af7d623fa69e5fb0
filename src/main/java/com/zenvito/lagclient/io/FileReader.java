/*
 * Loads JSON files from the app's assets, either as plain text or as AES-encrypted bytes, and
 * turns them into objects with Gson. Each public method opens the asset, reads or decrypts all of
 * it into one string, closes the stream, and then parses the string. Each step returns null when
 * it fails, and the next step accepts that null, so on I/O, decryption or JSON syntax failures the
 * caller gets null instead of an exception. Every member is static, and no state is kept between
 * calls.
 */
package com.zenvito.lagclient.io;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * テキスト・JSON 文字列をオブジェクトに変換するファイルリーダ。
 */
public final class FileReader {

    /**
     * Appended after every line read, so the assembled text always ends with a newline even if the
     * file did not; for JSON this extra whitespace is harmless.
     */
    private static final String NEW_LINE = "\n";    // 改行文字

    /**
     * assets 内の JSON ファイルをオブジェクトに変換する
     *
     * @param context 実行コンテキスト
     * @param filename JSON ファイルのファイル名
     * @param clazz 変換先のクラス
     * @param <T> 変換先の型
     * @return 変換に成功したらオブジェクト、失敗したら null
     */
    @Nullable
    public static <T> T getTypedObjectFromJsonTextInAssets(
            Context context, String filename, Class<T> clazz) {
        // openAsset returns null if the asset cannot be opened; readEntireText and closeAsset both
        // accept null, so that failure passes through as a null result.
        BufferedReader br = openAsset(context, filename);
        String jsonStr = readEntireText(br);
        // The stream is closed before parsing because the whole text is already held in memory.
        closeAsset(br);
        return parseJsonStr(jsonStr, clazz);
    }

    /**
     * assets 内の暗号化された JSON ファイルをオブジェクトに変換する
     * @param context 実行コンテキスト
     * @param filename JSON ファイルのファイル名
     * @param seed 暗号化時に適用した AES の seed 値
     * @param clazz 変換先のクラス
     * @param <T> 変換先の型
     * @return 変換に成功したらオブジェクト、失敗したら null
     */
    @Nullable
    public static <T> T getTypedObjectFromEncryptedJsonTextInAssets(
            Context context, String filename, int seed, Class<T> clazz) {
        // A raw byte stream is used here instead of a reader, because the ciphertext is binary and
        // decoding it as characters would corrupt it.
        InputStream is = openAssetStream(context, filename);
        String jsonStr = decryptEntireText(is, seed);
        closeAssetStream(is);
        return parseJsonStr(jsonStr, clazz);
    }

    @Nullable private static BufferedReader openAsset(Context context, String fileName) {
        BufferedReader br = null;
        InputStreamReader isr;
        InputStream is;

        try {
            is = context.getAssets().open(fileName);
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
        } catch (IOException e) {
            // On failure br stays null, and that null is returned.
            e.printStackTrace();
        }

        return br;
    }

    @Nullable private static InputStream openAssetStream(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    private static void closeAsset(@Nullable BufferedReader br) {
        try {
            if (br != null) { br.close(); }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void closeAssetStream(@Nullable InputStream is) {
        try {
            if (is != null) { is.close(); }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Nullable private static String readEntireText(@Nullable BufferedReader br) {
        String line;
        StringBuilder sb;

        if (br == null) {
            return null;
        }
        sb = new StringBuilder();
        while (true) {
            try {
                // readLine strips the line terminators, so CRLF files come out with plain "\n"
                // line endings.
                line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append(NEW_LINE);
            } catch (IOException e) {
                // If a read fails partway through, the partial text is thrown away rather than
                // parsed.
                e.printStackTrace();
                return null;
            }
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream into memory in 1 KiB chunks and decrypts it in a single doFinal call,
     * so the entire ciphertext must be present before any of it is decrypted.
     */
    @Nullable private static String decryptEntireText(@Nullable InputStream is, int seed) {
        if (is == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        byte[] buf = new byte[1024];

        while (true) {
            try {
                len = is.read(buf);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // read returns -1 only at end of stream; any non-negative count is copied out.
            if (len < 0) {
                break;
            }
            baos.write(buf, 0, len);
        }

        // The int seed becomes its decimal text, for example 1234 becomes "1234", and those
        // characters are the raw key material.
        byte[] dec_byte = decryption(String.valueOf(seed), baos.toByteArray());
        return byteArrayToUtf8(dec_byte);
    }

    /**
     * The AES-128 key length in bytes.
     */
    private static final int AES_MAX_SIZE = 16;

    @Nullable
    private static byte[] decryption(String seedStr, byte[] buf) {
        byte[] result = null;
        final byte[] seedBuf;

        try {
            seedBuf = seedStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }

        // The key buffer starts as all zeros, and up to 16 seed bytes are copied into it. For
        // "1234", bytes 0 to 3 are the characters and bytes 4 to 15 stay zero. An int's decimal
        // text is at most 11 characters ("-2147483648"), so the 16-byte limit never truncates it.
        final byte[] keyBuf = new byte[AES_MAX_SIZE];
        for (int i = 0; i < seedBuf.length && i < AES_MAX_SIZE; i++) {
            keyBuf[i] = seedBuf[i];
        }
        final Key key = new SecretKeySpec(keyBuf, "AES");

        try {
            // Only "AES" is named, so the provider's default mode and padding apply; the encrypted
            // assets must have been written with the same settings.
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            result = cipher.doFinal(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Nullable
    private static String byteArrayToUtf8(@Nullable byte[] byteData) {
        String str = null;

        try {
            // A null input from a failed decryption passes straight through as null.
            str = byteData == null ? null : new String(byteData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Gson returns null for a null input string, so earlier failures reach the caller as null.
     * Only JsonSyntaxException is caught here.
     */
    @Nullable private static <T> T parseJsonStr(@Nullable String jsonStr, Class<T> clazz) {
        Gson gson = new Gson();
        T typedObject;

        try {
            typedObject = gson.fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

        return typedObject;
    }

    private FileReader() {
    }
}
