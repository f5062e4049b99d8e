/*
 * Creates an instance through the declared constructor with exactly the given parameter types,
 * made accessible first so non-public constructors can be called as well. The one-argument form
 * asks for the constructor with no parameters. Any failure is wrapped in ReflectionException.
 */
package com.elrorio.util.reflection;

import java.lang.reflect.Constructor;

/**
 * Creates objects of a class by the constructor of the given parameter types.
 */
public class ObjectCreator {

    public static <T> T create(Class<T> type) throws ReflectionException {
        return create(type, new Class[0]);
    }

    public static <T> T create(Class<T> type, Class[] parameterTypes, Object... arguments) throws ReflectionException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    private ObjectCreator() {
    }
}
