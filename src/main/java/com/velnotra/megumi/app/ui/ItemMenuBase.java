/*
 * Holds the paging state that item menu fragments share. Subclasses set the page count in
 * setItemList and draw mShowPage in updateItemView. nextPage and prevPage keep the page within 1
 * to mMaxPage and report whether it moved. Item voices play and stop through the shared m_SPBgm
 * player.
 */
package com.velnotra.megumi.app.ui;

import android.app.Fragment;

import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.megumi.app.MyApplication;
import com.zenvito.lagclient.DbgLog;

/**
 * アイテムメニュー画面（ItemMenuActivity）の中身の基底クラス。
 * ページは 1 から数える。ItemMenuActivity は画面に載せる前に setItemList() でページ数を決めさせる。
 */
public abstract class ItemMenuBase extends Fragment {

    // アプリケーション全体の共通共有データ（画面に載る前から使う）
    protected DataManager mData = MyApplication.getDataManager();
    /**
     * Taken from the application at construction, like mData, so it is ready before the fragment
     * is attached.
     */
    protected Common mCmn = MyApplication.getCommon();

    /**
     * 0 until setItemList runs. While it is 0, nextPage returns false, because 1 < 0 is false.
     */
    private int mMaxPage = 0;
    private int mShowPage = 1;

    /** 表示する一覧を用意し、setMaxPage でページ数を決める */
    public abstract void setItemList();

    /** 表示中のページを描き直す */
    public abstract void updateItemView();

    public int getMaxPage() {
        return mMaxPage;
    }

    protected void setMaxPage(int maxPage) {
        mMaxPage = maxPage;
    }

    public int getShowPage() {
        return mShowPage;
    }

    public void setShowPage(int showPage) {
        // Stored with no range check, and subclasses compute their slice from this value.
        mShowPage = showPage;
    }

    /**
     * 次のページへ
     * @return false: 最後のページなのでページは変わらない
     */
    public boolean nextPage() {
        // With 3 pages, a call on page 2 moves to 3 and returns true; a call on page 3 returns
        // false.
        if (mShowPage < mMaxPage) {
            mShowPage++;
            return true;
        }
        return false;
    }

    /**
     * 前のページへ
     * @return false: 最初のページなのでページは変わらない
     */
    public boolean prevPage() {
        if (mShowPage > 1) {
            mShowPage--;
            return true;
        }
        return false;
    }

    /**
     * アイテムのボイスを再生する（メニューのボイスと同じ音量）
     * @param voicePath アセット内のボイスファイル（空なら再生しない）
     * @param itemName アイテム名（ログ用）
     */
    protected void playItemOpenVoice(String voicePath, String itemName) {
        if (voicePath == null || voicePath.isEmpty()) {
            return;
        }
        DbgLog.d("item voice: " + itemName);
        mCmn.m_SPBgm.soundPlay(getActivity().getApplicationContext(), voicePath, 0.6f);
    }

    /** 再生中のアイテムボイスを止める */
    protected void stopItemOpenVoice() {
        // Calls soundStop only while the player reports that something is playing.
        if (mCmn.m_SPBgm.isSoundPlay()) {
            mCmn.m_SPBgm.soundStop(false);
        }
    }
}
