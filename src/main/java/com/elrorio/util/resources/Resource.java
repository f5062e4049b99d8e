package com.elrorio.util.resources;

/**
 * A resource allocated from a {@link ResourcePool}.
 */
public interface Resource {

    /**
     * The descriptor it was allocated under, which governs what it shares.
     */
    ResourceDescriptor getDescriptor();

    void close();

    boolean isClosed();

    boolean isExpired();
}
