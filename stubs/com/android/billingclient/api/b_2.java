// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (obfuscated name b_2 as the code calls it).
package com.android.billingclient.api;

public interface b_2 {
    /** onAcknowledgePurchaseResponse. */
    void a(g_2 billingResult);
}
