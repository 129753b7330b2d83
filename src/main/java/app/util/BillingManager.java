/*
 * Sells the single in-app item "remove_ads" through the Play Billing library and records ownership
 * in AppPrefs. A process-wide instance, built on the first getInstance call, connects a
 * BillingClient only when the user is not yet premium, then replays purchase history to restore
 * the flag. showVipUpgradeDialog offers the upgrade, and its OK button runs startPurchase, which
 * fetches the SKU details and opens the billing flow. Play reports the outcome to
 * onPurchasesUpdated, which acknowledges new purchases through handlePurchase. Each success path
 * sets premium, releases the AdManager instance and calls the stored callback.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galrinor.game.R;
import com.galrinor.game.model.CountryUtils;

import app.ads.AdManager;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, PurchaseHistoryResponseListener {
    /**
     * Context from the first getInstance call, kept for the instance's lifetime; the UI-thread
     * paths cast it to AppCompatActivity, so it must be one.
     */
    private Context context;
    /**
     * Set by startPurchase and read by the success paths; it stays null until a purchase has been
     * started from the dialog.
     */
    private PurchaseCallback callback;
    /**
     * Null when the user was already premium at construction time, because no client is built
     * then.
     */
    private BillingClient billingClient;

    private static BillingManager instance;

    public interface PurchaseCallback {
        void onPurchaseComplete();
    }

    /**
     * Not synchronized; later calls ignore their context argument and return the first instance.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null)
            instance = new BillingManager(context);

        return instance;
    }

    private BillingManager(Context context) {
        this.context = context;
        // Premium users get no billing connection, and startPurchase then does nothing because of
        // its null check.
        if (!AppPrefs.isPremium(this.context)) {
            BillingClient.Builder builder =
                    BillingClient.newBuilder(this.context);
            builder.setListener(this);
            builder.enablePendingPurchases();
            billingClient = builder.build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Code 0 is BillingResponseCode.OK; once connected, the "inapp" history is
                    // requested and delivered to onPurchaseHistoryResponse.
                    if (billingResult.getResponseCode() == 0) {
                        // The billing client is ready. You can query purchases here.
                        billingClient.queryPurchaseHistoryAsync("inapp", BillingManager.this);
                    }
                }
            });
        }
    }

    private void startPurchase(Dialog dialog, PurchaseCallback callback, Activity activity, View dialogView) {
        // The offer dialog closes before the asynchronous SKU query starts; later feedback comes
        // only from the billing flow or the error toast.
        dialog.dismiss();

        this.callback = callback;
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ads");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // "inapp" is the one-time product type, matching the history query in the constructor.
        params.setType("inapp");

        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Process the result
                    if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                        // Only the first returned SKU is used; with one requested id that is
                        // "remove_ads", and an empty list opens nothing.
                        if (skuDetailsList.size() > 0) {
                            BillingFlowParams.Builder builder =
                                    BillingFlowParams.newBuilder();

                            builder.setSkuDetails(skuDetailsList.get(0));
                            // Launch the billing flow
                            BillingFlowParams flowParams = builder.build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    } else if (billingResult.getResponseCode() == 6
                            || billingResult.getResponseCode() == 2) {
                        // Codes 6 (ERROR) and 2 (SERVICE_UNAVAILABLE) show the failure toast;
                        // other non-OK codes, such as a user cancel, end without feedback.
                        Toast.makeText(context, R.string.alert_buy_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with purchases hands each one to handlePurchase for acknowledgement; premium is not
        // set until that acknowledgement succeeds.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 7) {
            ((androidx.appcompat.app.AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 7 (ITEM_ALREADY_OWNED) is treated as a finished purchase: premium is
                    // stored, ads are released and the callback is told, all on the UI thread.
                    AppPrefs.setPremium(context, true);
                    Toast.makeText(context, R.string.alert_buy_success, Toast.LENGTH_SHORT).show();
                    AdManager.getInstance(context)
                            .releaseInstance();
                    callback.onPurchaseComplete();
                }
            });
        }
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
        try {
            // Only the first history record is checked, and a purchase token that
            // CountryUtils.isEmpty does not report as empty restores premium with no toast or
            // callback. A null list throws inside the try and is ignored, so premium stays
            // unchanged.
            if (billingResult.getResponseCode() == 0
                    && purchasesList.size() > 0) {
                if (!CountryUtils.isEmpty(purchasesList.get(0)
                        .getPurchaseToken())) {
                    AppPrefs.setPremium(context, true);
                    AdManager.getInstance(context)
                            .releaseInstance();
                }
            }
        } catch (Exception e) {
        }
    }

    public void handlePurchase(Purchase purchase) {
        // State 1 is PurchaseState.PURCHASED; pending purchases (state 2) are left alone.
        if (purchase.getPurchaseState() == 1) {
            // Already acknowledged purchases are skipped here, so they set premium only through
            // the history replay when a new instance is built.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            // Purchase successful
                            ((androidx.appcompat.app.AppCompatActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppPrefs.setPremium(context, true);
                                    Toast.makeText(context, R.string.alert_buy_success, Toast.LENGTH_SHORT).show();
                                    AdManager.getInstance(context)
                                            .releaseInstance();
                                    callback.onPurchaseComplete();
                                }
                            });
                        }
                    }
                };

                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder();
                acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());

                // The acknowledgement is asynchronous; premium is written only in its OK callback.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), acknowledgePurchaseResponseListener);
            }
        }
    }

    public void showVipUpgradeDialog(final Activity activity, PurchaseCallback callback) {
        // Already-premium users get the success toast instead of the offer.
        if (!AppPrefs.isPremium(context)) {
            Dialog dialog;
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(
                    Window.FEATURE_NO_TITLE);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View layout = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_vip_upgrade, null);

            final TextView btnCancel = layout.findViewById(R.id.btn_cancel);
            final TextView btnOk = layout.findViewById(R.id.btn_ok);
            btnCancel.setOnClickListener(v -> dialog.dismiss());
            btnOk.setOnClickListener(v -> startPurchase(dialog, callback, activity, v));
            Display display = activity.getWindowManager()
                    .getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // Width is the screen width minus 100 px, so a 1080 px screen gives 1080 - 100 = 980
            // px; height wraps the layout.
            dialog.setContentView(layout, new LinearLayout.LayoutParams(point.x - 100, LinearLayout.LayoutParams.WRAP_CONTENT));

            // A freshly built dialog is never showing yet, so this always shows it.
            if (!dialog.isShowing())
                dialog.show();
        } else Toast.makeText(context, R.string.alert_buy_success, Toast.LENGTH_SHORT).show();
    }
}
