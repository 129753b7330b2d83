/*
 * Resets each given class's static field named "instance" to null by reflection, so that the next
 * getInstance call builds a new object.
 */
package com.galrinor.game;

import java.lang.reflect.Field;

/**
 * Clears the per-process singletons (their static "instance") that keep the first Context they get:
 * Robolectric makes a new Application per test but keeps the statics of one JVM.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void clear(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            // Each class must declare a field with exactly this name, or NoSuchFieldException is
            // thrown.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the target object is null.
            instance.set(null, null);
        }
    }
}
