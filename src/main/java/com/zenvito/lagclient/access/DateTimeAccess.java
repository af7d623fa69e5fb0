/*
 * Produces the current server time as a two-step task chain. CheckDateTimeCache first estimates it
 * from a cached server time plus the device time elapsed since the cache was taken.
 * ObtainNewDateTime, linked as the false branch, queries the server only when that check fails.
 * Either step writes the result into the listener's mServerDatetime, and evaluateResult maps the
 * chain's boolean outcome to 0 or -1.
 */
package com.zenvito.lagclient.access;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.ServerDateTimeGet;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * サーバ時刻問い合わせタスク
 *
 * キャッシュが有効ならそれを使い、無効ならサーバに問い合わせる
 */

final class DateTimeAccess {
    // タスクのエントリ

    static Task buildTask(final DataAccessManager.ServerDateTimeAccessListener listener) {
        Task root = new CheckDateTimeCache();
        root.mReq = new Request(listener);
        Task lastTask = new ObtainNewDateTime();
        // Linking the server query as the false branch means it is reached only after the cache
        // check returns false.
        root.mFalse = lastTask;

        return root;
    }

    /**
     * lastTask is ignored; true gives 0 and false gives -1.
     */
    static int evaluateResult(Task lastTask, boolean request_result) {
        if (request_result) {
            return 0;
        }
        return -1;
    }

    private DateTimeAccess() {}


    /////////////////////////
    //ここからタスクの定義//
    ////////////////////////

    final static class Request extends RequestInfo {
        Request(final DataAccessManager.ServerDateTimeAccessListener listener) {
            super(listener);
        }
    }

    private static boolean hasListener(RequestInfo req) {
        // Guards the cast in getListener; a listener of any other type gets no time written,
        // though the task still returns its result.
        return (req.mListener != null) && (req.mListener instanceof DataAccessManager.ServerDateTimeAccessListener);
    }

    private static DataAccessManager.ServerDateTimeAccessListener getListener(RequestInfo req) {
        return (DataAccessManager.ServerDateTimeAccessListener)req.mListener;
    }

    /**
     * キャッシュされている最後のサーバ時刻 と その時のデバイス時刻を比較して、
     * キャッシュが使えるかを確認する
     * 許可する範囲は[0..30)分後まで
     */
    private final static class CheckDateTimeCache extends Task {
        @Override
        boolean exec() {
            final boolean leftHasValidCache;
            Calendar cachedServerDateTime = PersistentDataManager.getLastServerDateTime();
            Calendar thenPhoneDateTime;
            // The assignment inside the condition means the device time is read only when a cached
            // server time exists; if either value is missing, the cache is unusable.
            if ((cachedServerDateTime == null) || ((thenPhoneDateTime = PersistentDataManager.getThenPhoneDateTime()) == null)) {
                leftHasValidCache = false;
            }
            else {
                // キャッシュ時からのデバイス時刻の経過を確認する
                Calendar phoneDateTimeNow = Calendar.getInstance();
                long differenceMillis = phoneDateTimeNow.getTimeInMillis() - thenPhoneDateTime.getTimeInMillis();
                // toMinutes truncates toward zero: 29 min 59 s gives 29 and is accepted, while
                // exactly 30 min is rejected; any difference from -59999 to 59999 ms gives 0.
                long differenceMinutes = TimeUnit.MILLISECONDS.toMinutes(differenceMillis);
                if ((differenceMinutes < 0) || (30 <= differenceMinutes)) {
                    // デバイス時刻が戻されたか、キャッシュが古すぎると判定
                    leftHasValidCache = false;
                }
                else {
                    if (hasListener(mReq)) {
                        // The cast to int cannot overflow, because the accepted range is under 30
                        // minutes (1,800,000 ms); for example, a cache of 12:00:00 with 5 minutes
                        // elapsed adds 300000 ms to give 12:05:00.
                        cachedServerDateTime.add(Calendar.MILLISECOND, (int) differenceMillis);
                        cachedServerDateTime.get(Calendar.MILLISECOND); // フィールドを再計算させる
                        // The listener gets a clone, so it does not share the Calendar that was
                        // adjusted here.
                        getListener(mReq).mServerDatetime = (Calendar) cachedServerDateTime.clone();
                    }
                    leftHasValidCache = true;
                }
            }

            return leftHasValidCache;
        }
    }

    private final static class ObtainNewDateTime extends WaitTask {
        @Override
        RequestResponse buildRequest() {
            RequestResponse r;
            // Without a session ID no request is built and null is returned in its place.
            if (!PersistentDataManager.hasSessionId()) {
                r = null;
            }
            else {
                String sid = PersistentDataManager.getSessionId();
                r = new ServerDateTimeGet(DataAccessManager.getAppContext(), sid);
            }
            return r;
        }

        @Override
        boolean post(RequestResponse r) throws DataBrokenException {
            final boolean res;
            // A response with no server date counts as failure, and nothing is written or stored.
            if (r.getResponseServerDate() == null) {
                res = false;
            }
            else {
                // PersistentDataManager state is written before the listener receives the server
                // date.
                PersistentDataManager.write();
                if (hasListener(mReq)) {
                    getListener(mReq).mServerDatetime = r.getResponseServerDate();
                }
                res = true;
            }
            return res;
        }
    }

}
