/*
 * Stand-in for the native client library: calls the library's up-calls, the private static
 * methods (such as fireWatchEvent) that only the native side calls.
 */
package com.norridex.cumulus.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UpCalls {

    /** Calls the static method of that name declared by the class, with the arguments. */
    public static void call(Class<?> owner, String name, Object... args) {
        for (Method method : owner.getDeclaredMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.length)
                continue;
            try {
                method.setAccessible(true);
                method.invoke(null, args);
                return;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("stand-in: up-call " + name + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("stand-in: no up-call " + name + " in " + owner.getName());
    }

    private UpCalls() {
    }
}
