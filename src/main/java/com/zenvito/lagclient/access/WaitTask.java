/*
 * Runs one server call synchronously inside exec. A subclass builds the request, exec starts it
 * through ClientManager and blocks the calling thread until the response listener hands back that
 * same object. exec then stores the server date and lets the subclass read the result in post. A
 * null request skips the call and yields false.
 */
package com.zenvito.lagclient.access;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.RequestResponse;

import java.util.Calendar;

/**
 * 転送実行タスク
 */
abstract class WaitTask extends Task {
    /**
     * Guards mRes and is the monitor that the waiting exec and the response callback share.
     */
    private final Object mLock = new Object();
    @Nullable
    private RequestResponse mRes;
    private final ClientManager.OnResponseListener mResponseListener = new ClientManager.OnResponseListener() {
        @Override
        public void onResponse(@NonNull RequestResponse response) {
            synchronized(mLock) {
                mRes = response;
                mLock.notify();
            }
        }
    };

    WaitTask() { /* DO NOTHING */ }

    @Override
    boolean exec() throws DataBrokenException {
        boolean res = false;

        final RequestResponse req = buildRequest();

        if(req != null) { /* shall be processed */
            // The lock is taken before the request starts, so a response on another thread cannot
            // notify before wait releases the lock. A callback on this thread re-enters the lock,
            // and the loop then skips waiting.
            synchronized(this.mLock) {
                ClientManager.startRequest(this.mResponseListener, req);

                try {
                    // Waits until the delivered object is the very request instance, which also
                    // covers spurious wakeups.
                    while(this.mRes != req) {
                        this.mLock.wait();
                    }
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // After an interrupt the loop ends early; if mRes is not the request, post is skipped
            // and exec returns false.
            if(req == this.mRes) {
                final Calendar c = this.mRes.getResponseServerDate();
                if(c != null) {
                    PersistentDataManager.setLastServerDateTime(c);
                }

                res = post(this.mRes);
            }
        }

        return (res);
    }

    /**
     * RequestResponse 構築
     * @return null 時は post() が呼ばれない
     */
    @Nullable
    abstract RequestResponse buildRequest();

    /**
     * 結果反映
     * @param result RequestResponse
     * @return 条件式の判定に使う真偽値
     * @throws DataBrokenException データ不整合
     */
    abstract boolean post(@NonNull RequestResponse result) throws DataBrokenException;
}
