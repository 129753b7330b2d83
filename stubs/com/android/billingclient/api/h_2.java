// Stand-in for Play Billing's PurchaseHistoryResponseListener (obfuscated name h_2 as the code calls it).
package com.android.billingclient.api;

import java.util.List;

public interface h_2 {
    /** onPurchaseHistoryResponse. */
    void b(g_2 billingResult, List<PurchaseHistoryRecord> records);
}
