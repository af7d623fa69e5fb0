/*
 * Builds task chains for event words: checking whether a word was already answered, marking it
 * answered locally and then on the server, and fetching an event's words from the server to
 * overwrite local ones. ObtainAllWordsIfNeeded and ObtainEventWordsFromServer chain through
 * setNextEvent, walking event ids 1 to 6 and fetching only events that still have incomplete
 * words. Word data lives in PersistentDataManager, and results go into fields of the
 * WordResultListener.
 */
package com.zenvito.lagclient.access;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.zenvito.lagclient.event.WordAnswerType;
import com.zenvito.lagclient.event.WordStatus;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.WordGet;
import com.zenvito.lagclient.spec.WordStatusSet;

/**
 * 某々タスク構築ヘルパ
 */
final class WordAccess {
    /**
     * リクエスト種別
     */
    public enum Kind {
        /**
         * 問題を解こうとする
         */
        TryAnswer,

        /**
         * 回答済みマークを付ける
         */
        MarkAsAnswered,

        /**
         * サーバーから強制的に入手して上書き
         */
        Restore,
    }

    /**
     * True only for a listener of the WordResultListener type; tasks check it before each
     * getListener.
     */
    private static boolean hasListener(@NonNull RequestInfo req) {
        //noinspection RedundantIfStatement
        if((req.mListener != null) &&
            (req.mListener instanceof DataAccessManager.WordResultListener)) {
            return (true);
        }

        return (false);
    }

    @NonNull
    private static DataAccessManager.WordResultListener getListener(@NonNull RequestInfo req) {
        return ((DataAccessManager.WordResultListener)req.mListener);
    }

    /**
     * Links the next event's check as the true branch of t, or ends the chain. Example: eid 3
     * links ObtainAllWordsIfNeeded(4); eid 6 gives 7, which is above 6, so mTrue becomes null.
     */
    private static void setNextEvent(final Task t, final int eid) {
        final int nextEid = eid + 1;

        if(nextEid <= 6)
            t.mTrue = new ObtainAllWordsIfNeeded(nextEid);

        else
            t.mTrue = null; /* end */
    }

    /**
     * TWD構築
     * @param kind リクエスト種別
     * @param chapter チャプター
     * @param answer アンサー
     * @param listener リスナ
     * @return タスク構築失敗時は null
     */
    @Nullable
    static Task buildTask(@NonNull final Kind kind,
                                 final int chapter,
                                 @Nullable final Integer answer,
                                 DataAccessManager.WordResultListener listener) {
        Task root = null;

        // The chapter argument is used as the event id and answer as the word id. TryAnswer and
        // MarkAsAnswered need a non-null answer, otherwise null is returned.
        switch(kind) {
            case TryAnswer:
                if(answer != null)
                    root = new CheckIfAnsweredAlready(chapter, answer);

                break;
            case MarkAsAnswered:
                if(answer != null) {
                    root = new MarkAsAnswered(chapter, answer);

                    // Local marking runs first, and the server update follows only if it returned
                    // true; SetServerSingle sends the status just stored.
                    root.mTrue = new SetServerSingle(chapter, answer);
                }

                break;
            case Restore:
                // Restore fetches one event without chaining and writes the result.
                root = new ObtainEventWordsFromServer(chapter, false, false);

                break;
            default:
                    /* DO NOTHING */
                    break;
        }

        if(root != null)
            root.mReq = new Request(listener); /* success */

        return (root);
    }

    /**
     * 評価
     * @param lastTask 実行完了したタスク
     * @param lastResult 当該タスクの結果
     * @return 0 は成功を意味する
     */
    static int evaluateResult(@NonNull final Task lastTask, final boolean lastResult) {
        // The last task's type is not used; true gives 0 and false gives -1.
        return (lastResult ? 0 : -1);
    }

    private WordAccess() { /* DO NOTHING */ }

    /**
     * リクエスト情報
     */
    static final class Request extends RequestInfo {
        Request(DataAccessManager.WordResultListener listener) {
            super(listener);
        }
    }

    /**
     * Checks one event for incomplete words. Ids outside 1 to 6 return false, and an event that is
     * not found returns true without touching mTrue. If any word has null text or an INVALID
     * answer type, a server fetch for this event becomes the next task and continues to the next
     * event after it succeeds; otherwise the check moves straight to the next event.
     */
    static final class ObtainAllWordsIfNeeded extends Task {
        private final int mEventId;

        /**
         * Starts the walk at event 1.
         */
        ObtainAllWordsIfNeeded() {
            this(1);
        }

        private ObtainAllWordsIfNeeded(final int eventId) {
            this.mEventId = eventId;
        }

        @Override
        boolean exec() {
            boolean res = true;

            if((this.mEventId < 1) || (this.mEventId > 6)) {
                res = false;
            } else {
                final MonthlyEventInfo e = PersistentDataManager.findEventById(this.mEventId);

                if(e != null) {
                    for(final EventWordInfo w : e.WORD_LIST) {
                        // One incomplete word is enough, and the rest of the list is not checked.
                        if((w.getWord() == null) || (w.getWordAnswerType() == WordAnswerType.INVALID)) {
                            this.mTrue = new ObtainEventWordsFromServer(this.mEventId);

                            return (true); /* exit */
                        }
                    }

                    setNextEvent(this, this.mEventId);
                }
            }

            return (res);
        }
    }

