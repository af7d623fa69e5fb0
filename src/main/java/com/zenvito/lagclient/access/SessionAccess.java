/*
 * Builds and scores small trees of session tasks. buildTask picks a root task for a Kind, links
 * any follow-up tasks through mTrue and mFalse, and attaches a Request that holds the kind, the
 * session change code and the listener. Each task reads or updates PersistentDataManager, and
 * WaitTask subclasses also make one server call; results for the caller go into fields of the
 * SessionAccessListener. Some tasks pick their next task only while running, as CheckSessionExists
 * does. evaluateResult then turns the last task and its boolean into a result code, where 0 means
 * success.
 */
package com.zenvito.lagclient.access;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.SessionChangeCodeGet;
import com.zenvito.lagclient.spec.SessionIdGet;
import com.zenvito.lagclient.spec.SessionIdKeyRegist;
import com.zenvito.lagclient.spec.SessionMigration;
import com.zenvito.lagclient.spec.SessionStart;

/**
 * セッション周りのタスク構築ヘルパ
 */
final class SessionAccess {
    /**
     * リクエスト種別
     */
    enum Kind {
        /**
         * セッション開始（既存のセッションIDをチェックし、無ければ取得）
         */
        SessionStart,

        /**
         * セッション開始（無条件で新しいセッションを取得）
         */
        CompletelyNewSession,

        /**
         * セッション移行
         */
        SessionMigration,

        /**
         * 移行を正式にする
         */
        FixMigration,

        /**
         * 移行を中止して元に戻す
         */
        RevertMigration,

        /**
         * SessionChangeCode 取得
         */
        SessionChangeCodeGet,

        /**
         * 無条件でセッションをサーバーから復元させる
         */
        ForceRestore,

        /**
         * 既存のセッションにキーを紐付ける
         */
        RegisterKey,
    }

    /**
     * True only when the request carries a listener of the session listener type. Tasks check this
     * before each write into the listener, so a request without one still runs its persistent and
     * network steps.
     */
    private static boolean hasListener(@NonNull RequestInfo req) {
        //noinspection RedundantIfStatement
        if((req.mListener != null) && (req.mListener instanceof DataAccessManager.SessionAccessListener))
            return (true);
        return (false);
    }

    /**
     * Unchecked cast of the stored listener; callers test hasListener first, because otherwise the
     * cast could fail.
     */
    @NonNull
    private static DataAccessManager.SessionAccessListener getListener(@NonNull RequestInfo req) {
        return ((DataAccessManager.SessionAccessListener)req.mListener);
    }

    /**
     * TWD構築
     * @param kind リクエスト種別
     * @param sessionChangeCode SessionChangeCode
     * @param listener リスナ
     * @return タスク構築失敗時は null
     */
    @Nullable
    static Task buildTask(@NonNull Kind kind, @Nullable String sessionChangeCode, @Nullable DataAccessManager.SessionAccessListener listener) {
        Task root = null;

        switch(kind) {
            case SessionStart:
                // The code argument is used here as the backup session id that CheckSessionExists
                // compares with the stored one.
                root = new CheckSessionExists(sessionChangeCode);

                break;
            case CompletelyNewSession:
                root = new ObtainSession();

                break;
            case SessionMigration:
                // Without a code no task is built and buildTask returns null; the same rule holds
                // for ForceRestore.
                if(sessionChangeCode != null) /* MANDATORY */
                    root = new BeginSessionMigration(sessionChangeCode);

                break;
            case FixMigration:
                root = new Fix();

                break;
            case RevertMigration:
                root = new Revert();

                break;
            case SessionChangeCodeGet:
                // If a code is already stored it is passed on. Otherwise one is fetched from the
                // server, and both outcomes then pass on whatever is stored, so a failed fetch
                // with nothing stored ends in PassSessionChangeCode returning false.
                root = new CheckSessionChangeCodeAvailable();

                root.mTrue = new PassSessionChangeCode();
                root.mFalse = new ObtainSessionChangeCode();
                root.mFalse.mTrue = new PassSessionChangeCode();
                root.mFalse.mFalse = new PassSessionChangeCode();

                break;
            case ForceRestore:
                if(sessionChangeCode != null) /* MANDATORY */
                    root = new ForceRestoreFromServer(sessionChangeCode);

                break;
            case RegisterKey:
                root = new Register();

                break;
        }

        // Only the root gets the Request here.
        if(root != null)
            root.mReq = new Request(kind, sessionChangeCode, listener); /* success */

        return (root);
    }

