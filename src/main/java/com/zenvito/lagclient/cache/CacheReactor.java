/*
 * Binds one cache type to its file and exposes read, write and delete. CacheIO's callbacks are
 * forwarded to overridable hooks that do nothing by default. A direct subclass must fix T; getT
 * recovers it by reflection to choose both the file name and the class Gson parses into. Since
 * CacheIO works synchronously, the hooks run on the calling thread before read or write returns.
 */
package com.zenvito.lagclient.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;

/**
 * 各種類型（アイテム配布、アイテム配布通知、アカウント登録、バックアップの進捗）
 * それぞれに対してのキャッシュの読み書きの要求に応じて動作するクラスです。
 * @param <T> 処理対象となるキャッシュの型。
 */
public abstract class CacheReactor<T extends ICache> {
    /**
     * Holds the application context weakly. Once it is collected, read, write and delete return
     * without calling any hook.
     */
    @NonNull
    private final WeakReference<Context> mContext;

    public CacheReactor(@NonNull Context context) {
        this.mContext = new WeakReference<>(context.getApplicationContext());
    }

    protected static boolean isNullOrEmpty(@Nullable String what) {
        return what == null || what.isEmpty();
    }

    @NonNull
    protected String getCacheName() {
        final String cacheName = CacheNames.lookup(getT());
        if (cacheName == null) {
            throw new RuntimeException();
        }
        return cacheName;
    }

    @SuppressWarnings("unchecked")
    private Class<T> getT() {
        // Works only when the runtime class directly extends CacheReactor with a concrete class
        // argument, e.g. new CacheReactor<BackupProgressCache>(ctx) {}. For a deeper or
        // still-generic subclass, one of these casts fails.
        final ParameterizedType ti = (ParameterizedType)(getClass().getGenericSuperclass());
        return (Class<T>)(ti.getActualTypeArguments()[0]);
    }

    private final CacheIO.ReadCallback<T> mRead = new CacheIO.ReadCallback<T>() {
        @Override
        public void onRead(T cache) {
            CacheReactor.this.onRead(cache);
        }

        @Override
        public void onError(CacheIO.ReadErrorKind e) {
            // A missing file goes to onNoCache; partial-read and parse failures go to onReadError.
            if (e == CacheIO.ReadErrorKind.CACHE_NOT_FOUND) {
                CacheReactor.this.onNoCache();
            } else {
                CacheReactor.this.onReadError(e);
            }
        }
    };

    public void read() {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        new CacheIO<T>().read(context, getCacheName(), getT(), mRead);
    }

    public void onRead(T cache) {
    }

    public void onNoCache() {
    }

    public void onReadError(CacheIO.ReadErrorKind e) {
    }

    private final CacheIO.WriteCallback mWrite = new CacheIO.WriteCallback() {
        @Override
        public void onWrite() {
            CacheReactor.this.onWrite();
        }

        @Override
        public void onError(CacheIO.WriteErrorKind e) {
            CacheReactor.this.onWriteError(e);
        }
    };

    public void write(T cache) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        new CacheIO<T>().write(context, getCacheName(), cache, mWrite);
    }

    public void onWrite() {
    }

    public void onWriteError(CacheIO.WriteErrorKind e) {
    }

    public void delete() {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        new CacheIO<T>().delete(context, getCacheName());
    }
}
