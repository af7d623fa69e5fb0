// Stand-in for the Google Play in-app billing helper (com.google.android.vending.billing.util):
// what an inventory query returns.
package com.google.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases at the time of the query. The stand-in store lists no products, so no SKU
 * has details.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = new HashMap<String, Purchase>(purchases);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return false;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
