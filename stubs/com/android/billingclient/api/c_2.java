// Stand-in for Play Billing's BillingClient and its Builder (obfuscated names c_2 and c_2.a as the code calls them).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A billing client with no store behind it: it answers unpaid. Every answer comes a moment later
 * on the main looper. Setup finishes with code 0; the purchase history is empty; each requested
 * product gets one SkuDetails; a billing flow ends with code 1 (USER_CANCELED) and no purchases;
 * an acknowledgement gets code 0.
 *
 * Only a test may make it report a purchase, by adding to {@link #testPurchases}: while that list
 * holds purchases, the history lists one record per purchase (its token) and a billing flow reports
 * them with code 0. Nothing in the app sets it.
 */
public final class c_2 {
    /** Test hook: the purchases the store reports. Empty unless a test fills it. */
    public static final List<Purchase> testPurchases = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final i purchasesListener;

    private c_2(i purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** newBuilder. */
    public static a c(Context context) {
        return new a();
    }

    /** startConnection. */
    public void f(e_2 listener) {
        mainHandler.post(() -> listener.a(new g_2(0)));
    }

    /** queryPurchaseHistoryAsync. */
    public void d(String skuType, h_2 listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : snapshot()) {
            records.add(new PurchaseHistoryRecord(purchase.c()));
        }
        mainHandler.post(() -> listener.b(new g_2(0), records));
    }

    /** querySkuDetailsAsync. */
    public void e(j params, k listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> listener.a(new g_2(0), details));
    }

    /** launchBillingFlow: the flow starts (code 0); its outcome goes to the purchases listener. */
    public g_2 b(Activity activity, f_2 params) {
        List<Purchase> purchases = snapshot();
        mainHandler.post(() -> {
            if (purchasesListener == null) {
                return;
            }
            if (purchases.isEmpty()) {
                purchasesListener.a(new g_2(1), null);
            } else {
                purchasesListener.a(new g_2(0), purchases);
            }
        });
        return new g_2(0);
    }

    /** acknowledgePurchase. */
    public void a(com.android.billingclient.api.a params, b_2 listener) {
        mainHandler.post(() -> listener.a(new g_2(0)));
    }

    private static List<Purchase> snapshot() {
        synchronized (testPurchases) {
            return new ArrayList<>(testPurchases);
        }
    }

    /** BillingClient.Builder. */
    public static final class a {
        private i purchasesListener;

        private a() {
        }

        /** setListener. */
        public a c(i listener) {
            this.purchasesListener = listener;
            return this;
        }

        /** enablePendingPurchases. */
        public a b() {
            return this;
        }

        /** build. */
        public c_2 a() {
            return new c_2(purchasesListener);
        }
    }
}
