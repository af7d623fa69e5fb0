/*
 * Manages the gokigen value, an integer kept in PersistentDataManager and backed up on the server.
 * buildTask chooses a root task by Kind and can link a server step after it through mTrue: local
 * set or add can be followed by SetServer, and Init adds SetServer only when it had to apply the
 * default. The local tasks clamp the value, persist it and pass it to a GokigenAccessListener; the
 * server tasks read it or send it with the session id. evaluateResult maps the final outcome to 0
 * for success and -1 for failure.
 */
package com.zenvito.lagclient.access;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.GokigenGet;
import com.zenvito.lagclient.spec.GokigenSet;
import com.zenvito.lagclient.spec.RequestResponse;

// ごきげんを担当

final class GokigenAccess {

  private static boolean hasListener(RequestInfo req) {
    return req.mListener != null && req.mListener instanceof DataAccessManager.GokigenAccessListener;
  }

  private static DataAccessManager.GokigenAccessListener getListener(RequestInfo req) {
    return (DataAccessManager.GokigenAccessListener) req.mListener;
  }

  /**
   * Loads gokigen from the server into local data. A missing server value becomes 50.
   */
  private static final class GetServer extends WaitTask {

    private GetServer() {
      this(false);
    }

    private GetServer(boolean read) {
      mReadOnly = read;
    }

    private final boolean mReadOnly;

    @Override
    RequestResponse buildRequest() {
      return !PersistentDataManager.hasSessionId() ? null :
          new GokigenGet(DataAccessManager.getAppContext(), PersistentDataManager.
          getSessionId());
    }

    @Override
    boolean post(RequestResponse result) throws DataBrokenException {
      boolean succeeded;
      if (succeeded = ClientManager.isLastResultSuccess()) {
        // 取得
        Integer g = ((GokigenGet) result).getGokigen();
        // nullだったら既定値
        if (g == null) {
          g = 50;
        }
        // 確定
        PersistentDataManager.setGokigen(g);
        // 読み取りのみフラグが立ってないなら永続化
        if (!mReadOnly) PersistentDataManager.write();
      }
      // 確定に成功したかどうかを返して終了
      return succeeded;
    }

  }

  /**
   * Adds mDelta to the stored value, clamps it, uses up the item if one was given, persists the
   * result and reports it to the listener.
   */
  private static final class AddLocal extends Task {

    private AddLocal(int delta, int max, int min, Integer iid) {
      mDelta = delta;
      mMax = max;
      mMin = min;
      mItemId = iid;
    }

    private int mDelta;
    private int mMax;
    private int mMin;
    private final Integer mItemId;

    @Override
    boolean exec() throws DataBrokenException {
      // 現在のごきげんを取得
      Integer g = PersistentDataManager.getGokigen();
      if (g == null) return false;
      // 加算
      g = Integer.valueOf(g.intValue() + mDelta);
      // 制約と境界値を適用
      g = Integer.valueOf(Math.min(g.intValue(), mMax));
      g = Integer.valueOf(Math.max(g.intValue(), mMin));
      // ごきげんを上書き
      PersistentDataManager.setGokigen(g);
      // アイテムを消化
      if (mItemId != null) {
        EventItemInfo i = PersistentDataManager.findItemById(mItemId);
        if (i != null && i.getNum() != null) {
          // The item list is unlocked only for the consume call.
          PersistentDataManager.getItemList().unlock();
          i.consume();
          PersistentDataManager.getItemList().lock();
        }
      }
      // 最終的な値を永続化
      PersistentDataManager.write();
      // ごきげんの値取得先を登録
      if (hasListener(mReq)) getListener(mReq).mGokigen = g;
      return true;
    }

  }

  /**
   * Sends the local gokigen to the server, with the item's remaining count when an item is given.
   * After AddLocal, that count is the one left after consumption.
   */
  static final class SetServer extends WaitTask {

    SetServer() {
      mItemId = null;
    }

    SetServer(Integer iid) {
      mItemId = iid;
    }

    private final Integer mItemId;

    @Override
    RequestResponse buildRequest() {
      if (!PersistentDataManager.hasSessionId()) return null;
      String sid = PersistentDataManager.getSessionId();
      Integer g = PersistentDataManager.getGokigen();
      if (g == null) return null;
      // 通信リクエストを生成して終了
      if (mItemId != null) {
        EventItemInfo i = PersistentDataManager.findItemById(mItemId);
        // If the item or its count is missing, the value is sent without item data.
        if (i != null && i.getNum() != null)
          return new GokigenSet(DataAccessManager.getAppContext(), sid, g,
              mItemId, i.getNum());
      }
      return new GokigenSet(DataAccessManager.getAppContext(), sid, g, null, null);
    }

    @Override
    boolean post(RequestResponse result) {
      // 結果は見なくていい
      return ClientManager.isLastResultSuccess();
    }

  }

