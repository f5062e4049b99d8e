package com.elrorio.util.resources;

/**
 * Hands out resources per {@link ResourceDescriptor} and takes them back for reuse.
 */
public interface ResourcePool {

    /**
     * Throws AllocationException when no resource can be had for the descriptor.
     */
    Resource allocate(ResourceDescriptor descriptor) throws AllocationException;

    void release(Resource resource);

    /**
     * Built either with its own message or around the underlying failure.
     */
    public static class AllocationException extends Exception {

        public AllocationException(String message) {
            super(message);
        }

        public AllocationException(Throwable cause) {
            super(cause);
        }
    }
}
