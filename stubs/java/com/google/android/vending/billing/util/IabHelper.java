// Stand-in for the Google Play in-app billing helper (com.google.android.vending.billing.util):
// a store that answers "unpaid". Setup succeeds, inventories hold no SKU details, a purchase flow
// ends as cancelled by the user. Only a test's own call (setPurchaseForTest) makes the account own
// a purchase. Every answer arrives later on the main looper, as the store's answers do.
package com.google.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing helper: setup, inventory query, purchase flow and consumption.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /** Purchases the account owns and has not consumed, by SKU. */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored; the real helper uses the key to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test hook: the account owns an unconsumed purchase of sku. */
    public static void setPurchaseForTest(String sku, String developerPayload) {
        synchronized (sOwned) {
            sOwned.put(sku, new Purchase(sku, developerPayload));
        }
    }

    /** Test hook: the account owns nothing. */
    public static void clearPurchasesForTest() {
        synchronized (sOwned) {
            sOwned.clear();
        }
    }

    /**
     * Nothing is checked before an answer is posted. The real helper throws IllegalStateException
     * when called before setup or after dispose, and refuses to start an async operation while
     * another is running.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /**
     * querySkuDetails and moreSkus are ignored; the real helper fetches store details for those
     * SKUs.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory;
                synchronized (sOwned) {
                    inventory = new Inventory(sOwned);
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
            }
        });
    }

    /**
     * An owned SKU cannot be bought again (ITEM_ALREADY_OWNED); for any other the user leaves the
     * flow without paying.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            @Override
            public void run() {
                int response;
                synchronized (sOwned) {
                    response = sOwned.containsKey(sku)
                            ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : IABHELPER_USER_CANCELLED;
                }
                listener.onIabPurchaseFinished(new IabResult(response), null);
            }
        });
    }

    /** Consuming removes an owned purchase; anything else is not owned. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean removed;
                synchronized (sOwned) {
                    removed = purchase != null && sOwned.remove(purchase.getSku()) != null;
                }
                listener.onConsumeFinished(purchase, new IabResult(removed
                        ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED));
            }
        });
    }

    /** No purchase flow here waits for an activity result, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Answers still pending are dropped. */
    public void dispose() {
        mDisposed = true;
    }

    private void post(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    answer.run();
                }
            }
        });
    }
}
