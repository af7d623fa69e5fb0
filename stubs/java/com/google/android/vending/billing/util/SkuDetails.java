// Stand-in for the Google Play in-app billing helper (com.google.android.vending.billing.util):
// the store listing of one product. The stand-in store lists no products, so none is ever made.
package com.google.android.vending.billing.util;

/**
 * Store listing of a product: price, title and description as the store shows them.
 */
public class SkuDetails {
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    SkuDetails(String price, String title, String description) {
        mPrice = price;
        mTitle = title;
        mDescription = description;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
