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

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.galrinor.game.R;
import com.galrinor.game.model.CountryUtils;

import app.ads.AdManager;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements i, h_2 {
    private Context context;
    private PurchaseCallback callback;
    private c_2 billingClient;

    private static BillingManager instance;

    public interface PurchaseCallback {
        void onPurchaseComplete();
    }

    public static BillingManager getInstance(Context context) {
        if (instance == null)
            instance = new BillingManager(context);

        return instance;
    }

    private BillingManager(Context context) {
        this.context = context;
        if (!AppPrefs.isPremium(this.context)) {
            c_2.a builder =
                    c_2.c(this.context);
            builder.c(this);
            builder.b();
            billingClient = builder.a();

            billingClient.f(new e_2() {
                @Override
                public void b() {

                }

                @Override
                public void a(g_2 billingResult) {
                    if (billingResult.a() == 0) {
                        // The billing client is ready. You can query purchases here.
                        billingClient.d("inapp", BillingManager.this);
                    }
                }
            });
        }
    }

    private void startPurchase(Dialog dialog, PurchaseCallback callback, Activity activity, View dialogView) {
        dialog.dismiss();

        this.callback = callback;
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ads");

        j.a params =
                j.c();
        params.b(skuList);
        params.c("inapp");

        if (billingClient != null) {
            billingClient.e(params.a(), new k() {
                @Override
                public void a(g_2 billingResult, List<SkuDetails> skuDetailsList) {
                    // Process the result
                    if (billingResult.a() == 0 && skuDetailsList != null) {
                        if (skuDetailsList.size() > 0) {
                            f_2.a builder =
                                    f_2.b();

                            builder.b(skuDetailsList.get(0));
                            // Launch the billing flow
                            f_2 flowParams = builder.a();
                            billingClient.b(activity, flowParams);
                        }
                    } else if (billingResult.a() == 6
                            || billingResult.a() == 2) {
                        Toast.makeText(context, R.string.alert_buy_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void a(g_2 billingResult, List<Purchase> purchases) {
        if (billingResult.a() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.a() == 7) {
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

    @Override
    public void b(g_2 billingResult, List<PurchaseHistoryRecord> purchasesList) {
        try {
            if (billingResult.a() == 0
                    && purchasesList.size() > 0) {
                if (!CountryUtils.isEmpty(purchasesList.get(0)
                        .a())) {
                    AppPrefs.setPremium(context, true);
                    AdManager.getInstance(context)
                            .releaseInstance();
                }
            }
        } catch (Exception e) {
        }
    }

    public void handlePurchase(Purchase purchase) {
        if (purchase.b() == 1) {
            if (!purchase.e()) {
                b_2 acknowledgePurchaseResponseListener = new b_2() {
                    @Override
                    public void a(g_2 billingResult) {
                        if (billingResult.a() == 0) {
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

                a.a_2 acknowledgePurchaseParams =
                        a.b();
                acknowledgePurchaseParams.b(purchase.c());

                billingClient.a(acknowledgePurchaseParams.a(), acknowledgePurchaseResponseListener);
            }
        }
    }

    public void showVipUpgradeDialog(final Activity activity, PurchaseCallback callback) {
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
            final Dialog finalDialog = dialog;
            final Dialog finalDialog1 = dialog;
            btnCancel.setOnClickListener(v -> finalDialog.dismiss());
            btnOk.setOnClickListener(v -> startPurchase(finalDialog1, callback, activity, v));
            Display display = activity.getWindowManager()
                    .getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            dialog.setContentView(layout, new LinearLayout.LayoutParams(point.x - 100, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (!dialog.isShowing())
                dialog.show();
        } else Toast.makeText(context, R.string.alert_buy_success, Toast.LENGTH_SHORT).show();
    }
}
