/*
 * Registration flag and info string that Gson stores under the JSON keys "is" and "info". Values
 * are set only through the constructors.
 */
package com.zenvito.lagclient.cache;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class IdRegistrationCache implements ICache {
    @SerializedName("is")
    private boolean mIsRegistered;
    @SerializedName("info")
    @Nullable
    private String mRegistrationInfo;

    public boolean getIsRegistered() {
        return mIsRegistered;
    }

    public String getRegistrationInfo() {
        return mRegistrationInfo;
    }

    /**
     * Gson uses this constructor when reading, so a missing "info" key leaves an empty string
     * rather than null.
     */
    public IdRegistrationCache() {
        mIsRegistered = false;
        mRegistrationInfo = "";
    }

    public IdRegistrationCache(IdRegistrationCache original) {
        mIsRegistered = original.mIsRegistered;
        mRegistrationInfo = "" + original.mRegistrationInfo;
    }

    public IdRegistrationCache(boolean isRegistered, String registrationInfo) {
        mIsRegistered = isRegistered;
        mRegistrationInfo = "" + registrationInfo;
    }
}
