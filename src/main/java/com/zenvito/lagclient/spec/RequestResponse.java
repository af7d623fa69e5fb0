/*
 * Describes one gateway API call: subclasses supply a request object and a response class, and
 * this base class turns them into a form-encoded body and a parsed result. A caller builds the
 * subclass, sends buildRequestBody() to getServerApiName(), then feeds back the HTTP status, the
 * headers and the body through the setters and setResponseBody. setResponseBody hands the
 * Gson-parsed object to the subclass through setResponseObject, and the subclass reports the
 * server result through getResponseResultCode. Transport failures are kept apart in the error
 * code, which starts as NO_REQUEST and becomes MALFORMED_JSON when the body cannot be parsed.
 */
package com.zenvito.lagclient.spec;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.event.ServiceInfo;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("unused")
public abstract class RequestResponse {

    /**
     * 管理画面の環境
     */
    static final boolean IS_PRO = "pro".equals("pro");

    /**
     * Base URL that every Type's API_NAME is appended to; IS_PRO selects which of the two gateway
     * hosts is used.
     */
    private static final String SERVER =
            IS_PRO ? "https://gw-pro.example/ggw/"
                    : "https://gw.example/ggw/";


    /**
     * Each constant carries the script name that getServerApiName appends to SERVER to form the
     * request URL.
     */
    public enum Type {
        SESSION_START("SessionStart.php"),
        SESSION_MIGRATION("SessionMigration.php"),
        SESSION_CHANGE_CODE_GET("SessionChangeCodeGet.php"),
        SERVER_DATE_TIME_GET("ServerDateTimeGet.php"), // 専用サーバのみ
        GOKIGEN_SET("GokigenSet.php"),
        GOKIGEN_GET("GokigenGet.php"),
        EVENT_SET("EventSet.php"),
        EVENT_GET("EventGet.php"),
        WORD_STATUS_SET("WordStatusSet.php"),
        WORD_GET("WordGet.php"),
        WORD_GACHA("WordGacha.php"),
        WORD_GACHA_FLAG_SET("WordGachaFlagSet.php"),
        WORD_GACHA_INFO_GET("WordGachaInfoGet.php"),
        ITEM_SET("ItemSet.php"),
        ITEM_GET("ItemGet.php"),
        DELIVERY_ITEM_GET("DeliveryItemGet.php"),
        RECEIVED_ITEM_NOTIFY("ReceivedItemNotify.php"),
        /**
         * An empty name makes getServerApiName return SERVER alone for these two types.
         */
        PIN_CONSUME_AUTH(""), /* 未提供 */
        PIN_CONSUME_COMMIT(""), /* 未提供 */
        SESSION_ID_KEY_REGIST("SessionIdKeyRegist.php"),
        SESSION_ID_GET("SessionIdGet.php");

        public final String API_NAME;

        Type(String apiname) {
            API_NAME = apiname;
        }

    }

    /**
     * Subclasses may override this with a full URL, as ServerDateTimeGet does.
     */
    public String getServerApiName() {
        return SERVER + type.API_NAME;
    }

    String getClientId(Context c) {
        return ServiceInfo.getInstance(c).CLIENT_ID;
    }

    String getAccessKey(Context c) {
        return ServiceInfo.getInstance(c).ACCESS_KEY;
    }


    /**
     * Fixed by the constructor; it only selects the script name in getServerApiName.
     */
    private Type type;

    private String mUserAgent;

    /**
     * Holds INVALID until the caller reports the HTTP status.
     */
    @ResultCodes.HttpStatusCode
    private int mHttpStatusCode = ResultCodes.INVALID;

    /**
     * Starts as NO_REQUEST, so a reader can tell that no send has been recorded yet.
     */
    @ResultCodes.ErrorCode
    private int mErrorCode = ResultCodes.NO_REQUEST;

    private Map<String, List<String>> mResponseHeader;

    /**
     * The user agent is built once here, always without the test-account marker.
     */
    public RequestResponse(Context c, Type t) {
        type = t;
        mUserAgent = buildUserAgent(c, false);
    }

    public String getUserAgent() {
        return mUserAgent;
    }


    // リクエスト

    /**
     * リクエストパラメータをもつオブジェクトを返す。
     * 継承したクラスでオーバライドして、自前のリクエストオブジェクトを返す。
     */
    protected abstract @Nullable Request getRequestObject()
            throws IllegalRequestParameterException;

    /**
     * Returns null when the subclass has no request or rejects its own parameters, so a null
     * result means nothing should be sent. An empty request object gives "" instead.
     */
    @Nullable
    public String buildRequestBody() {
        Request req;
        try {
            req = getRequestObject();
            if (req == null) {
                return null;
            }
        } catch (IllegalRequestParameterException e) {
            e.printStackTrace();
            return null;
        }
        return serializeRequestParams(req);
    }

