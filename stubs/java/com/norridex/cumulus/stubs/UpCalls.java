/*
 * Stand-in for the native client library: calls the library's up-calls, the private static
 * methods (such as fireWatchEvent) that only the native side calls.
 */
package com.norridex.cumulus.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UpCalls {

    /**
     * Calls the static method of that name declared by the class, with the arguments, and returns
     * what it returns. An unchecked exception it throws reaches the caller as it is, as one thrown
     * in an up-call reaches the Java caller of the native method; a checked one comes wrapped.
     */
    public static Object call(Class<?> owner, String name, Object... args) {
        for (Method method : owner.getDeclaredMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.length)
                continue;
            try {
                method.setAccessible(true);
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                if (cause instanceof Error)
                    throw (Error) cause;
                throw new IllegalStateException("stand-in: up-call " + name + " failed", cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("stand-in: no up-call " + name + " in " + owner.getName());
    }

    private UpCalls() {
    }
}
