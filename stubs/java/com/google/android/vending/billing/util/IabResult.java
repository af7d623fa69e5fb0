// Stand-in for the Google Play in-app billing helper (com.google.android.vending.billing.util):
// the result of one billing operation.
package com.google.android.vending.billing.util;

/**
 * Result of a billing operation: a store response code, 0 meaning success.
 */
public class IabResult {
    private final int mResponse;

    /**
     * Unlike the real class, takes and keeps no message.
     */
    IabResult(int response) {
        mResponse = response;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
