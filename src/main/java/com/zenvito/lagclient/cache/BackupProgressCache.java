/*
 * Immutable pair of int values that CacheIO saves through Gson under the JSON keys "pin" and
 * "flag". Only the copy constructor and the value constructor can set them.
 */
package com.zenvito.lagclient.cache;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BackupProgressCache implements ICache {
    @SerializedName("pin")
    private int mSerialBits;
    @SerializedName("flag")
    private int mSettingFlagBits;

    public int getSerialBits() {
        return mSerialBits;
    }

    public int getSettingFlagBits() {
        return mSettingFlagBits;
    }

    /**
     * Gson calls this no-arg constructor when reading, so a key missing from the JSON leaves its
     * field at zero.
     */
    public BackupProgressCache() {
        mSerialBits = 0;
        mSettingFlagBits = 0;
    }

    public BackupProgressCache(BackupProgressCache original) {
        mSerialBits = original.mSerialBits;
        mSettingFlagBits = original.mSettingFlagBits;
    }

    public BackupProgressCache(int serialBits,
                               int settingFlagBits) {
        mSerialBits = serialBits;
        mSettingFlagBits = settingFlagBits;
    }
}