    /**
     * Fetches all words of one event and copies them over local words with matching ids; ids not
     * found locally are skipped. A null list or a failed call returns false and skips writing,
     * chaining and the listener. mAutoNext links the next event's check, and mReadOnly skips the
     * write.
     */
    private static final class ObtainEventWordsFromServer extends WaitTask {
        private final int mEventId;
        private final boolean mAutoNext;
        private final boolean mReadOnly;

        /**
         * The short form used while walking events always chains to the next event and writes.
         */
        private ObtainEventWordsFromServer(final int eventId) {
            this(eventId, true, false);
        }

        private ObtainEventWordsFromServer(final int eventId, final boolean autoNext, final boolean readOnly) {
            this.mEventId = eventId;
            this.mAutoNext = autoNext;
            this.mReadOnly = readOnly;
        }

        @Override
        RequestResponse buildRequest() {
            if(!PersistentDataManager.hasSessionId())
                return (null); /* FAIL */

            final String sid = PersistentDataManager.getSessionId();

            return (new WordGet(DataAccessManager.getAppContext(), sid, this.mEventId));
        }

        @Override
        boolean post(@NonNull RequestResponse result) throws DataBrokenException {
            boolean res;

            if(ClientManager.isLastResultSuccess()) {
                final WordGet.WordListItem[] list = ((WordGet)result).getWordList();

                if(list != null) {
                    for(final WordGet.WordListItem w : list) {
                        final EventWordInfo word = PersistentDataManager.findWordById(this.mEventId, w.getWordId());

                        if(word != null) {
                            word.setWord(w.getWord());
                            word.setWordAnswerType(w.getAnswerType());
                            word.setWordStatus(w.getWordStatus());
                            word.setWordGachaFlag(w.getWordGachaFlag());
                        }
                    }

                    res = true;
                } else {
                    res = false;
                }
            } else {
                res = false;
            }

            if(res) {
                if(!this.mReadOnly) {
                    PersistentDataManager.write();
                }

                if(this.mAutoNext)
                    setNextEvent(this, this.mEventId);

                // The listener learns which event was refreshed.
                if(hasListener(this.mReq))
                    getListener(this.mReq).mChapter = this.mEventId;
            }

            return (res);
        }
    }

    /**
     * When the word is missing, the listener gets null and the result is false. Otherwise the
     * listener gets whether the status is TRIED_TO_ANSWER, along with the event id, word id and
     * answer type, and the result is true whatever the status.
     */
    private static final class CheckIfAnsweredAlready extends Task {
        private final int mEventId;
        private final int mWordId;

        private CheckIfAnsweredAlready(final int eventId, final int wordId) {
            this.mEventId = eventId;
            this.mWordId = wordId;
        }

        @Override
        boolean exec() {
            boolean res = false;

            final EventWordInfo w = PersistentDataManager.findWordById(this.mEventId, this.mWordId);

            if(w == null) {
                if(hasListener(this.mReq)) {
                    getListener(this.mReq).mHasAnsweredAlready = null;
                }
            } else {
                if(hasListener(this.mReq)) {
                    getListener(this.mReq).mHasAnsweredAlready = w.getWordStatus() ==
                        WordStatus.TRIED_TO_ANSWER;
                    getListener(this.mReq).mChapter = this.mEventId;
                    getListener(this.mReq).mAnswer = this.mWordId;
                    getListener(this.mReq).mAnswerType = w.getWordAnswerType();
                }

                res = true;
            }

            return (res);
        }
    }

    /**
     * Sets TRIED_TO_ANSWER and writes before the server is told. A missing word returns false, so
     * the server step does not run.
     */
    private static final class MarkAsAnswered extends Task {
        private final int mEventId;
        private final int mWordId;

        private MarkAsAnswered(final int eventId, final int wordId) {
            this.mEventId = eventId;
            this.mWordId = wordId;
        }

        @Override
        boolean exec() throws DataBrokenException {
            boolean res = true;

            final EventWordInfo w = PersistentDataManager.findWordById(this.mEventId, this.mWordId);

            if(w == null) {
                res = false;
            } else {
                w.setWordStatus(WordStatus.TRIED_TO_ANSWER);

                PersistentDataManager.write();

                if(hasListener(this.mReq)) {
                    getListener(this.mReq).mHasAnsweredAlready = true;
                    getListener(this.mReq).mChapter = this.mEventId;
                    getListener(this.mReq).mAnswer = this.mWordId;
                    getListener(this.mReq).mAnswerType = w.getWordAnswerType();
                }
            }

            return (res);
        }
    }

    /**
     * Sends the word's current stored status to the server. With no session id or no such word, no
     * request is built and exec returns false.
     */
    private static final class SetServerSingle extends WaitTask {
        private final int mEventId;
        private final int mWordId;

        private SetServerSingle(final int eventId, final int wordId) {
            this.mEventId = eventId;
            this.mWordId = wordId;
        }

        @Override
        RequestResponse buildRequest() {
            WordStatusSet res = null;

            if(PersistentDataManager.hasSessionId()) {
                final String sid = PersistentDataManager.getSessionId();

                final EventWordInfo w = PersistentDataManager.findWordById(this.mEventId, this.mWordId);

                if(w != null) {
                    res = new WordStatusSet(
                        DataAccessManager.getAppContext(),
                        sid,
                        this.mEventId,
                        this.mWordId,
                        w.getWordStatus());
                }
            }

            return (res);
        }

        /**
         * Success depends only on the client result.
         */
        @Override
        boolean post(@NonNull RequestResponse result) {
            return (ClientManager.isLastResultSuccess());
        }
    }
}
