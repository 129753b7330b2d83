// Stand-in for Play Billing's BillingClient and its Builder.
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
public final class BillingClient {
    /** Test hook: the purchases the store reports. Empty unless a test fills it. */
    public static final List<Purchase> testPurchases = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(0)));
    }

    /**
     * The skuType is ignored, so every product type gets the same records.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : snapshot()) {
            records.add(new PurchaseHistoryRecord(purchase.getPurchaseToken()));
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(0), records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(0), details));
    }

    /** The flow starts (code 0); its outcome goes to the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = snapshot();
        mainHandler.post(() -> {
            // With no listener the outcome is dropped, a case Play Billing's builder never allows.
            if (purchasesListener == null) {
                return;
            }
            if (purchases.isEmpty()) {
                purchasesListener.onPurchasesUpdated(new BillingResult(1), null);
            } else {
                purchasesListener.onPurchasesUpdated(new BillingResult(0), purchases);
            }
        });
        return new BillingResult(0);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(0)));
    }

    private static List<Purchase> snapshot() {
        synchronized (testPurchases) {
            return new ArrayList<>(testPurchases);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener purchasesListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.purchasesListener = listener;
            return this;
        }

        /**
         * Does nothing in this stub.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener and without pending purchases enabled; Play Billing's
         * build() throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(purchasesListener);
        }
    }
}
