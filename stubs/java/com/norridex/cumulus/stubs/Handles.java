/*
 * Stand-in for the native client library: the native handles. A handle (the long that the
 * library's classes keep in their m_native field) maps to the stand-in's in-memory object, and
 * objects that the native side creates are built through their private handle constructors.
 */
package com.norridex.cumulus.stubs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Handles {

    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<Object, Long> HANDLES = new IdentityHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(0x1000);

    /** The handle of the stand-in object: the same one each time, as a native pointer would be. */
    public static long put(Object state) {
        synchronized (HANDLES) {
            Long known = HANDLES.get(state);
            if (known != null)
                return known;
            long handle = NEXT.getAndIncrement();
            StandInRuntime.objectCreated();
            OBJECTS.put(handle, state);
            HANDLES.put(state, handle);
            return handle;
        }
    }

    /** The stand-in object behind a handle. */
    @SuppressWarnings("unchecked")
    public static <T> T get(long handle) {
        Object state = OBJECTS.get(handle);
        if (state == null)
            throw new IllegalStateException("stand-in: no native object for handle " + handle);
        return (T) state;
    }

    /** The stand-in object behind the m_native field of a library object. */
    public static <T> T of(Object self) {
        try {
            return get(field(self.getClass()).getLong(self));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the m_native field of a library object to a new handle for the stand-in object. */
    public static void attach(Object self, Object state) {
        try {
            field(self.getClass()).setLong(self, put(state));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a library object as the native side does: through its constructor whose first
     * parameter is the handle, with a new handle for the stand-in object and the other arguments.
     */
    public static <T> T make(Class<T> type, Object state, Object... args) {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            Class<?>[] params = c.getParameterTypes();
            if (params.length != args.length + 1 || params[0] != long.class || !fits(params, args))
                continue;
            Object[] all = new Object[params.length];
            all[0] = put(state);
            System.arraycopy(args, 0, all, 1, args.length);
            try {
                c.setAccessible(true);
                return type.cast(c.newInstance(all));
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("stand-in: no handle constructor in " + type.getName());
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Class<?> p = params[i + 1];
            if (p.isPrimitive())
                p = java.lang.invoke.MethodType.methodType(p).wrap().returnType();
            if (args[i] != null && !p.isInstance(args[i]))
                return false;
        }
        return true;
    }

    private static Field field(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("m_native");
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("stand-in: " + type.getName() + " has no m_native field");
    }

    private Handles() {
    }
}
