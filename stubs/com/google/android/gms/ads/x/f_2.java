// Stand-in for Google Mobile Ads' PublisherInterstitialAd (obfuscated name x.f_2 as the code calls it).
package com.google.android.gms.ads.x;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.m;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An interstitial. A load of an ad unit id that is neither empty nor "nothing" makes it loaded and
 * reports onAdLoaded a moment later on the main looper; any other id reports onAdFailedToLoad.
 * show() on a loaded ad makes it not loaded, notes its unit id in {@link #shownAdUnits} and reports
 * onAdClosed a moment later.
 */
public final class f_2 {
    /** Test hook: the ad unit ids of the interstitials shown, oldest first. */
    public static final List<String> shownAdUnits = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private c_2 adListener;
    private boolean loaded = false;
    private boolean loading = false;

    public f_2(Context context) {
    }

    /** isLoaded. */
    public boolean a() {
        return loaded;
    }

    /** isLoading. */
    public boolean b() {
        return loading;
    }

    /** loadAd. */
    public void c(d_2 request) {
        final String unit = adUnitId;
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            if (unit == null || unit.trim().isEmpty() || unit.equalsIgnoreCase("nothing")) {
                loaded = false;
                if (adListener != null) {
                    adListener.G(new m("No ad unit id"));
                }
            } else {
                loaded = true;
                if (adListener != null) {
                    adListener.O();
                }
            }
        });
    }

    /** setAdListener. */
    public void d(c_2 listener) {
        this.adListener = listener;
    }

    /** setAdUnitId. */
    public void e(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** show: only a loaded ad shows; closing it is reported at once (posted). */
    public void f() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownAdUnits.add(adUnitId);
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.y();
            }
        });
    }
}
