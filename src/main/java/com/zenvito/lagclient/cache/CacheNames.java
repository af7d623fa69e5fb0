/*
 * Maps each cache class to the fixed file name that CacheReactor passes to CacheIO, so every cache
 * type owns one app-private file.
 */
package com.zenvito.lagclient.cache;

import android.support.annotation.Nullable;

final class CacheNames {
    private static final String PROGRESS_FILE_PATH = "SessionMigrationProgress";
    private static final String ITEM_DELIVERY_CACHE = "idc";
    private static final String ITEM_RECEIVE_NOTIFY_PROGRESS = "irnp";
    private static final String ID_REGISTRATION_PROGRESS = "idrp";
    private static final String BACKUP_PROGRESS = "bkup";

    /**
     * Cache 型の Class データからキャッシュファイルの保存名を取得します。
     * @param cls Cache 型の Class データ。
     * @return その Class に対応するファイル名。
     */
    @Nullable
    /* package */ static String lookup(Class<? extends ICache> cls) {
        // Classes are compared by identity, so a subclass of a listed type is not matched. It
        // falls through to null, which CacheReactor.getCacheName turns into a RuntimeException.
        if (ItemDeliveryCache.class == cls) {
            return ITEM_DELIVERY_CACHE;
        } else if (ItemReceiveNotifyCache.class == cls) {
            return ITEM_RECEIVE_NOTIFY_PROGRESS;
        } else if (IdRegistrationCache.class == cls) {
            return ID_REGISTRATION_PROGRESS;
        } else if (BackupProgressCache.class == cls) {
            return BACKUP_PROGRESS;
        }

        return null;
    }

    private CacheNames() {
        // do nothing.
    }
}
