/*
 * Manages the locally stored item counts and mirrors them to the delivery server by building small
 * task chains. buildTask picks a root Task for a Kind, links follow-up tasks through the mTrue and
 * mFalse slots, and attaches a Request that carries the caller's ItemResultListener. Local tasks
 * unlock the PersistentDataManager item list, edit counts, lock it again and write. Server tasks
 * build ItemSet or ItemGet requests from the session id and the stored counts. Some tasks append
 * further SetServer tasks to their own mTrue slot while running, so the chain can grow after it is
 * built. Results reach the caller only through fields set on the listener.
 */
package com.zenvito.lagclient.access;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.DummyItemInfo;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.Ids;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.ItemGet;
import com.zenvito.lagclient.spec.ItemSet;
import com.zenvito.lagclient.spec.RequestResponse;

import java.util.ArrayList;
import java.util.List;

final class ItemAccess {
  static enum Kind {
    Init,
    Get,
    Purchase,
    Add,
    Use,
    Dummy,
    Flags,
    Push,
    Backup,
    Restore,
    Delivery,
    Pin,
    ;
  }

  /**
   * Ties the Kind to the caller's listener. buildTask sets it on the root task only.
   */
  static final class Request extends RequestInfo {
    final Kind mKind;

    Request(Kind k, DataAccessManager.ItemResultListener l) {
      super(l);
      mKind = k;
    }
  }

  /**
   * Returns null when a required argument for the kind is null, when the kind has no case here
   * (Flags, Delivery), or when no task could be made. For Purchase, the stored count is first
   * raised by one, then that new stored count is sent, and the item list is passed on either way.
   */
  static Task buildTask(Kind kind, Integer itemId, Integer itemNum, int[] idsForInit,
      int[] valuesForInit, Boolean isPro, DummyItemInfo dummy,
      DataAccessManager.ItemResultListener listener, boolean dbg) {
    Task root = null;

    switch (kind) {

      case Init:
        root = new FirstTime(idsForInit, valuesForInit, isPro);
        break;

      case Get:
        root = new PassList();
        break;

      case Purchase:

        if (itemId == null) {
          return null;
        }

        // このクライアントサービス内の情報更新
        root = new Add(itemId);

        // 配信サーバへの情報更新
        root.mTrue = new SetServer(itemId);

        root.mTrue.mTrue = new PassList();
        root.mTrue.mFalse = new PassList();

        break;

      case Add:

        if (itemId == null || itemNum == null) {
          return null;
        }

        // このクライアントサービス内の情報更新
        root = new Add(itemId, itemNum);
        break;

      case Use:

        if (itemId == null) {
          return null;
        }

        // このクライアントサービス内の情報更新
        root = new Use(itemId);

        // 配信サーバへの情報更新
        root.mTrue = new SetServer(itemId);

        root.mTrue.mTrue = new PassList();
        root.mTrue.mFalse = new PassList();

        break;

      // Builds up to seven SetServer tasks in a fixed slot order. Slots 0 to 3 need a set dummy,
      // slot 4 needs the stored pro flag, slot 5 needs itemId, and slot 6 needs itemNum. Example:
      // an unset dummy, the pro flag true, itemId 3 and itemNum null give root SetServer(pro flag,
      // 1) followed by SetServer(pin flag, 3). With nothing present, root stays null.
      case Dummy:

        Task pre = null;

        for (int i = 0; i < 7; i++) {
          Task cur = null;

          switch (i) {
            case 0: {
              if (dummy != null && dummy.isSet()) {
                cur = new SetServer(Ids.DI_STAMP_PAGE_NUM,
                    dummy.backupStampPageNum());
              }
              break;
            }

            case 1: {
              if (dummy != null && dummy.isSet()) {
                cur = new SetServer(Ids.DI_STAMP_CURRENT_NUM,
                    dummy.backupCurrentPageStampNum());
              }
              break;
            }

            case 2: {
              if (dummy != null && dummy.isSet()) {
                cur = new SetServer(Ids.DI_STAMP_LAST_YEAR,
                    dummy.backupLastStampYear());
              }
              break;
            }

            case 3: {
              if (dummy != null && dummy.isSet()) {
                cur = new SetServer(Ids.DI_STAMP_LAST_DATE,
                    dummy.backupLastStampDate());
              }
              break;
            }

            case 4: {
              Boolean isDist = PersistentDataManager.isProItemDistributed();

              if (isDist != null && isDist) {
                cur = new SetServer(Ids.DI_FLAGS_PRO_ITEM_DISTRIBUTED, 1);
              }
              break;
            }

            case 5: {
              if (itemId != null) {
                cur = new SetServer(Ids.DI_FLAGS_PIN_ITEM_DISTRIBUTED, itemId);
              }
              break;
            }

            case 6: {
              if (itemNum != null) {
                cur = new SetServer(Ids.DI_FLAGS_SETTING_FLAG_INFO, itemNum);
              }
              break;
            }

          }

          // A task goes under the last task made so far; the first one made becomes the root. A
          // slot without a value leaves the chain as it is.
          if (cur != null) {
            if (pre != null) {
              pre.mTrue = cur;
            } else {
              root = cur;
            }

            pre = cur;
          }
        }

        break;

      case Push:

        if (idsForInit != null) {
          root = new PushServer(idsForInit);
        }

        break;

      // Both tasks send the currently stored count, because no explicit value is given.
      case Backup:

        root = new SetServer(Ids.ITEM_CAKE_FREE);
        root.mTrue = new SetServer(Ids.ITEM_KUSOGE_FREE);
        break;

      case Restore:

        // Uses readOnly false, so the restored counts are written to storage.
        root = new GetAllFromServer(false);
        break;

      case Pin:

        if (itemId == null || idsForInit == null || valuesForInit == null) {
          return null;
        }

        root = new PinItemNewer(itemId, idsForInit, valuesForInit);
        break;

    }

    if (root == null) {
      return null;
    }

    // Only the root gets the Request, so any listener lookup in later tasks depends on mReq being
    // shared along the chain.
    root.mReq = new Request(kind, listener);

    return root;
  }

