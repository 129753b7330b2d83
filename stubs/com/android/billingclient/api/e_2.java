// Stand-in for Play Billing's BillingClientStateListener (obfuscated name e_2 as the code calls it).
package com.android.billingclient.api;

public interface e_2 {
    /** onBillingServiceDisconnected. */
    void b();

    /** onBillingSetupFinished. */
    void a(g_2 billingResult);
}
