// Stand-in for Google Mobile Ads' AdListener.
package com.google.android.gms.ads;

/** Callbacks of an ad's load and show. Every callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