    /**
     * 評価
     * @param lastTask 実行完了したタスク
     * @param lastResult 当該タスクの結果
     * @return 0 は成功を意味する
     */
    static int evaluateResult(@NonNull Task lastTask, boolean lastResult) {
        // A false CheckSessionExists is reported as a backup id mismatch; true falls through to 0.
        if(lastTask instanceof CheckSessionExists) {
            if(!lastResult)
                return (DataAccessManager.RESULT_BACKUP_SID_MISMATCH);
        } else if(lastTask instanceof RecommendRestoreFromServer) {
            // RecommendRestoreFromServer always returns false, so this code is returned whatever
            // lastResult is.
            return (DataAccessManager.RESULT_RECOMMENDED_TO_RESTORE);
        } else if(lastTask instanceof QuerySessionIdFromServer) {
            // True means the server call succeeded and is reported as a registered key existing;
            // false is reported as no registered key.
            return (lastResult ? DataAccessManager.RESULT_REGISTERED_KEY_EXISTS : DataAccessManager.RESULT_NO_REGISTERED_KEY);
        } else {
            // Any other task maps false to -1 and true to 0.
            if(!lastResult)
                return (-1);
        }

        return (0);
    }

    private SessionAccess() { /* DO NOTHING */ }

    /**
     * Carries the kind and code given to buildTask, with the listener handed to RequestInfo.
     */
    static final class Request extends RequestInfo {
        @NonNull
        final Kind mKind;

        @Nullable final String mSessionChangeCode;

        Request(@NonNull Kind kind, @Nullable String sessionChangeCode, @Nullable DataAccessManager.SessionAccessListener listener) {
            super(listener);
            this.mKind = kind;
            this.mSessionChangeCode = sessionChangeCode;
        }
    }

    /**
     * Compares the stored session id with the backup id and sets the false branch at run time.
     * Example: stored A with backup B reports A and ends false with no next task; no stored id and
     * no backup queries the server; no stored id with backup B reports B and goes to
     * RecommendRestoreFromServer; stored A with an empty or equal backup returns true.
     */
    private static final class CheckSessionExists extends Task {
        private final String mBackupSid;

        private CheckSessionExists(String backupSid) {
            this.mBackupSid = backupSid;
        }

        @Override
        boolean exec() {
            boolean res = true;

            if(PersistentDataManager.hasSessionId()) {
                final String sid = PersistentDataManager.getSessionId();

                // A null or empty backup counts as no backup, so the stored id is accepted as it
                // is.
                if((this.mBackupSid == null) || this.mBackupSid.isEmpty()) {
                    if(hasListener(this.mReq)) {
                        getListener(this.mReq).mNewSessionId = sid;
                    }
                } else if(sid.equals(this.mBackupSid)) {
                    if(hasListener(this.mReq)) {
                        getListener(this.mReq).mNewSessionId = sid;
                    }
                } else {
                    if(hasListener(this.mReq)) {
                        getListener(this.mReq).mNewSessionId = sid;
                    }

                    // Clearing mFalse makes the mismatch the end of the false branch.
                    this.mFalse = null;
                    res = false;
                }
            } else if((this.mBackupSid == null) || this.mBackupSid.isEmpty()) {
                if(hasListener(this.mReq)) {
                    getListener(this.mReq).mNewSessionId = null;
                }

                // The listener gets null first, and QuerySessionIdFromServer then fills it in if
                // its call succeeds.
                this.mFalse = new QuerySessionIdFromServer();
                res = false;
            } else {
                if(hasListener(this.mReq)) {
                    getListener(this.mReq).mNewSessionId = this.mBackupSid;
                }

                this.mFalse = new RecommendRestoreFromServer();
                res = false;
            }

            return (res);
        }
    }

