// Stand-in for Play Billing's BillingResult.
package com.android.billingclient.api;

/** The outcome of a billing call: 0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED, ... */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