  /**
   * Succeeds only if the server and local values are both present and equal.
   */
  private static final class EqualsServer extends WaitTask {

    @Override
    RequestResponse buildRequest() {
      return !PersistentDataManager.hasSessionId() ? null :
          new GokigenGet(DataAccessManager.getAppContext(), PersistentDataManager.
          getSessionId());
    }

    @Override
    boolean post(RequestResponse result) {
      // 成功判定
      if (!ClientManager.isLastResultSuccess()) return false;
      // ごきげんを取り出す
      Integer remote = ((GokigenGet) result).getGokigen();
      if (remote == null) return false;
      // ローカルデータも取り出す
      Integer local = PersistentDataManager.getGokigen();
      if (local == null) return false;
      // 判定して終わり
      return remote.intValue() == local.intValue();
    }

  }

  /**
   * Clamps the value once, in the constructor, and exec stores it unchanged. For example, 120 with
   * a max of 100 and a min of 0 stores 100.
   */
  private static final class SetLocal extends Task {

    private SetLocal(int newGokigen, int max, int min) {
      // 制約と境界値を適用して格納
      mNewGokigen = Math.max(Math.min(newGokigen, max), min);
    }

    private final int mNewGokigen;

    @Override
    boolean exec() throws DataBrokenException {
      // 引数のごきげんを永続化
      PersistentDataManager.setGokigen(mNewGokigen);
      PersistentDataManager.write();
      // 最新のごきげんを情報リスナーへ渡す
      if (hasListener(mReq)) getListener(mReq).mGokigen = mNewGokigen;
      // 成功した旨を返す
      return true;
    }

  }

  private static final class GetLocal extends Task {

    @Override
    boolean exec() {
      Integer g = PersistentDataManager.getGokigen();
      if (g == null || !hasListener(mReq)) return false;
      getListener(mReq).mGokigen = g;
      return true;
    }

  }

  /**
   * Fills in the default when no value is stored, tells the listener through mIsDefault whether
   * that happened, and in that case only links SetServer to push the default to the server.
   */
  private static final class Init extends Task {

    private Init(int defaultVal) {
      mDefaultVal = defaultVal;
    }

    private final int mDefaultVal;

    @Override
    boolean exec() throws DataBrokenException {
      Integer g;
      // ごきげんがnullか否かを判定 null ２ デフォルト値へ
      g = PersistentDataManager.getGokigen();
      if (g == null) {
        g = mDefaultVal;
        PersistentDataManager.setGokigen(g);
        PersistentDataManager.write();
        if (hasListener(mReq)) getListener(mReq).mIsDefault = true;
        // サーバーデータと合わせるようバックアップ
        mTrue = new SetServer();
      } else {
        if (hasListener(mReq)) getListener(mReq).mIsDefault = false;
      }
      // リスナーが登録されている場合最新のごきげんを送信
      if (hasListener(mReq)) getListener(mReq).mGokigen = g;
      return true;
    }

  }

  /**
   * Selects the task chain in buildTask.
   */
  enum Kind {

    Init, Get, Set, Add, Backup, Restore;

  }

  static final class Request extends RequestInfo {

    Request(Kind k, DataAccessManager.GokigenAccessListener l) {
      super(l);
      mKind = k;
    }

    final Kind mKind;

  }

  /**
   * Returns null when Init lacks a default, or when Set or Add lacks any of the value, max or min.
   * For Add, newGokigen is the amount to add.
   */
  static Task buildTask(Kind k, Integer newGokigen, Integer max, Integer min,
      Integer defaultVal, Integer itemId, Boolean needsServer, DataAccessManager.GokigenAccessListener l) {
    Task root = null;
    switch (k) {
    case Init:
      if (defaultVal != null) {
        root = new Init(defaultVal);
      }
      break;
    case Get:
      root = new GetLocal();
      break;
    case Set:
      if (newGokigen != null && max != null && min != null) {
        root = new SetLocal(newGokigen, max, min);
        // A null needsServer counts as false, so the change stays local.
        if (needsServer != null && needsServer) {
          root.mTrue = new SetServer();
        }
      }
      break;
    case Add:
      if (newGokigen != null && max != null && min != null) {
        root = new AddLocal(newGokigen, max, min, itemId);
        if (needsServer != null && needsServer) {
          // The item id goes to both steps: AddLocal consumes the item and SetServer reports its
          // count.
          root.mTrue = new SetServer(itemId);
        }
      }
      break;
    case Backup:
      // サーバーへごきげんを反映
      root = new SetServer();
      break;
    case Restore:
      root = new GetServer();
      break;
    }
    if (root != null) {
      root.mReq = new Request(k, l);
    }
    return root;
  }

  static int evaluateResult(Task lastTask, boolean lastResult) {
    return lastResult ? 0 : -1;
  }

  private GokigenAccess() {}

}
