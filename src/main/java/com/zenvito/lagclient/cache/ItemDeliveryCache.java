/*
 * Holds the time of the last communication and a list of delivered items, each carrying a delivery
 * ID. Instances come from an API result, a copy, or merge. merge keeps the later timestamp and
 * lets the second cache's entries replace same-ID entries from the first. Entries are then pruned
 * by delivery ID. Getters return a clone or a read-only view rather than the fields themselves.
 */
package com.zenvito.lagclient.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.zenvito.lagclient.spec.DeliveryItemGet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class ItemDeliveryCache implements ICache {
    @SerializedName("last")
    @Nullable
    private Calendar mLastCommunicatedDate;
    @SerializedName("items")
    @Nullable
    private List<ItemDeliverInfo> mDeliverList;

    @Nullable
    public Calendar getLastCommunicatedDate() {
        return (mLastCommunicatedDate == null)
                ? null
                : ((Calendar)mLastCommunicatedDate.clone());
    }

    @NonNull
    public List<ItemDeliverInfo> getDeliverList() {
        // A null list, possible after Gson reads an explicit null, reads as empty. Otherwise the
        // result is a read-only view that still reflects later removals.
        return (mDeliverList == null)
                ? Collections.unmodifiableList(new ArrayList<ItemDeliverInfo>())
                : Collections.unmodifiableList(mDeliverList);
    }

    public ItemDeliveryCache() {
        mLastCommunicatedDate = null;
        mDeliverList = new ArrayList<>();
    }

    public ItemDeliveryCache(@NonNull ItemDeliveryCache original) {
        mLastCommunicatedDate = original.getLastCommunicatedDate();
        if (original.mDeliverList == null) {
            mDeliverList = new ArrayList<>();
        } else {
            mDeliverList = new ArrayList<>(original.mDeliverList);
        }
    }

    public ItemDeliveryCache(@Nullable Calendar lastCommunicatedDate,
                             @NonNull List<ItemDeliverInfo> deliverList) {
        // The date is cloned and the list is copied shallowly, so neither is shared with the
        // caller, though the ItemDeliverInfo objects are shared.
        if (lastCommunicatedDate == null) {
            mLastCommunicatedDate = null;
        } else {
            mLastCommunicatedDate = (Calendar) lastCommunicatedDate.clone();
        }
        mDeliverList = new ArrayList<>(deliverList);
    }

    public ItemDeliveryCache(@NonNull DeliveryItemGet apiResult) {
        // Stamps the cache with the current time; a null item list from the API yields an empty
        // cache.
        mLastCommunicatedDate = Calendar.getInstance();
        mDeliverList = new ArrayList<>();
        final List<DeliveryItemGet.DeliveryListItem> apiList = apiResult.getItemList();
        if (apiList != null) {
            for (DeliveryItemGet.DeliveryListItem item : apiList) {
                mDeliverList.add(new ItemDeliverInfo(item));
            }
        }
    }

    public static ItemDeliveryCache merge(@NonNull ItemDeliveryCache a,
                                          @NonNull ItemDeliveryCache b) {
        // getMergedList may return one of the input lists itself, and getLatestDateOrNull returns
        // an input Calendar. The constructor's copy and clone keep the result independent of a and
        // b.
        return new ItemDeliveryCache(
                getLatestDateOrNull(a.mLastCommunicatedDate, b.mLastCommunicatedDate),
                getMergedList(a.mDeliverList, b.mDeliverList));
    }

    @Nullable
    private static Calendar getLatestDateOrNull(@Nullable Calendar a, @Nullable Calendar b) {
        if (a != null) {
            // Ties go to b: with equal milliseconds a is not strictly later. The result is null
            // only when both dates are null.
            if (b == null || a.getTimeInMillis() > b.getTimeInMillis()) {
                return a;
            }
            return b;
        }
        return b;
    }

    private static boolean isNullOrEmpty(@Nullable List<?> what) {
        return (what == null || what.isEmpty());
    }

    private static void mergeA2B(@NonNull List<ItemDeliverInfo> a,
                                 @NonNull List<ItemDeliverInfo> b) {
        // 雑なアルゴリズム
        for (ItemDeliverInfo ai : a) {
            if (b.isEmpty()) {
                b.add(ai);
            } else {
                // リストから削除した後、ai をリストに追加する（= 後ろにいく）ようにする
                ItemDeliverInfo duplicated = null;
                // Removing the one existing entry with the same delivery ID, then appending ai,
                // makes the newest entry win and move to the end. For example, [d1, d2] then [d2',
                // d3] gives [d1, d2', d3]. Because of this, merged never holds two entries with
                // one ID.
                for (ItemDeliverInfo bi : b) {
                    if (ai.mDeliveryId == bi.mDeliveryId) {
                        duplicated = bi;
                        break;
                    }
                }
                if (duplicated != null) {
                    b.remove(duplicated);
                }
                b.add(ai);
            }
        }
    }

    @NonNull
    private static List<ItemDeliverInfo> getMergedList(@Nullable List<ItemDeliverInfo> a,
                                                       @Nullable List<ItemDeliverInfo> b) {
        // When one side is empty, the other list is returned unmerged, so any duplicate IDs inside
        // it are kept. When both are empty, the result is an immutable empty list that merge then
        // copies.
        if (isNullOrEmpty(a)) {
            if (isNullOrEmpty(b)) {
                return Collections.emptyList();
            }
            return b;
        }

        if (isNullOrEmpty(b)) {
            return a;
        }

        // a、b の順に追加し、同じ配布IDの要素は後から追加されたものが残るようにする
        final List<ItemDeliverInfo> merged = new ArrayList<>();
        mergeA2B(a, merged);
        mergeA2B(b, merged);
        return merged;
    }

    public static final class ItemDeliverInfo {
        @SerializedName("id")
        private int mItemId;
        @SerializedName("num")
        private int mItemNum;
        @SerializedName("d_id")
        private int mDeliveryId;

        public int getItemId() {
            return mItemId;
        }

        public int getItemNum() {
            return mItemNum;
        }

        public int getDeliveryId() {
            return mDeliveryId;
        }

        /* package */ ItemDeliverInfo() {
            mItemId = 0;
            mItemNum = 0;
            mDeliveryId = 0;
        }

        /* package */ ItemDeliverInfo(ItemDeliverInfo original) {
            mItemId = original.mItemId;
            mItemNum = original.mItemNum;
            mDeliveryId = original.mDeliveryId;
        }

        /* package */ ItemDeliverInfo(DeliveryItemGet.DeliveryListItem item) {
            this.mItemId = item.getItemId();
            this.mItemNum = item.getItemNum();
            this.mDeliveryId = item.getDeliveryId();
        }
    }

    public void removeItemFromDeliverList(@NonNull ItemDeliverInfo remove) {
        if (mDeliverList == null) {
            return;
        }
        mDeliverList.remove(remove);
    }

    public void removeItemFromDeliverList(int deliverId) {
        if (mDeliverList == null) {
            return;
        }
        ItemDeliverInfo removeTarget = null;
        // Only the first entry with this delivery ID is removed; an unknown ID changes nothing.
        for (ItemDeliverInfo ii : mDeliverList) {
            if (ii.getDeliveryId() == deliverId) {
                removeTarget = ii;
                break;
            }
        }
        if (removeTarget != null) {
            mDeliverList.remove(removeTarget);
        }
    }

    public void removeItemFromDeliverList(@NonNull List<Integer> removes) {
        if (mDeliverList == null) {
            return;
        }
        // Each ID removes at most one entry, so an ID listed twice removes two entries that share
        // that delivery ID.
        for (Integer did : removes) {
            removeItemFromDeliverList(did.intValue());
        }
    }
}