  /**
   * Ignores lastTask: 0 for success, -1 for failure.
   */
  static int evaluateResult(Task lastTask, boolean lastResult) {
    return lastResult ? 0 : -1;
  }

  /**
   * Checks the listener type, so the cast in getListener is only reached for item listeners.
   */
  private static boolean hasListener(RequestInfo req) {
    return req.mListener != null && req.mListener instanceof DataAccessManager.ItemResultListener;
  }

  private static DataAccessManager.ItemResultListener getListener(RequestInfo req) {
    return (DataAccessManager.ItemResultListener)req.mListener;
  }

  /**
   * Returns the value at the first matching index, or null when the id is absent. Example: ids
   * {5,7}, values {10,20}, target 7 gives 20. valuesForInit must be at least as long as
   * idsForInit.
   */
  private static Integer findDefaultValue(int targetId, int[] idsForInit, int[] valuesForInit) {
    for (int i = 0; i < idsForInit.length; i++) {
      if (targetId == idsForInit[i]) {
        return valuesForInit[i];
      }
    }

    return null;
  }

  /**
   * Skips unknown items and items with a null count. Otherwise it adds num and appends the
   * Japanese name, then the added amount as text. It does not unlock, lock or write; the caller
   * must do that.
   */
  private static void addById(int iid, int num, List<String> distributed) {
    EventItemInfo item = PersistentDataManager.findItemById(iid);

    if (item != null) {
      Integer current = item.getNum();

      if (current != null) {
        item.setNum(current + num);
        distributed.add(item.NAME_JA);
        distributed.add(String.valueOf(num));
      }
    }
  }

  private ItemAccess() {}

  private static final class PinItemNewer extends Task {
    private final int mPinIndex;
    private final int[] mIds;
    private final int[] mNums;

