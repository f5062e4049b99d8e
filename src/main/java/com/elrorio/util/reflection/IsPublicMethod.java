/*
 * A predicate over methods that holds exactly when Modifier.isPublic finds the public flag in the
 * method's modifiers.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * True for public methods.
 */
public class IsPublicMethod extends UnaryPredicate<Method> {

    public boolean evaluate(Method method) {
        return Modifier.isPublic(method.getModifiers());
    }
}