    /**
     * Returns true whenever the server call succeeded, even if the returned id is null. The id is
     * only handed to the listener and is never stored.
     */
    private static final class QuerySessionIdFromServer extends WaitTask {
        @Override
        RequestResponse buildRequest() {
            return new SessionIdGet(DataAccessManager.getAppContext());
        }

        @Override
        boolean post(@NonNull RequestResponse result) throws DataBrokenException {
            boolean res = false;

            if(ClientManager.isLastResultSuccess()) {
                if(hasListener(mReq)) {
                    getListener(mReq).mNewSessionId = ((SessionIdGet) result).getSessionid();
                }

                res = true;
            }

            return (res);
        }
    }

    /**
     * Always false; evaluateResult recognises this task by its type and returns
     * RESULT_RECOMMENDED_TO_RESTORE for it.
     */
    private static final class RecommendRestoreFromServer extends Task {
        @Override
        boolean exec() throws DataBrokenException {
            return (false);
        }
    }

    /**
     * Requests a new session unconditionally. A failed call or a null or empty id counts as
     * failure and leaves persistent data untouched.
     */
    private static final class ObtainSession extends WaitTask {
        @Override
        RequestResponse buildRequest() {
            return new SessionStart(DataAccessManager.getAppContext());
        }

        @Override
        boolean post(@NonNull RequestResponse result) throws DataBrokenException {
            @Nullable final String newSid;
            boolean res = false;

            if(ClientManager.isLastResultSuccess() &&
                ((newSid = ((SessionStart)result).getSessionId()) != null) &&
                (!newSid.isEmpty())) {
                // The new id is written to storage before the listener sees it.
                PersistentDataManager.setSessionId(newSid);

                PersistentDataManager.write();

                if(hasListener(mReq)) {
                    getListener(mReq).mNewSessionId = newSid;
                }

                res = true;
            }

            return (res);
        }
    }

    /**
     * Starts a migration with the given code. A failed call or an empty id changes nothing.
     */
    private static final class BeginSessionMigration extends WaitTask {
        private final String mSessionChangeCode;

        private BeginSessionMigration(String sessionChangeCode) {
            this.mSessionChangeCode = sessionChangeCode;
        }

        @Override
        RequestResponse buildRequest() {
            return new SessionMigration(DataAccessManager.getAppContext(), this.mSessionChangeCode);
        }

        @Override
        boolean post(@NonNull RequestResponse result) throws DataBrokenException {
            @Nullable final String newSid;
            boolean res = false;

            if(ClientManager.isLastResultSuccess() &&
                ((newSid = ((SessionMigration)result).getSessionId()) != null) &&
                (!newSid.isEmpty())) {
                // On success all persistent data is cleared first, then replaced by the new
                // session id and written at once.
                PersistentDataManager.clear(DataAccessManager.getAppContext());

                PersistentDataManager.setSessionId(newSid);
                PersistentDataManager.write();

                if(hasListener(mReq)) {
                    getListener(mReq).mNewSessionId = newSid;
                }

                res = true;
            }

            return (res);
        }
    }

    /**
     * Writes the current persistent data and always returns true.
     */
    private static final class Fix extends Task {
        @Override
        boolean exec() throws DataBrokenException {
            PersistentDataManager.write();

            return (true);
        }
    }

    /**
     * Calls PersistentDataManager.recover and returns true; any DataBrokenException from it
     * propagates out of exec.
     */
    private static final class Revert extends Task {
        @Override
        boolean exec() throws DataBrokenException {
            PersistentDataManager.recover(DataAccessManager.getAppContext());

            return (true);
        }
    }

