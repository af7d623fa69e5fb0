/*
 * Builds a two-step chain for its one Kind: SomeTask runs first, and on true SomeWaitTask follows
 * through mTrue. A Request that holds the kind and the listener is attached to the root, and
 * evaluateResult maps the last boolean to 0 or -1.
 */
package com.zenvito.lagclient.access;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.RequestResponse;

/**
 * 某々タスク構築ヘルパ
 */
final class SomeAccess {
    /**
     * リクエスト種別
     */
    enum Kind {
        /**
         * 某々処理
         */
        SomeKind,
    }

    /**
     * True only for a non-null listener of the AccessListener type; getListener is called only
     * after this check passes.
     */
    private static boolean hasListener(@NonNull RequestInfo req) {
        //noinspection RedundantIfStatement
        if((req.mListener != null) && (req.mListener instanceof DataAccessManager.AccessListener))
            return (true);
        return (false);
    }

    @NonNull
    private static DataAccessManager.AccessListener getListener(@NonNull RequestInfo req) {
        return (req.mListener);
    }

    /**
     * TWD構築
     * @param kind リクエスト種別
     * @param listener リスナ
     * @return タスク構築失敗時は null
     */
    @Nullable
    static Task buildTask(@NonNull Kind kind,
                          DataAccessManager.AccessListener listener) {
        Task root = null;

        switch(kind) {
            case SomeKind:
                root = new SomeTask();
                root.mTrue = new SomeWaitTask();

                break;
            default:
                    /* ignore */
                    break;
        }

        // Only the root gets the Request.
        if(root != null)
            root.mReq = new Request(kind, listener); /* success */

        return (root);
    }

    /**
     * 評価
     * @param lastTask 実行完了したタスク
     * @param lastResult 当該タスクの結果
     * @return 0 は成功を意味する
     */
    static int evaluateResult(@NonNull Task lastTask, boolean lastResult) {
        // Ignores which task ran: true gives 0 and false gives -1.
        return lastResult ? 0 : -1;
    }

    private SomeAccess() { /* DO NOTHING */ }

    /**
     * リクエスト情報
     */
    static final class Request extends RequestInfo {
        @NonNull
        final Kind mKind;

        /**
         * Passes the listener up to RequestInfo and keeps the kind.
         */
        Request(@NonNull final Kind kind,
                final DataAccessManager.AccessListener listener) {
            super(listener);
            this.mKind = kind;
        }
    }

    /**
     * Always returns true, so the true branch to SomeWaitTask is taken.
     */
    private static final class SomeTask extends Task {
        @Override
        boolean exec() {
            if(hasListener(this.mReq)) {
                getListener(this.mReq).toString();
            }

            return (true);
        }
    }

    private static final class SomeWaitTask extends WaitTask {
        @Override
        RequestResponse buildRequest() {
            if(PersistentDataManager.hasSessionId()) {
                PersistentDataManager.getSessionId();
            }

            return (null);
        }

        /**
         * The result depends only on whether the last client call succeeded, not on what the
         * response contains.
         */
        @Override
        boolean post(@NonNull final RequestResponse result) {
            return (ClientManager.isLastResultSuccess());
        }
    }
}
