// Stand-in for Play Billing's SkuDetails (real name).
package com.android.billingclient.api;

/** The details of one product; the code only hands it on to the billing flow. */
public final class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        // Keeps only the product id; Play Billing builds SkuDetails from the product's JSON.
        this.sku = sku;
    }
}
