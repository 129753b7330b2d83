// Stand-in for Google Mobile Ads' AdSize (obfuscated name f_2 as the code calls it).
package com.google.android.gms.ads;

/** A banner size in dp. */
public final class f_2 {
    final int width;
    final int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
