// Stand-in for Play Billing's Purchase (real name).
package com.android.billingclient.api;

/** A purchase. Only a test makes one (see BillingClient.testPurchases). */
public final class Purchase {
    private final int purchaseState;
    private final boolean acknowledged;
    private final String purchaseToken;

    /** For tests: purchaseState 1 is PURCHASED. */
    public Purchase(int purchaseState, boolean acknowledged, String purchaseToken) {
        // Takes the fields directly, whereas Play Billing builds a Purchase from its JSON and
        // signature.
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