    private PinItemNewer(int pin, int[] ids, int[] nums) {
      mPinIndex = pin;
      mIds = ids;
      mNums = nums;
    }

    @Override
    boolean exec() throws DataBrokenException {
      boolean result = false;
      EventItemInfo.List list = PersistentDataManager.getItemList();

      // Mismatched array lengths or a missing list return false and change nothing.
      if (list != null && mIds != null && mNums != null && mIds.length == mNums.length) {
        // 配布したアイテムの名前と個数を交互につめてリスナーへ渡す
        List<String> distributed = new ArrayList<String>();

        list.unlock();
        Task tail = this;

        // Example: ids {4,9} with nums {2,1} gives distributed [name of 4, "2", name of 9, "1"]
        // and the chain this, SetServer(4), SetServer(9). Each SetServer sends the new stored
        // count.
        for (int i = 0; i < mIds.length; i++) {
          ItemAccess.addById(mIds[i], mNums[i], distributed);
          tail.mTrue = new SetServer(mIds[i], null);
          tail = tail.mTrue;
        }

        list.lock();

        PersistentDataManager.write();

        if (hasListener(mReq)) {
          getListener(mReq).mPinDistributed = distributed;
          getListener(mReq).mPinIndex = mPinIndex;
        }

        result = true;
      }

      return result;
    }
  }

  /**
   * Copies server counts into local items and collects special ids into a DummyItemInfo and the
   * listener. The no-argument form is read-only and skips the write.
   */
  private static final class GetAllFromServer extends WaitTask {
    private final DummyItemInfo mDummy = new DummyItemInfo();
    private final boolean mReadOnly;

    private GetAllFromServer(boolean readOnly) {
      mReadOnly = readOnly;
    }

    private GetAllFromServer() {
      this(true);
    }

    /**
     * Returns null when no session id is stored, so no request is made.
     */
    RequestResponse buildRequest() {
      ItemGet get = null;

      if (PersistentDataManager.hasSessionId()) {
        String sid = PersistentDataManager.getSessionId();

        get = new ItemGet(DataAccessManager.getAppContext(), sid, null);
      }

      return get;
    }

    boolean post(RequestResponse result) throws DataBrokenException {
      boolean rt = false;

      if (ClientManager.isLastResultSuccess()) {
        ItemGet g = (ItemGet)result;
        ItemGet.ItemListItem[] list = g.getItemList();

        if (list != null) {
          EventItemInfo.List locker = PersistentDataManager.getItemList();
          // Both stay 0 when the server list lacks these flag ids.
          int pin = 0;
          int flag = 0;

          if (locker != null) {
            locker.unlock();

            for (ItemGet.ItemListItem listItem : list) {
              EventItemInfo item = PersistentDataManager.findItemById(listItem.getItemId());
              int iid = listItem.getItemId();
              int num = listItem.getItemNum();

              // Ids that match neither a local item nor a known special id are ignored.
              if (item != null) { // 読めたらセットする
                item.setNum(num);
              } else {
                if (iid == Ids.DI_STAMP_LAST_YEAR) {
                  mDummy.restoreLastStampYear(num);
                } else if (iid == Ids.DI_STAMP_LAST_DATE) {
                  mDummy.restoreLastStampDate(num);
                } else if (iid == Ids.DI_STAMP_PAGE_NUM) {
                  mDummy.restoreStampPageNum(num);
                } else if (iid == Ids.DI_STAMP_CURRENT_NUM) {
                  mDummy.restoreCurrentPageStampNum(num);
                } else if (iid == Ids.DI_FLAGS_PRO_ITEM_DISTRIBUTED) {
                  if (num > 0) {
                    PersistentDataManager.setProItemDistributedToDone();
                  }

                } else if (iid == Ids.DI_FLAGS_PIN_ITEM_DISTRIBUTED) { // Pinのインデックス
                  pin = num;
                } else if (iid == Ids.DI_FLAGS_SETTING_FLAG_INFO) {
                  flag = num;
                }
              }
            }

            locker.lock();

            if (!mReadOnly) {
              PersistentDataManager.write();
            }

            if (hasListener(mReq)) {
              getListener(mReq).mRestoreStamp = mDummy;
              getListener(mReq).mPinIndex = pin;
              getListener(mReq).mFlags = flag;
            }

            rt = true;
          }
        }

      }

      return rt;
    }
  }

