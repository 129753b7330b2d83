// Stand-in for Play Billing's AcknowledgePurchaseParams and its Builder (obfuscated names a and a.a_2 as the code calls them).
package com.android.billingclient.api;

/** Which purchase to acknowledge. */
public final class a {
    final String purchaseToken;

    private a(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder. */
    public static a_2 b() {
        return new a_2();
    }

    /** AcknowledgePurchaseParams.Builder. */
    public static final class a_2 {
        private String purchaseToken;

        private a_2() {
        }

        /** setPurchaseToken. */
        public a_2 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build. */
        public a a() {
            return new a(purchaseToken);
        }
    }
}
