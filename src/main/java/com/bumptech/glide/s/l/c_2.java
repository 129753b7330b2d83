package com.bumptech.glide.s.l;

/**
 * Records whether a pooled object (a.f_2) is currently released to its pool; the counterpart of
 * Glide's util.pool.StateVerifier for the pools in a. It is this package's own class because
 * Glide's StateVerifier.setRecycled is package-private and cannot be called from here.
 */
public class c_2 {
    private volatile boolean a;

    // Sets whether the object is released to its pool.
    public void b(boolean isRecycled) {
        this.a = isRecycled;
    }
}