  /**
   * Sends the stored count plus mDelta, without changing the local count.
   */
  static final class AddServer extends WaitTask {
    private final int mId;
    private final int mDelta;
    private final int mRetry;

    AddServer(int id, int delta) {
      this(id, delta, 0);
    }

    AddServer(int id, int delta, int retry) {
      mId = id;
      mDelta = delta;
      mRetry = retry;
    }

    RequestResponse buildRequest() {
      ItemSet set = null;

      if (PersistentDataManager.hasSessionId()) {
        String sid = PersistentDataManager.getSessionId();
        Integer itemNum = PersistentDataManager.findItemNumById(mId);

        if (itemNum != null) {
          set = new ItemSet(DataAccessManager.getAppContext(), sid, mId, itemNum + mDelta);
        }
      }

      return set;
    }

    boolean post(RequestResponse result) {
      boolean ok = false;

      if (ClientManager.isLastResultSuccess()) {
        ok = true;
      } else {

        // A retry is made only while mRetry is below 5, so an id gets at most six attempts. The
        // retry inherits this task's mTrue, so the success follow-up stays the same.
        if (mRetry < 5) {
          mFalse = new AddServer(mId, mDelta, mRetry + 1);
          mFalse.mTrue = mTrue;
        }
      }

      return ok;
    }
  }

  /**
   * Queues one SetServer per listed id that exists locally, in array order, and always returns
   * true. Example: ids {1,2,3}, where 2 is unknown, gives this, SetServer(1), SetServer(3).
   */
  static final class PushServer extends Task {
    private final int[] mTargetItemIds;

    private PushServer(int[] targetItemIds) {
      mTargetItemIds = targetItemIds;
    }

    boolean exec() throws DataBrokenException  {
      boolean rt = false;
      Task t = this;

      for (int iid : mTargetItemIds) {
        EventItemInfo i = PersistentDataManager.findItemById(iid);
        if (i != null) {
          t.mTrue = new SetServer(iid);
          t = t.mTrue;
        }
      }

      rt = true;

      return rt;
    }
  }

  static final class SetServer extends WaitTask {
    private final int mId;
    private final Integer mNum;

    SetServer(int id) {
      this(id, null);
    }

    SetServer(int id, Integer num) {
      mId = id;
      mNum = num;
    }

    /**
     * An explicit mNum takes priority. Otherwise the stored count is used. If neither a session
     * nor a count exists, this returns null.
     */
    RequestResponse buildRequest() {
      ItemSet set = null;

      if (PersistentDataManager.hasSessionId()) {
        String sid = PersistentDataManager.getSessionId();
        Integer itemNum = mNum == null ? PersistentDataManager.findItemNumById(mId) : mNum;

        if (itemNum != null) {
          set = new ItemSet(DataAccessManager.getAppContext(), sid, mId, itemNum);
        }
      }

      return set;
    }

    /**
     * Always reports success, so a failed send does not divert the chain.
     */
    boolean post(RequestResponse result) {
      return true;
    }
  }

  private static final class Use extends Task {
    private final int mId;

    private Use(Integer id) {
      mId = id;
    }

    @Override
    boolean exec() throws DataBrokenException {
      boolean result = false;
      EventItemInfo.List list = PersistentDataManager.getItemList();

      // The list is locked again on both branches. Storage is written only when the item was found
      // and consumed.
      if (list != null) {
        list.unlock();
        EventItemInfo item = list.findItemById(mId);

        if (item == null) {
          list.lock();
        } else {
          item.consume();
          list.lock();
          PersistentDataManager.write();

          result = true;
        }
      }

      return result;
    }
  }

  private static final class Add extends Task {
    private final int mId;
    private final int mNum;

