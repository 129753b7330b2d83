// Stand-in for Google Mobile Ads' AdView, the banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain box labelled "Ad" of the banner's size. A load of an ad unit id that is neither empty nor
 * "nothing" reports onAdLoaded a moment later on the main looper; any other id reports
 * onAdFailedToLoad. After destroy() no callback is delivered.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener is read when the result is delivered, as it may be set after the call. */
    public void loadAd(AdRequest request) {
        final String unit = adUnitId;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (destroyed || listener == null) {
                return;
            }
            // An unset or empty unit id gives onAdFailedToLoad in this stub, unlike Google Mobile
            // Ads, where loadAd throws IllegalStateException when ad size or unit id is unset.
            if (unit == null || unit.trim().isEmpty() || unit.equalsIgnoreCase("nothing")) {
                listener.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