    /**
     * True when a session change code is already stored; it reads only local state.
     */
    private static final class CheckSessionChangeCodeAvailable extends Task {
        @Override
        boolean exec() {
            return (PersistentDataManager.getSessionChangeCode() != null);
        }
    }

    /**
     * Copies the stored code to the listener. It returns false when there is no listener or no
     * stored code, so after a failed fetch the tree ends with false.
     */
    private static final class PassSessionChangeCode extends Task {
        @Override
        boolean exec() {
            boolean res = false;

            if(hasListener(mReq)) {
                final String scc = PersistentDataManager.getSessionChangeCode();

                if(scc != null) {
                    getListener(mReq).mSessionChangeCode = scc;

                    res = true;
                }
            }

            return (res);
        }
    }

    /**
     * Without a stored session id no request is built, so exec returns false and no call is made.
     */
    private static final class ObtainSessionChangeCode extends WaitTask {
        @Override
        RequestResponse buildRequest() {
            if(!PersistentDataManager.hasSessionId())
                return (null); /* FAIL */

            final String sid = PersistentDataManager.getSessionId();

            return (new SessionChangeCodeGet(DataAccessManager.getAppContext(), sid));
        }

        @Override
        boolean post(@NonNull RequestResponse result) throws DataBrokenException {
            final String scc;
            boolean res = false;

            // A null code counts as failure, but an empty one is still stored and written.
            if(ClientManager.isLastResultSuccess() &&
                ((scc = ((SessionChangeCodeGet)result).getSessionChangeCode()) != null)) {
                PersistentDataManager.setSessionChangeCode(scc);

                PersistentDataManager.write();

                res = true;

                DbgLog.d("SessionChangeCode obtained");
            }

            return (res);
        }
    }

    /**
     * Works only on local data: it clears persistent data, stores the given backup id as the
     * session id, then writes. A null or empty id returns false and changes nothing.
     */
    private static final class ForceRestoreFromServer extends Task {
        private final String mBackUppedSessionId;

        private ForceRestoreFromServer(String backUppedSessionId) {
            this.mBackUppedSessionId = backUppedSessionId;
        }

        @Override
        boolean exec() throws DataBrokenException {
            boolean res = false;

            if((this.mBackUppedSessionId != null) && (!this.mBackUppedSessionId.isEmpty())) {
                PersistentDataManager.clear(DataAccessManager.getAppContext());

                PersistentDataManager.setSessionId(this.mBackUppedSessionId);
                PersistentDataManager.write();

                if(hasListener(this.mReq)) {
                    getListener(this.mReq).mNewSessionId = this.mBackUppedSessionId;
                }

                res = true;
            }

            return (res);
        }
    }

    /**
     * Sends the stored session id for key registration. buildRequest keeps the request's info
     * string so post can pass it to the listener. Without a stored session id nothing is sent and
     * exec returns false.
     */
    private static final class Register extends WaitTask {
        @Nullable
        private String mInfo;

        @Override
        RequestResponse buildRequest() {
            SessionIdKeyRegist request = null;

            if(PersistentDataManager.hasSessionId()) {
                final String sid = PersistentDataManager.getSessionId();

                request = new SessionIdKeyRegist(DataAccessManager.getAppContext(), sid);
                this.mInfo = request.getInfo();
            }

            return (request);
        }

        @Override
        boolean post(@NonNull RequestResponse result) throws DataBrokenException {
            boolean res = false;

            if(ClientManager.isLastResultSuccess()) {
                if(hasListener(mReq)) {
                    // On success the listener's session id field receives the request info as a
                    // string; on failure it is set to null.
                    getListener(mReq).mNewSessionId = "" + this.mInfo;
                }

                res = true;
            } else {
                if(hasListener(mReq)) {
                    getListener(mReq).mNewSessionId = null;
                }
            }

            return (res);
        }
    }
}
