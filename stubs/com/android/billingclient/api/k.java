// Stand-in for Play Billing's SkuDetailsResponseListener (obfuscated name k as the code calls it).
package com.android.billingclient.api;

import java.util.List;

public interface k {
    /** onSkuDetailsResponse. */
    void a(g_2 billingResult, List<SkuDetails> skuDetails);
}
