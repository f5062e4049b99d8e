package com.elrorio.util.jar;

import java.util.Collection;

/**
 * Supplies classes found at some place.
 */
public interface ClassProvider {

    /**
     * Failures of finding or loading come out as a ProviderException.
     */
    Collection<Class> getClasses() throws ProviderException;
}
