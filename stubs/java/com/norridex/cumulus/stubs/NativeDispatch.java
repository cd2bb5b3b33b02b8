/*
 * Stand-in for the native client library: the one Java entry point that every generated C stub
 * (stubs/gen.awk, stubs/bridge.c) calls. The behaviour of a native declared in class p.C (or in a
 * class nested in it) is a static method of the same name in the stand-in class p.StandInC, whose
 * parameters are the receiver (for instance natives) followed by the native's own parameters.
 */
package com.norridex.cumulus.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeDispatch {

    private static final Map<String, Method> NATIVES = new ConcurrentHashMap<>();
    private static final Map<Method, Optional<Method>> BEHAVIOURS = new ConcurrentHashMap<>();

    /**
     * owner = the class declaring the native; self = null for static natives; sig = the
     * "Signature:" line of the javac -h header (nested classes written with '/' instead of '$').
     * Whatever this throws reaches the Java caller of the native.
     */
    public static Object call(Class<?> owner, Object self, String name, String sig, Object[] args) throws Throwable {
        Method m = NATIVES.computeIfAbsent(owner.getName() + '#' + name + sig, k -> resolve(owner, name, sig));
        Optional<Method> behaviour = BEHAVIOURS.computeIfAbsent(m, NativeDispatch::behaviour);
        if (!behaviour.isPresent()) {
            if (name.startsWith("finalizeNative"))
                return null; // handles are kept; nothing to release
            throw new UnsupportedOperationException("stand-in: " + m + " not implemented");
        }
        Object[] all = args;
        if (self != null) {
            all = new Object[args.length + 1];
            all[0] = self;
            System.arraycopy(args, 0, all, 1, args.length);
        }
        Object r;
        try {
            r = behaviour.get().invoke(null, all);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // C unboxes by the declared return type and cannot check reference types: check here.
        if (r != null && !box(m.getReturnType()).isInstance(r))
            throw new ClassCastException("stand-in for " + m + " returned " + r.getClass().getName());
        return r;
    }

    private static Method resolve(Class<?> owner, String name, String sig) {
        for (Method m : owner.getDeclaredMethods())
            if (Modifier.isNative(m.getModifiers()) && m.getName().equals(name)
                    && descriptor(m).replace('$', '/').equals(sig.replace('$', '/')))
                return m;
        throw new NoSuchMethodError(owner.getName() + "." + name + sig);
    }

    private static Optional<Method> behaviour(Method m) {
        Class<?> top = m.getDeclaringClass();
        while (top.getEnclosingClass() != null)
            top = top.getEnclosingClass();
        String standIn = top.getPackage().getName() + ".StandIn" + top.getSimpleName();
        Class<?>[] params = m.getParameterTypes();
        if (!Modifier.isStatic(m.getModifiers())) {
            Class<?>[] withSelf = new Class<?>[params.length + 1];
            // A private nested class (AssetCollection$Iterator) cannot be named in its stand-in:
            // there the receiver is declared as Object.
            withSelf[0] = Modifier.isPrivate(m.getDeclaringClass().getModifiers()) ? Object.class : m.getDeclaringClass();
            System.arraycopy(params, 0, withSelf, 1, params.length);
            params = withSelf;
        }
        try {
            Method b = Class.forName(standIn, true, m.getDeclaringClass().getClassLoader()).getDeclaredMethod(m.getName(), params);
            if (!Modifier.isStatic(b.getModifiers()))
                throw new IllegalStateException("stand-in behaviour " + b + " must be static");
            b.setAccessible(true);
            return Optional.of(b);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return Optional.empty();
        }
    }

    static String descriptor(Method m) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes())
            sb.append(desc(p));
        return sb.append(')').append(desc(m.getReturnType())).toString();
    }

    private static String desc(Class<?> c) {
        if (c.isArray())
            return c.getName().replace('.', '/');
        if (!c.isPrimitive())
            return "L" + c.getName().replace('.', '/') + ";";
        return String.valueOf("ZBCSIJFDV".charAt(java.util.List.of(boolean.class, byte.class, char.class, short.class,
                int.class, long.class, float.class, double.class, void.class).indexOf(c)));
    }

    private static Class<?> box(Class<?> c) {
        return c.isPrimitive() ? java.lang.invoke.MethodType.methodType(c).wrap().returnType() : c;
    }

    private NativeDispatch() {
    }
}
