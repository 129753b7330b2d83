// Stand-in for Google Mobile Ads' doubleclick.PublisherInterstitialAd.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An interstitial. A load of an ad unit id that is neither empty nor "nothing" makes it loaded and
 * reports onAdLoaded a moment later on the main looper; any other id reports onAdFailedToLoad.
 * show() on a loaded ad makes it not loaded, notes its unit id in {@link #shownAdUnits} and reports
 * onAdClosed a moment later.
 */
public final class PublisherInterstitialAd {
    /** Test hook: the ad unit ids of the interstitials shown, oldest first. */
    public static final List<String> shownAdUnits = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;
    private boolean loading = false;

    public PublisherInterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(PublisherAdRequest request) {
        final String unit = adUnitId;
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            // An unset id gives onAdFailedToLoad in this stub, unlike Google Mobile Ads, where
            // loadAd throws IllegalStateException when no ad unit id was set.
            if (unit == null || unit.trim().isEmpty() || unit.equalsIgnoreCase("nothing")) {
                loaded = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError("No ad unit id"));
                }
            } else {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Only a loaded ad shows; closing it is reported at once (posted). */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownAdUnits.add(adUnitId);
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }
}
