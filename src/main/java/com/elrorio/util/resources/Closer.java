package com.elrorio.util.resources;

import com.elrorio.util.functor.UnaryProcedure;

/**
 * Closes each resource it is given.
 */
public class Closer extends UnaryProcedure<Resource> {

    public void evaluate(Resource resource) {
        // Nothing is caught here. A null resource throws NullPointerException.
        resource.close();
    }
}
