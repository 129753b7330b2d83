// Stand-in for Play Billing's BillingFlowParams and its Builder (obfuscated names f_2 and f_2.a as the code calls them).
package com.android.billingclient.api;

/** What to buy in a billing flow. */
public final class f_2 {
    final SkuDetails skuDetails;

    private f_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** newBuilder. */
    public static a b() {
        return new a();
    }

    /** BillingFlowParams.Builder. */
    public static final class a {
        private SkuDetails skuDetails;

        private a() {
        }

        /** setSkuDetails. */
        public a b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** build. */
        public f_2 a() {
            return new f_2(skuDetails);
        }
    }
}
