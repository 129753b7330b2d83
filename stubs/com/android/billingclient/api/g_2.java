// Stand-in for Play Billing's BillingResult (obfuscated name g_2 as the code calls it).
package com.android.billingclient.api;

/** The outcome of a billing call: 0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED, ... */
public final class g_2 {
    private final int responseCode;

    g_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** getResponseCode. */
    public int a() {
        return responseCode;
    }
}
