package com.elrorio.util.resources;

/**
 * Creates the resources of a {@link ResourcePool}.
 */
public interface ResourceFactory {

    Resource create(ResourceDescriptor descriptor) throws CreationException;

    /**
     * This is not the regex package's CreationException, though both have the same simple name.
     */
    public static class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
