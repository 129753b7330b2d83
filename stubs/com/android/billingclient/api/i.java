// Stand-in for Play Billing's PurchasesUpdatedListener (obfuscated name i as the code calls it).
package com.android.billingclient.api;

import java.util.List;

public interface i {
    /** onPurchasesUpdated. */
    void a(g_2 billingResult, List<Purchase> purchases);
}
