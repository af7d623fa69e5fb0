// Stand-in for the Google Play in-app billing helper (com.google.android.vending.billing.util):
// one purchase owned by the account.
package com.google.android.vending.billing.util;

/**
 * A product the account owns and has not consumed yet.
 */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    /**
     * Only SKU and payload; the real class parses JSON.
     */
    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
