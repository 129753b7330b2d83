// Stand-in for Google Mobile Ads' LoadAdError (obfuscated name m as the code calls it).
package com.google.android.gms.ads;

/** Why an ad did not load. */
public final class m {
    private final String message;

    public m(String message) {
        this.message = message;
    }

    /** getMessage. */
    public String c() {
        return message;
    }
}
