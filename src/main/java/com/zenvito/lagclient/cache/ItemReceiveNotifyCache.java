/*
 * Holds a list of item entries, each with an item ID, a count and a Status that advanceStatus
 * moves from WaitForDistribute to WaitForNotify. make builds the list from an ItemDeliveryCache
 * for chosen delivery IDs. merge combines two caches, summing the counts of entries with the same
 * item and status. Callers then check for WaitForNotify entries and remove entries from the list.
 */
package com.zenvito.lagclient.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemReceiveNotifyCache implements ICache {
    @Nullable
    private List<ItemDistributeInfo> mDistributeList;

    @NonNull
    public List<ItemDistributeInfo> getDistributeList() {
        // A null list yields a fresh, modifiable empty list; otherwise the result is a read-only
        // view of the stored list.
        return (mDistributeList == null)
                ? new ArrayList<ItemDistributeInfo>()
                : Collections.unmodifiableList(mDistributeList);
    }

    public ItemReceiveNotifyCache() {
        mDistributeList = new ArrayList<>();
    }

    public ItemReceiveNotifyCache(@NonNull ItemReceiveNotifyCache original) {
        // Copies the list but not its entries, so advanceStatus or addItemNum on an entry affects
        // both caches.
        mDistributeList = new ArrayList<>(original.getDistributeList());
    }

    public ItemReceiveNotifyCache(@NonNull List<ItemDistributeInfo> distributeList) {
        mDistributeList = new ArrayList<>(distributeList);
    }

    public static final class ItemDistributeInfo {
        public enum Status {
            Unknown,
            WaitForDistribute,
            WaitForNotify,
        }

        @SerializedName("id")
        private int mItemId;
        @SerializedName("num")
        private int mItemNum;
        @SerializedName("status")
        @Nullable
        private Status mStatus;

        public int getItemId() {
            return mItemId;
        }

        public int getItemNum() {
            return mItemNum;
        }

        public void addItemNum(int item) {
            mItemNum += item;
        }

        @NonNull
        public Status getStatus() {
            // A null status, as from an explicit JSON null or a name Gson can't map to the enum,
            // reads as Unknown.
            return ((mStatus == null) ? Status.Unknown : mStatus);
        }

        public void advanceStatus() {
            // Only WaitForDistribute advances. A null, Unknown or WaitForNotify status stays as it
            // is, so a second call changes nothing.
            if (mStatus == null) {
                return;
            }

            switch (mStatus) {
                case WaitForDistribute:
                    mStatus = Status.WaitForNotify;
                    break;
                default:
                    break;
            }
        }

        /* package */ ItemDistributeInfo() {
            mItemId = 0;
            mItemNum = 0;
            mStatus = Status.Unknown;
        }

        /* package */ ItemDistributeInfo(ItemDistributeInfo original) {
            mItemId = original.mItemId;
            mItemNum = original.mItemNum;
            mStatus = original.mStatus;
        }

        /* package */ ItemDistributeInfo(int itemId, int itemNum,
                                         @Nullable Status status) {
            mItemId = itemId;
            mItemNum = itemNum;
            mStatus = status;
        }

        /* package */ ItemDistributeInfo(ItemDeliveryCache.ItemDeliverInfo original) {
            mItemId = original.getItemId();
            mItemNum = original.getItemNum();
            mStatus = Status.WaitForDistribute;
        }
    }

    /**
     * 受け取り済みの配布IDに対応する配布情報から、配布待ち状態の通知キャッシュを作成します。
     */
    @NonNull
    public static ItemReceiveNotifyCache make(@NonNull ItemDeliveryCache source,
                                              @NonNull List<Integer> receiveIds) {
        final ItemReceiveNotifyCache cache = new ItemReceiveNotifyCache();

        // Order follows receiveIds. Every delivery entry matching an ID is added, and an ID with
        // no match adds nothing. An ID given twice adds its entries twice: IDs [7, 7] with one
        // delivery 7 give two entries, both WaitForDistribute.
        for (Integer rid : receiveIds) {
            // 愚直な二重ループで対応する配布情報を探す
            for (ItemDeliveryCache.ItemDeliverInfo info : source.getDeliverList()) {
                if (info.getDeliveryId() == rid.intValue()) {
                    cache.mDistributeList.add(new ItemDistributeInfo(info));
                }
            }
        }

        return cache;
    }

    @NonNull
    public static ItemReceiveNotifyCache merge(@NonNull ItemReceiveNotifyCache a,
                                               @NonNull ItemReceiveNotifyCache b) {
        return new ItemReceiveNotifyCache(getMergedList(a.mDistributeList, b.mDistributeList));
    }

    private static boolean isNullOrEmpty(@Nullable List<?> what) {
        return (what == null || what.isEmpty());
    }

    private static void mergeA2B(@NonNull List<ItemDistributeInfo> a,
                                 @NonNull List<ItemDistributeInfo> b) {
        for (ItemDistributeInfo ai : a) {
            if (b.isEmpty()) {
                // Entries are copied before insertion, so summing into merged entries never
                // changes the input caches.
                b.add(new ItemDistributeInfo(ai));
            } else {
                boolean sameFound = false;
                for (ItemDistributeInfo bi : b) {
                    // Entries match on item ID and status, and two null statuses also match;
                    // matching counts are summed. For example, (5, 2, WaitForDistribute) merged
                    // with (5, 3, WaitForDistribute) and (5, 1, WaitForNotify) gives (5, 5,
                    // WaitForDistribute) and (5, 1, WaitForNotify).
                    if (ai.mItemId == bi.mItemId && ai.mStatus == bi.mStatus) {
                        bi.addItemNum(ai.mItemNum);
                        sameFound = true;
                        break;
                    }
                }
                // ai が b に含まれるものと同一の状態のアイテムだった場合は
                // 個数がマージされるので ai は追加しない
                if (! sameFound) {
                    b.add(new ItemDistributeInfo(ai));
                }
            }
        }
    }

    @NonNull
    private static List<ItemDistributeInfo> getMergedList(@Nullable List<ItemDistributeInfo> a,
                                                          @Nullable List<ItemDistributeInfo> b) {
        // With one side empty, the other list is returned as is, neither combined nor copied.
        // merge's constructor then copies that list but shares its entries.
        if (isNullOrEmpty(a)) {
            if (isNullOrEmpty(b)) {
                return Collections.emptyList();
            }
            return b;
        }

        if (isNullOrEmpty(b)) {
            return a;
        }

        final List<ItemDistributeInfo> merged = new ArrayList<>();
        mergeA2B(a, merged);
        mergeA2B(b, merged);
        return merged;
    }

    public boolean isThereSomeNotNotifiedYet() {
        if (mDistributeList == null) {
            return false;
        }
        // True as soon as one entry is WaitForNotify; WaitForDistribute and Unknown entries don't
        // count.
        for (ItemDistributeInfo info : mDistributeList) {
            if (info.getStatus() == ItemDistributeInfo.Status.WaitForNotify) {
                return true;
            }
        }
        return false;
    }

    public void removeItemsFromList(List<ItemDistributeInfo> set) {
        if (mDistributeList != null) {
            mDistributeList.removeAll(set);
        }
    }
}
