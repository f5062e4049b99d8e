package com.elrorio.util.resources;

/**
 * Describes a pooled resource: equal descriptors share the same pooled resources.
 */
public interface ResourceDescriptor {

    /**
     * Equal descriptors share resources, so their equals must reflect that sharing.
     */
    String getName();

    /**
     * @return how long, in milliseconds, a resource of this descriptor may be used, or <code>null</code> for no limit.
     */
    Long getTimeToLive();
}
