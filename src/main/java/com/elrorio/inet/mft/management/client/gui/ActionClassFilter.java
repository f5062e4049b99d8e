/*
 * Accepts Action and every class or interface assignable to it, using Class.isAssignableFrom;
 * passing null to accept throws.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.ClassFilter;

public class ActionClassFilter implements ClassFilter {

    private static final Class actionClass = Action.class;

    public ActionClassFilter() {
    }

    @SuppressWarnings("unchecked")
    public boolean accept(Class c) {
        return actionClass.isAssignableFrom(c);
    }
}
