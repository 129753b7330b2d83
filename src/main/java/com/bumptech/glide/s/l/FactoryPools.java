/*
 * Builds object pools that fall back to a factory when empty and run a resetter on every release.
 * threadSafe wraps a SynchronizedPool for Poolable objects with a resetter that does nothing.
 * threadSafeList wraps one for ArrayLists with a resetter that clears them. Both return a
 * FactoryPool, which flips a Poolable object's StateVerifier on acquire and release, so the
 * verifier shows whether the object is out of the pool.
 */
package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static factory methods; the pools they return are FactoryPool instances.
 */
public final class FactoryPools {

    // Resetter that leaves released objects as they are.
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Pool of up to size objects, whose released state is tracked through Poolable, returned unchanged.
     */
    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, Factory<T> factory) {
        // SynchronizedPool guards its storage with a lock, so several threads may acquire and
        // release. size caps how many idle objects are kept, not how many can exist.
        return build(new Pools.SynchronizedPool<T>(size), factory);
    }

    private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory) {
        // Poolable objects get the resetter that does nothing, so they go back to the pool still
        // holding their fields.
        return build(pool, factory, emptyResetter());
    }

    private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory,
                                      Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * This cast holds for every T because EMPTY_RESETTER never touches its argument.
     */
    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    /**
     * List pool with a default size of 20.
     */
    public static <T> Pools.Pool<List<T>> threadSafeList() {
        return threadSafeList(20);
    }

    public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
        // Example: threadSafeList(20) keeps up to 20 idle lists. The pool refuses the 21st
        // release, and that list, already cleared, is left for the garbage collector.
        return build(
                new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        // Runs only when the pool has no idle list to hand out.
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        // Lists are emptied before they go back, so a list taken from the pool
                        // always starts empty.
                        object.clear();
                    }
                });
    }

    // Object whose pooled state is tracked while it is in or out of a pool.
    public interface Poolable {
        StateVerifier getVerifier();
    }

    // Creates a new object when the pool is empty.
    public interface Factory<T> {
        T create();
    }

    // Resets an object before it goes back to the pool.
    public interface Resetter<T> {
        void reset(T object);
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty pool falls back to the factory, so acquire never returns null unless the
            // factory does.
            T result = pool.acquire();
            if (result == null) {
                // Nothing counts the objects made here: a pool already at its size limit just
                // declines them on release.
                result = factory.create();
                // The class is logged only when verbose logging is enabled for the FactoryPools
                // tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Marked as not released on every hand-out, whether new or reused.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false /*isReleased*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Marked released and reset before it is offered back. The reset runs even if the pool
            // then declines the instance, and the pool's answer is returned.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            resetter.reset(instance);
            // false means the pool was full; the caller may then drop the instance.
            return pool.release(instance);
        }
    }
}