    private Add(int id) {
      this(id, 1);
    }

    private Add(int id, int num) {
      mId = id;
      mNum = num;
    }

    @Override
    boolean exec() throws DataBrokenException {
      boolean result = false;
      EventItemInfo.List list = PersistentDataManager.getItemList();

      if (list != null) {
        list.unlock();
        EventItemInfo item = list.findItemById(mId);

        if (item == null) {
          list.lock();
        } else {
          Integer n = item.getNum();

          // An item with a null count is left untouched, and the method returns false.
          if (n == null) {
            list.lock();
          } else {
            item.setNum(n + mNum);
            list.lock();
            PersistentDataManager.write();

            result = true;
          }
        }
      }

      return result;
    }
  }

  private static final class PassList extends Task {
    @Override
    boolean exec() {
      boolean result = false;

      // Fails when the request carries no item listener, even though the list exists.
      if (!hasListener(mReq)) {
        result = false;
      } else {
        getListener(mReq).mItemList = PersistentDataManager.getItemList();
        result = true;
      }

      return result;
    }
  }

  /**
   * Fills missing or negative counts from the init defaults, or with 0. Example: with a null count
   * and a default of 3, the count becomes 3 if not yet distributed, otherwise 0. With a stored
   * count of 2, the pro version and no distribution yet, the count becomes 5. The beta version
   * keeps existing counts. The distributed flag is read before it is marked done.
   */
  private static final class FirstTime extends Task {
    private final int[] mIdsForInit;
    private final int[] mValuesForInit;
    private final boolean mIsProVersion;

    private FirstTime(int[] idsForInit, int[] valuesForInit, boolean isPro) {
      mIdsForInit = idsForInit;
      mValuesForInit = valuesForInit;
      mIsProVersion = isPro;
    }

    @Override
    boolean exec() throws DataBrokenException {
      boolean result = false;
      EventItemInfo.List list = PersistentDataManager.getItemList();

      if (list != null) {
        boolean areSomeDefault = false;
        Boolean distributed;

        if (mIsProVersion) {
          distributed = PersistentDataManager.isProItemDistributed();
        } else {
          distributed = PersistentDataManager.isBetaItemDistributed();
        }

        if (distributed == null) {
          distributed = false;
        }

        list.unlock();

        for (EventItemInfo item : list) {
          Integer num = item.getNum();

          if (num == null || num < 0) {
            areSomeDefault |= true;

            Integer def = ItemAccess.findDefaultValue(item.ITEM_ID, mIdsForInit, mValuesForInit);

            if (def == null || def < 0) {
              item.setNum(0);
            } else {
              if (!distributed) {
                item.setNum(def.intValue());
              } else {
                item.setNum(0);
              }
            }
          } else {
            if (mIsProVersion && !distributed) {
              Integer def = ItemAccess.findDefaultValue(item.ITEM_ID, mIdsForInit,
                  mValuesForInit);
              if (def != null && def > 0) {
                item.setNum(num + def);
              }
            }
          }
        }

        list.lock();

        if (hasListener(mReq)) {
          getListener(mReq).mIsDefault = areSomeDefault;
        }

        if (mIsProVersion) {
          PersistentDataManager.setProItemDistributedToDone();
        } else {
          PersistentDataManager.setBetaItemDistributedToDone();
        }

        PersistentDataManager.write();

        // Runs only on the first distribution. Every init id's stored count is sent, followed by
        // the matching distributed flag.
        if(!distributed) {
          Task t = this;

          for (int id : mIdsForInit) {
            t.mTrue = new SetServer(id, null);
            t = t.mTrue;
          }

          if (mIsProVersion) {
            t.mTrue = new SetServer(Ids.DI_FLAGS_PRO_ITEM_DISTRIBUTED, 1);
          } else {
            t.mTrue = new SetServer(Ids.DI_FLAGS_BETA_ITEM_DISTRIBUTED, 1);
          }
        }

        result = true;
      }

      return result;
    }
  }
}