    /**
     * Builds the body by reflection: each declared field name becomes a key and its value goes
     * through String.valueOf. For example, fields device_id="ab" and client_user_id=null give
     * "device_id=ab". getDeclaredFields returns fields in no guaranteed order, so the key order in
     * the body may vary.
     */
    @Nullable
    private static String serializeRequestParams(@NonNull Request req) {
        Class c = req.getClass();
        Field[] fds = c.getDeclaredFields();
        Object o;
        StringBuilder sb = new StringBuilder();
        for(Field f : fds) {
            // Skips static fields by checking the field's text form, so only per-instance request
            // values are sent.
            if (f.toString().contains("static")) {
                continue;
            }
            String key = f.getName();
            try {
                o = f.get(req);
                // Null fields are left out of the body entirely, which is how optional parameters
                // get omitted.
                if (o == null) {
                    continue;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            }
            // An array field ids={7,null,9} becomes "ids[0]=7&ids[2]=9": null entries are skipped
            // but keep their index.
            if (o.getClass().isArray()) {
                int len = Array.getLength(o);
                for(int i = 0; i < len; i++) {
                    Object eo = Array.get(o, i);
                    if (eo == null) {
                        continue;
                    }
                    String indexedKey = String.format(Locale.US, "%1$s[%2$d]", key, i);
                    makeKeyValuePair(sb, indexedKey, eo);
                }
            } else if (o instanceof List) {
                for(Object eo : (List) o) {
                    if (eo == null) {
                        continue;
                    }
                    makeKeyValuePair(sb, key + "[]", eo);
                }
            } else {
                makeKeyValuePair(sb, key, o);
            }
        }
        return sb.toString();
    }
    /**
     * Appends one URL-encoded pair, putting "&" before every pair except the first. Brackets in
     * keys are encoded too, so "ids[0]" is sent as "ids%5B0%5D".
     */
    private static void makeKeyValuePair(StringBuilder sb, String key, Object o) {
        if (sb.length() > 0)
            sb.append("&");
        try {
            sb.append(URLEncoder.encode(key, "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(String.valueOf(o), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marker for request holders; their field names are the wire keys.
     */
    interface Request {}


    // レスポンス

    /**
     * 継承したクラスでオーバライドして、自前のレスポンスのクラスを返す。
     */
    protected abstract Class<? extends Response> getResponseClass();

    @SuppressWarnings("unchecked")
    protected abstract <T extends Response> void setResponseObject( T res);

    interface Response {}

    public abstract @ResultCodes.ResponseResultCode int getResponseResultCode();

    /**
     * Gson maps the JSON keys to the response class's field names. A null or empty body makes Gson
     * return null, which is passed on, and subclasses then report INVALID. Invalid JSON sets
     * MALFORMED_JSON and leaves the previous response object in place.
     */
    public void setResponseBody(@Nullable String resBodyStr) {
        Class<? extends Response> resClass = getResponseClass();
        Gson gson = new Gson();
        Response res;
        try {
            res = gson.fromJson(resBodyStr, resClass);
        } catch (JsonSyntaxException e) {
            setErrorCode(ResultCodes.MALFORMED_JSON);
            e.printStackTrace();
            return;
        }
        setResponseObject(res);
    }

    // エラーレスポンス

    public @ResultCodes.HttpStatusCode int getHttpResponseCode() {
        return mHttpStatusCode;
    }

    public void setHttpResponseCode(@ResultCodes.HttpStatusCode int statusCode) {
        mHttpStatusCode = statusCode;
    }

    public @ResultCodes.ErrorCode int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(@ResultCodes.ErrorCode int errorCode) {
        mErrorCode = errorCode;
    }

    public void setResponseHeader(Map<String, List<String>> h) {
        mResponseHeader = h;
    }

    /**
     * Lookup uses the stored map's own key matching. It returns null both when no headers were set
     * and when the key is absent.
     */
    @Nullable
    public List<String> getResponseHeaderValue(String key) {
        return mResponseHeader != null && mResponseHeader.containsKey(key)
                ? mResponseHeader.get(key)
                : null;
    }

    /**
     * Parsed server Date header, kept so that repeated calls skip parsing; callers only ever
     * receive clones.
     */
    private Calendar mCache = null;

    @Nullable
    public Calendar getResponseServerDate() {
        List<String> hv = getResponseHeaderValue("Date");
        if (hv != null && hv.size() >= 1) {
            // Once a parse has succeeded, later calls return a copy of the first result even if
            // setResponseHeader has since been given new headers.
            if (mCache != null)
                return (Calendar) mCache.clone();
            String dateStr = hv.get(0);

            mCache = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Pattern for the HTTP Date header form, such as a weekday abbreviation, day, month
            // name, year, time and zone. Locale.US keeps English day and month names parseable on
            // any device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            Date d;
            try {
                d = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                // The cache is cleared on failure so that the next call tries to parse again.
                mCache = null;
                return null;
            }
            mCache.setTime(d);
            mCache.get(Calendar.MILLISECOND); // 内部フィールドを確定させる
            return (Calendar) mCache.clone();
        } else {
            return null;
        }
    }


    static class IllegalRequestParameterException extends Exception {}


    // BEGIN of Annotations

    /**
     * リクエストパラメータで、ヌルが禁止。
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = ElementType.FIELD)
    @interface MustSpecify {}

    /**
     * リクエストパラメータで、ヌルが許可。
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = ElementType.FIELD)
    @interface OptionParameter {}

    /**
     * リクエストパラメータに許可する文字は半角英数。
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = ElementType.FIELD)
    @interface AlphaNum {
        int value();
    }

    /**
     * リクエストパラメータに許可する文字は数字。
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = ElementType.FIELD)
    @interface Digit {
        int value();
    }

    /**
     * 成功時のみ値が入るフィールドの判別タグ。
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = ElementType.FIELD)
    @interface OnlySucceeded {}

    // END of Annotations


    // BEGIN of Conveniency Methods

    private String buildUserAgent(@Nullable Context c, boolean payment_test) {
        // The result starts with the system http.agent property. If that property is unset,
        // StringBuilder appends the text "null".
        String ua = System.getProperty("http.agent");
        PackageInfo info = null;
        StringBuilder builder = new StringBuilder();
        builder.append(ua);

        if (c != null) {
            PackageManager pm;
            try {
                pm = c.getPackageManager();
                info = pm.getPackageInfo(c.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // With package info the result is "<agent> Megumi/<versionCode> (<versionName>)". If the
        // package lookup fails, only "<agent> Megumi" is produced.
        builder.append(" Megumi");
        if (info != null) {
            builder.append("/");
            builder.append(info.versionCode);
        }
        if (info != null) {
            builder.append(" (");
            builder.append(info.versionName);
            if (payment_test) {
                builder.append("; test account");
            }
            builder.append(")");
        } else {
            if (payment_test) {
                builder.append("(test account)");
            }
        }

        DbgLog.d("UA: %1$s", builder.toString());

        return builder.toString();
    }

    /**
     * アカウントを探す。
     * ユーザが許可しないと取得できない。
     * アカウントが登録されていない場合や、アカウントの取得を許可しない(できない？)場合はヌルが返る。
     *
     * @param c コンテキスト
     * @return アカウント名、ない場合やアクセスを許可しないはヌル
     */
    @Nullable
    static String findAccount(Context c) {
        // Returns the name of the first account of type "com.google". It returns null when the
        // account list is denied with a SecurityException or no such account exists.
        AccountManager mgr = AccountManager.get(c);
        if (mgr != null) {
            Account[] accounts;
            try {
                accounts = mgr.getAccounts();
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            }
            for (Account a : accounts) {
                if ("com.google".equals(a.type)) {
                    return a.name;
                }
            }
        }
        return null;
    }

    @Nullable
    static String getMessageDigestHex(@Nullable String what) {
        // Null and empty input both return null, so callers that hash an absent account name send
        // nothing for that field.
        if (what == null || what.isEmpty())
            return null;

        byte[] ba;
        final MessageDigest md;
        try {
            // getBytes uses the platform default charset, so the digest depends on that encoding.
            // SHA-1 yields 20 bytes, which become 40 lowercase hex characters.
            md = MessageDigest.getInstance("SHA-1");
            md.update(what.getBytes());
            ba = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(byte b : ba) {
            // Masking with 0xff gives 0–255, so each byte prints as exactly two digits: 0x0a
            // becomes "0a" and -1 becomes "ff".
            sb.append(String.format(("%02x"), b & 0xff));
        }
        return sb.toString();
    }

    @Nullable
    static Calendar parseDateFormat(@Nullable String yyyyMMddHHmmss) {
        // Expects a 14-digit string read as Japan time (GMT+9). The returned Calendar is also in
        // GMT+9. A parse failure returns null.
        if (yyyyMMddHHmmss == null)
            return null;

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        Date d;
        try {
            d = sdf.parse(yyyyMMddHHmmss);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        c.setTime(d);
        c.get(Calendar.MILLISECOND); // 内部フィールドを確定させる
        return c;
    }

    /**
     * The result is "Android " followed by the device's release string.
     */
    static String getRequesterOsInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    // END of Conveniency Methods



}
