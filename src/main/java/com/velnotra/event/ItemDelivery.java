/*
 * Schedules a delayed, three-step server exchange that checks for distributed items, acknowledges
 * their receipt and applies them, then reports the outcome once to the listener given to
 * beginProcess. The static sDelay timer marks a run as pending, so only one run can exist at a
 * time; finishProcess and cancel clear it. Each step's listener either starts the next request or
 * ends the run with a failure text. buildMessage can also be called on its own: it turns cached
 * entries waiting for notification into the user-facing text and can remove them from the cache.
 */
package com.velnotra.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.cache.CacheReactor;
import com.zenvito.lagclient.cache.ItemReceiveNotifyCache;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.Ids;
import com.velnotra.megumi.app.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * アイテム配布プロセス管理クラスです。
 */
public final class ItemDelivery {

    // 「運営からのプレゼントです」
    private static final String MESSAGE_PRE = "運営からのプレゼントです！" + "\n";

    // 「“●●”が付与されました。」
    private static final String MESSAGE_ITEM = "\n%1$sが付与されました。";

    // 「恵のご機嫌」
    private static final String TEMP_GOKIGEN = "恵のご機嫌";

    // 「〜％アップし」
    private static final String MESSAGE_GOKIGEN_UP = "\n恵のご機嫌が%1$d％アップし";

    // 「〜％ダウンし」
    private static final String MESSAGE_GOKIGEN_DOWN = "\n恵のご機嫌が%1$d％ダウンし";

    /**
     * 結果を受け取るためのリスナです。
     */
    @SuppressWarnings("WeakerAccess")
    public interface OnResultListener {
        /**
         * 処理が完了したときに呼び出されるメソッドです。
         * @param delivered アイテムが配布されたとき true。
         * @param msg 配布完了時は UI に出すメッセージ、それ以外は失敗理由を示す文字列です。
         */
        void onResult(boolean delivered, @Nullable String msg);
    }

    // 外部指定の結果通知先です。
    @Nullable
    private static OnResultListener sListener;

    /*
      配布確認処理を分散させるため、最大 1 分のランダム遅延を設定しておきます。
     */

