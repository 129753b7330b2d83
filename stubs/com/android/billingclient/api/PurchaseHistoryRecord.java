// Stand-in for Play Billing's PurchaseHistoryRecord (real name).
package com.android.billingclient.api;

/** A past purchase, as the purchase history lists it. */
public final class PurchaseHistoryRecord {
    private final String purchaseToken;

    PurchaseHistoryRecord(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
