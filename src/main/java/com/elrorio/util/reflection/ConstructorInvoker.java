/*
 * Creates an instance of a class by finding, through ConstructorFinder and
 * ConstructorParametersEqual, a constructor whose parameters fit the runtime classes of the given
 * arguments, then calling it with those arguments. Every failure, including no matching
 * constructor, comes out as a ReflectionException.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;

import java.lang.reflect.Constructor;

/**
 * Creates objects through the constructor whose parameters accept the classes of given arguments.
 */
public class ConstructorInvoker {

    public static <T> T invoke(Class<T> type, Object... arguments) throws ReflectionException {
        try {
            // The argument classes are copied out of a transforming iterator before the search,
            // and ObjectClass maps a null argument to a null class.
            Constructor constructor = ConstructorFinder.find(type, new ConstructorParametersEqual(false,
                    Algorithms.copy(TransformIterator.iterator(arguments, new ObjectClass()))));
            if (constructor == null)
                throw new NoSuchMethodException(type.getName());
            constructor.setAccessible(true);
            return (T) constructor.newInstance(arguments);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    private ConstructorInvoker() {
    }
}
