/*
 * Holds one volatile flag that FactoryPool sets to true on release and to false on acquire, so
 * every thread sees the latest write.
 */
package com.bumptech.glide.s.l;

/**
 * Records whether a pooled object (FactoryPools.Poolable) is currently released to its pool; the counterpart of
 * Glide's util.pool.StateVerifier for the pools in FactoryPools. It is this package's own class because
 * Glide's StateVerifier.setRecycled is package-private and cannot be called from here.
 */
public class StateVerifier {
    private volatile boolean isReleased;

    // Sets whether the object is released to its pool.
    public void setRecycled(boolean isRecycled) {
        this.isReleased = isRecycled;
    }
}
