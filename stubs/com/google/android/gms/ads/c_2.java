// Stand-in for Google Mobile Ads' AdListener (obfuscated name c_2 as the code calls it).
package com.google.android.gms.ads;

/** Callbacks of an ad's load and show. Every callback does nothing unless overridden. */
public abstract class c_2 {

    /** onAdFailedToLoad. */
    public void G(m error) {
    }

    /** onAdLoaded. */
    public void O() {
    }

    /** onAdClosed. */
    public void y() {
    }
}
