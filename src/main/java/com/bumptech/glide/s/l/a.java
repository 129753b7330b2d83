package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class a {

    // Resetter that leaves released objects as they are.
    private static final g_2<Object> a = new g_2<Object>() {
        @Override
        public void a(Object object) {
            // Do nothing.
        }
    };

    /**
     * Pool of up to size objects, whose released state is tracked through f_2, returned unchanged.
     */
    public static <T extends f_2> Pools.Pool<T> d(int size, d_2<T> factory) {
        return a(new Pools.SynchronizedPool<T>(size), factory);
    }

    private static <T extends f_2> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory) {
        return b(pool, factory, c());
    }

    private static <T> Pools.Pool<T> b(Pools.Pool<T> pool, d_2<T> factory,
                                      g_2<T> resetter) {
        return new e_2<>(pool, factory, resetter);
    }

    /**
     * This cast holds for every T because a never touches its argument.
     */
    private static <T> g_2<T> c() {
        return (g_2<T>) a;
    }

    /**
     * List pool with a default size of 20.
     */
    public static <T> Pools.Pool<List<T>> e() {
        return f(20);
    }

    public static <T> Pools.Pool<List<T>> f(int size) {
        return b(
                new Pools.SynchronizedPool<List<T>>(size),
                new d_2<List<T>>() {
                    @Override
                    public List<T> a() {
                        return new ArrayList<T>();
                    }
                },
                new g_2<List<T>>() {
                    @Override
                    public void a(List<T> object) {
                        // Lists are emptied before they go back, so a list taken from the pool
                        // always starts empty.
                        object.clear();
                    }
                });
    }

    // Object whose pooled state is tracked while it is in or out of a pool.
    public interface f_2 {
        c_2 l();
    }

    // Creates a new object when the pool is empty.
    public interface d_2<T> {
        T a();
    }

    // Resets an object before it goes back to the pool.
    public interface g_2<T> {
        void a(T object);
    }

    private static final class e_2<T> implements Pools.Pool<T> {
        private final d_2<T> a;
        private final g_2<T> b;
        private final Pools.Pool<T> c;

        e_2(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            // An empty pool falls back to the factory, so acquire never returns null unless the
            // factory does.
            T result = c.acquire();
            if (result == null) {
                result = a.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Marked as not released on every hand-out, whether new or reused.
            if (result instanceof f_2) {
                ((f_2) result).l().b(false /*isReleased*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Marked released and reset before it is offered back. The reset runs even if the pool
            // then declines the instance, and the pool's answer is returned.
            if (instance instanceof f_2) {
                ((f_2) instance).l().b(true);
            }
            b.a(instance);
            return c.release(instance);
        }
    }
}
