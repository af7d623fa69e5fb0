/*
 * Runs data-access tasks on the Looper passed in, one message at a time. postTask wraps the head
 * Task of a chain in a message; handleMessage runs that chain, picking each successor from mTrue
 * or mFalse by the previous exec result, and moves the head's RequestInfo along so only the
 * running task holds it. At the end responseResult picks the evaluateResult matching the request's
 * type to turn the last task and its result into a DataAccessManager code for the owner's
 * responseToMainThread. A DataBrokenException ends the chain, clears the queue and reports
 * RESULT_DATA_BROKEN.
 */
package com.zenvito.lagclient.access;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;

import java.lang.ref.WeakReference;

/**
 * タスク処理用ハンドラ.
 *
 * データアクセスを非同期で処理する.
 */
class DataAccessManagerHandler extends Handler {

    private static final long RETRY_DURATION = 100L;
    private static final int RETRY_MAX = 10;

    /**
     * Weak so the handler does not keep the impl reachable.
     */
    private final WeakReference<DataAccessManager_impl> mOwner;

    private boolean mIsPdmSetup = false;
    /**
     * Counts failed availability checks across all calls to checkPdm and is never reset.
     */
    private int mRetryTimes = 0;

    DataAccessManagerHandler(Looper looper, DataAccessManager_impl owner) {
        super(looper);
        mOwner = new WeakReference<>(owner);
    }

    /**
     * データアクセス用タスク postメソッド.
     *
     * @param task セットするtask
     */
    void postTask(final Task task) {
        // what is 0 and obj is the task; messages are handled in send order on the looper thread.
        final Message msg = obtainMessage(0, task);
        sendMessage(msg);
    }

    private boolean checkPdm() {
        boolean result = true;
        if (!mIsPdmSetup) {
            // Checks at counts 0 to 10, so at most 11 checks with a 100 ms sleep after each
            // failure, about 1.1 s; once spent, the budget makes later calls return false at once.
            while (mRetryTimes <= RETRY_MAX) {
                if (PersistentDataManager.isAvailable()) {
                    mIsPdmSetup = true;
                    return result;
                }
                mRetryTimes++;
                try {
                    Thread.sleep(RETRY_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        return result;
    }

    @Override
    public void handleMessage(final Message msg) {

        final Task first = (Task) msg.obj;

        if (first == null) {
            return;
        }

        // 先頭タスクのリクエストを, 実行中のタスクへ順に引き継ぐ.
        final RequestInfo req = first.mReq;
        boolean result = false;
        Task next = first;

        Task current = null;

        while (next != null) {

            if (current != null) {
                // 実行済みのタスクからはreqを外す.
                current.mReq = null;
            }
            next.mReq = req;
            current = next;

            try {
                // Example: head A returns true and A.mTrue is B; B returns false and B.mFalse is
                // null, so the loop ends with current B and result false.
                result = current.exec();
            } catch (DataBrokenException e) {
                // Drops every pending message and callback on this handler before reporting the
                // failure for this request.
                removeCallbacksAndMessages(null);
                mOwner.get().responseToMainThread(req, DataAccessManager.RESULT_DATA_BROKEN);
                return;
            }

            if (result) {
                next = current.mTrue;
            } else {
                next = current.mFalse;
            }
        }

        responseResult(req, current, result);
    }

    /**
     * タスク処理過程の返答処理.
     *
     * 各機能のタスク完了後、DataAccessManagerへ結果を返す。
     *
     * @param r      リクエスト基本情報
     * @param task   タスク
     * @param result タスクの結果
     */
    private void responseResult(RequestInfo r, Task task, boolean result) {
        // Starts at -1, RESULT_FAILURE, which stays the answer for a null or unmatched request.
        int n = -1;
        if (r instanceof SessionAccess.Request) {
            n = SessionAccess.evaluateResult(task, result);
        } else if (r instanceof DateTimeAccess.Request) {
            n = DateTimeAccess.evaluateResult(task, result);
        } else if (r instanceof GokigenAccess.Request) {
            n = GokigenAccess.evaluateResult(task, result);
        } else if (r instanceof EventAccess.Request) {
            n = EventAccess.evaluateResult(task, result);
        } else if (r instanceof WordAccess.Request) {
            n = WordAccess.evaluateResult(task, result);
        } else if (r instanceof GachaAccess.Request) {
            n = GachaAccess.evaluateResult(task, result);
        } else if (r instanceof ItemAccess.Request) {
            n = ItemAccess.evaluateResult(task, result);
        } else if (r instanceof DummyItemAccess.Request) {
            n = DummyItemAccess.evaluateResult(task, result);
        } else if (r instanceof PinAccess.Request) {
            n = PinAccess.evaluateResult(task, result);
        } else if (r instanceof DeliveryAccess.Request) {
            n = DeliveryAccess.evaluateResult(task, result);

        } else {
            n = -1;
        }

        mOwner.get().responseToMainThread(r, n);
    }
}
