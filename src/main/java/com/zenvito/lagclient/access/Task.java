package com.zenvito.lagclient.access;

import android.support.annotation.Nullable;

import com.zenvito.lagclient.data.DataBrokenException;

/**
 * タスク
 */
abstract class Task {
    /**
     * 条件式におけるリクエスト情報
     */
    @Nullable RequestInfo mReq;

    /**
     * 条件式における真なる次のタスク
     */
    @Nullable Task mTrue;

    /**
     * 条件式における偽なる次のタスク
     */
    @Nullable Task mFalse;

    /**
     * Tasks form a decision tree: exec's result picks mTrue or mFalse, and exec may replace either
     * branch before returning.
     */
    Task() { /* DO NOTHING */ }

    /**
     * タスク実行
     * @return 条件式の判定に使う真偽値
     * @throws DataBrokenException データ不整合
     */
    abstract boolean exec() throws DataBrokenException;
}
