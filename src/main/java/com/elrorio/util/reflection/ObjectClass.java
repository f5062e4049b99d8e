package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

/**
 * Returns the class of an object, <code>null</code> for <code>null</code> (which matches any parameter type).
 */
public class ObjectClass extends UnaryFunction<Object, Class> {

    /**
     * Gives the runtime class, so a subclass instance yields the subclass.
     */
    public Class evaluate(Object object) {
        return object == null ? null : object.getClass();
    }
}