    private static final long MAX_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);
    /**
     * 配布確認実行予約のタイマーです。遅延中かどうかの判定にも使用されます。
     */
    @Nullable
    private static Timer sDelay;

    /**
     * 処理の終了を通知するための共通メソッドです。
     * @param delivered 処理が正常に終了して、アイテム配布が実行されたとき true。
     * @param msg UI に出すメッセージ本文、または失敗理由です。
     */
    private static void finishProcess(boolean delivered, @Nullable String msg) {
        // The listener is cleared after its single call, so each run reports to it at most once.
        if (sListener != null) {
            sListener.onResult(delivered, msg);
            sListener = null;
        }
        // The timer is cancelled so its thread ends. Clearing the reference lets the next
        // beginProcess start a new process instead of returning -1.
        if (sDelay != null) {
            sDelay.cancel();
        }
        sDelay = null;
    }

    /**
     * 通信ステップ1です。配布確認の結果を受けて受領通知を発行します。
     */
    private static final DataAccessManager.ItemDeliveryListener sAsk = new DataAccessManager.ItemDeliveryListener() {
        @Override
        public void onAccess(int result) {
            // A failed check ends the run with the communication-failure text. Only a success with
            // a valid cache moves on to the receipt notice handled by sReceive.
            if (DataAccessManager.isSuccess(result)) {
                // mHasValidCache is a Boolean field of the listener type. The null check comes
                // first because unboxing null would throw, so null is handled the same as false.
                if (mHasValidCache != null && mHasValidCache) {
                    DataAccessManager.receiveItemDelivery(sReceive);
                } else {
                    finishProcess(false, "＜ローカルエラー＞");
                }
            } else {
                finishProcess(false, "＜通信失敗：配布アイテム取得＞");
            }
        }
    };

    /**
     * 通信ステップ2です。受領通知の結果を受けて配布アイテムを反映します。
     */
    private static final DataAccessManager.ItemDeliveryListener sReceive = new DataAccessManager.ItemDeliveryListener() {
        @Override
        public void onAccess(int result) {
            if (DataAccessManager.isSuccess(result)) {
                // On success the third request is sent with sSetItem, which builds the final
                // message.
                DataAccessManager.setDeliveredItem(sSetItem);
            } else {
                finishProcess(false, "＜通信失敗：受領通知＞");
            }
        }
    };

    /**
     * 通信ステップ3（最終）です。
     */
    private static final DataAccessManager.ItemDeliveryListener sSetItem = new DataAccessManager.ItemDeliveryListener() {
        @Override
        public void onAccess(int result) {
            // The result code is not checked here. The outcome depends on mSomeItemSet, a field of
            // the listener type, and on whether buildMessage finds anything.
            if (mSomeItemSet != null) {
                // Because readOnly is true, the waiting entries stay in the notification cache.
                // Because atItemMenu is false, the menu guidance is appended.
                String msg = buildMessage(true, false);
                // An empty string means no entry was waiting, so the run is reported as nothing
                // delivered even though the server steps succeeded.
                if (!msg.isEmpty()) {
                    finishProcess(true, msg);
                } else {
                    finishProcess(false, "＜配布ナシ＞");
                }
            } else {
                finishProcess(false, "＜配布ナシ＞"); // 配布登録なし
            }
        }
    };

    /**
     * アイテム配布のプロセスを開始します。
     * @param r 結果を受け取るリスナを指定します。
     * @param delay null でなければ指定した long 値を遅延時間として使用します。
     * null であればランダムな遅延時間を使用します。
     * @return 配布確認リクエストの遅延時間をミリ秒の long 値で返します。
     * 既にリクエストが発行されている場合は -1 を返します。
     */
    public static long beginProcess(OnResultListener r, @Nullable Long delay) {
        // A non-null timer means a run is already scheduled or in progress. In that case the
        // caller's listener is not stored.
        if (sDelay != null) {
            return -1;
        }
        sListener = r;
        // Without a fixed delay, the wait is seed modulo MAX_DELAY_MILLIS + 1 (60001 ms). For
        // example, a seed of 130005 gives 130005 − 120002 = 10003 ms.
        final long seed = Math.abs(new Random().nextLong());
        long div;
        if (delay != null) {
            // A delay given by the caller is used as is. Timer.schedule rejects a negative delay
            // with IllegalArgumentException.
            div = delay;
        } else {
            div = seed % (MAX_DELAY_MILLIS + 1);
        }
        // The timer runs on a daemon thread, and the task calls askItemDelivery from that thread,
        // not the caller's. The timer stays set until finishProcess or cancel clears it.
        sDelay = new Timer(true);
        sDelay.schedule(new TimerTask() {
            @Override
            public void run() {
                DataAccessManager.askItemDelivery(sAsk);
            }
        }, div);
        // Returns the actual wait, in the form printDelay expects.
        return div;
    }

    /**
     * Logs a delay returned by beginProcess as minutes, seconds and milliseconds. A negative
     * value, such as the -1 returned while a run is pending, is not logged. Example: 75250 gives m
     * = 1, s = 75 % 60 = 15, ms = 250.
     */
    public static void printDelay(long div) {
        if (div >= 0) {
            final int ms = (int) (div % 1000);
            final int s = (int) (div / 1000 % 60);
            final int m = (int) (div / 1000 / 60);
            DbgLog.i("delay = %1$d millis (%2$d:%3$d.%4$d)", div, m, s, ms);
        }
    }

    /**
     * 配布通知待ちの項目の一覧から、ユーザーに見せるためのメッセージを構築して返します。
     * @param readOnly true を指定すれば、メッセージ構築のために取り出すだけで、通知待ちの一覧から項目を消去しません。
     *                 false を指定すれば、取り出した項目を一覧から消去します。
     * @param atItemMenu false にすると、メッセージの末尾にアイテムメニューへの案内文を追加します。
     * @return 配布対象項目がない場合は空文字列を返します。
     * それ以外は「運営からのプレゼントです！」(+改行) で始まるメッセージを返します。
     */
    @NonNull
    public static String buildMessage(boolean readOnly, boolean atItemMenu) {
        // Holds flat pairs, a name followed by its count as text. The loop after read() takes them
        // two at a time.
        final List<String> deliveredItems = new ArrayList<>();
        (new CacheReactor<ItemReceiveNotifyCache>(MyApplication.getContext()) {
            @Override
            public void onRead(ItemReceiveNotifyCache list) {
                List<ItemReceiveNotifyCache.ItemDistributeInfo> cacheList = list.getDistributeList();
                if (cacheList.size() < 1) {
                    return;
                }

                // Only entries that become message text are collected for removal. An entry whose
                // item id findItemById cannot find stays in the list, still waiting.
                List<ItemReceiveNotifyCache.ItemDistributeInfo> tobeDeleted = new ArrayList<>();
                // Gokigen increase and decrease amounts are netted into one value. For example, up
                // 5 and down 2 gives 3, which is stored once as the TEMP_GOKIGEN pair.
                int goki = 0;
                for (final ItemReceiveNotifyCache.ItemDistributeInfo cache : cacheList) {
                    if (cache.getStatus() == ItemReceiveNotifyCache.ItemDistributeInfo.Status.WaitForNotify) {
                        int itemId = cache.getItemId();
                        // 20301 はご機嫌アップ、20302 はご機嫌ダウン
                        if (itemId == Ids.DI_GOKIGEN_INCREASE) {
                            goki += cache.getItemNum();
                            tobeDeleted.add(cache);
                        } else if (itemId == Ids.DI_GOKIGEN_DECREASE) {
                            goki -= cache.getItemNum();
                            tobeDeleted.add(cache);
                        } else {
                            EventItemInfo info = PersistentDataManager.findItemById(itemId);
                            if (info != null) {
                                deliveredItems.add(info.NAME_JA);
                                deliveredItems.add(String.valueOf(cache.getItemNum()));
                                tobeDeleted.add(cache);
                            }
                        }
                    }
                }

                // A net of zero adds no pair, so equal increases and decreases produce no gokigen
                // line. Their entries are still removed when not read-only.
                if (goki != 0) {
                    deliveredItems.add(TEMP_GOKIGEN);
                    deliveredItems.add(String.valueOf(goki));
                }

                // In read-only mode the cache is left unchanged, so the same entries are found
                // again on the next call.
                if (readOnly) {
                    return;
                }

                list.removeItemsFromList(tobeDeleted);
                // The list is stored with the reported entries removed, so they are not reported
                // again.
                write(list);
            }
        }).read();

        // The result is empty when nothing was waiting or when every waiting entry had an unknown
        // item id.
        if (deliveredItems.size() < 1) {
            return "";
        }

        final StringBuilder template = new StringBuilder();
        int goki = 0;
        // Each item is rendered as 「name」 count個 followed by a line break. The TEMP_GOKIGEN pair
        // is taken out instead and parsed back to an int.
        for (int i = 0; i < deliveredItems.size(); i += 2) {
            String name = deliveredItems.get(i);
            String num = deliveredItems.get(i + 1);
            if (name.equals(TEMP_GOKIGEN)) {
                goki = Integer.parseInt(num);
            } else {
                template.append("「");
                template.append(name);
                template.append("」 ");
                template.append(num);
                template.append("個\n");
            }
        }

        String msg = MESSAGE_PRE;
        // Example: a net gokigen of 3 with one item X ×2 gives MESSAGE_PRE, then the 3 percent up
        // line, then a new line with 「X」 2個 and the granted sentence. With no items,
        // MESSAGE_GOKIGEN_ONLY completes the up or down sentence instead.
        if (goki != 0) {
            if (goki > 0) {
                msg += String.format(Locale.US, MESSAGE_GOKIGEN_UP, goki);
            } else {
                // The amount is negated so the down text shows a positive percentage.
                msg += String.format(Locale.US, MESSAGE_GOKIGEN_DOWN, -goki);
            }
            if (template.length() < 1) {
                msg += MESSAGE_GOKIGEN_ONLY;
            } else {
                msg += String.format(Locale.US, MESSAGE_ITEM, template.toString());
            }
        } else {
            // Without a gokigen change, the item list follows MESSAGE_PRE directly.
            msg += String.format(Locale.US, MESSAGE_ITEM, template.toString());
        }

        // The menu hint is left off when atItemMenu is true.
        if (!atItemMenu) {
            msg += MESSAGE_LOOK_MENU;
        }

        return msg;
    }

    private static final String MESSAGE_LOOK_MENU = "\n\nアイテムは、\n　MENU＞アイテム＆コスチューム\nからご確認ください。";

    private static final String MESSAGE_GOKIGEN_ONLY = "ました。";

    /**
     * The class has only static members, so no instance is ever created.
     */
    private ItemDelivery() {
    }

    /**
     * 保留中のアイテム／恵のご機嫌の配布を中止します。
     */
    public static void cancel() {
        // Stops the pending timer and clears sDelay so that beginProcess can start again.
        // sListener is left as it is and is replaced by the next beginProcess.
        if (sDelay != null) {
            sDelay.cancel();
            sDelay = null;
        }
    }

}
