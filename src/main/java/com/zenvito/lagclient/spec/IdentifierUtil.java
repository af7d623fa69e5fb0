/*
 * Finds a device id in a fixed order. getSomeId tries the system ANDROID_ID first, then falls back
 * to a random UUID kept under one preferences key, and wraps the result with its source in a
 * PhoneId. The UUID is written once and read back on later calls, so every later fallback returns
 * the same id.
 */
package com.zenvito.lagclient.spec;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

/**
 * Finds a stable id of this device for the session key: ANDROID_ID when the system has one,
 * otherwise an id made once for this installation and kept in preferences.
 */
final class IdentifierUtil {
    private static final String PREFS_NAME = "lagclient_id";
    private static final String KEY_INSTALLATION_ID = "installation_id";

    enum IdType {
        UNAVAILABLE,
        ANDROID_ID,
        INSTALLATION
    }

    static final class PhoneId {
        @NonNull private final IdType mType;
        @Nullable private final String mBody;

        private PhoneId(@NonNull IdType type, @Nullable String body) {
            mType = type;
            mBody = body;
        }

        @NonNull
        IdType getIdType() {
            return mType;
        }

        @Nullable
        String getIdBody() {
            return mBody;
        }

        @Override
        public String toString() {
            // With no body this gives, for example, UNAVAILABLE:null.
            return mType.name() + ":" + mBody;
        }
    }

    private IdentifierUtil() {}

    @NonNull
    static synchronized PhoneId getSomeId(Context c) {
        String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return new PhoneId(IdType.ANDROID_ID, androidId);
        }
        SharedPreferences prefs = c.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit() writes at once and reports whether it worked. On failure nothing is stored,
            // so the id is reported as UNAVAILABLE and the next call makes a new UUID.
            if (!prefs.edit().putString(KEY_INSTALLATION_ID, id).commit()) {
                return new PhoneId(IdType.UNAVAILABLE, null);
            }
        }
        return new PhoneId(IdType.INSTALLATION, id);
    }
}
