package com.elrorio.inet.mft.management.client.common;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

/**
 * Management client domain display interface.
 */
public interface DomainManager {

    /**
     * Returns all existing domains.
     *
     * @return domain nodes
     */
    DomainEntry[] getDomainNodes();

    /**
     * Adds the specified domain.
     *
     * @param descriptor domain descriptor
     * @return node representing the new domain
     */
    DomainEntry addDomain(DomainDescriptor descriptor);

    /**
     * Adds the specified domain at the specified index.
     *
     * @param i location in the existing list
     * @param descriptor domain descriptor
     * @return node representing the new domain
     */
    DomainEntry insertDomain(int i, DomainDescriptor descriptor) throws Throwable;

    /**
     * Removes the specified domain.
     *
     * @param domainId domain ID
     */
    void removeDomain(String domainId);

    /**
     * Returns whether the specified domain is known.
     *
     * @param domainId domain ID
     * @return if domain is known
     */
    boolean containsDomain(String domainId);

    /**
     * Returns the number of domains known.
     *
     * @return number of domains
     */
    int getDomainCount();

    /**
     * Returns the index of the specified domain.
     *
     * @param domainId domain ID
     * @return index
     */
    int indexOfDomain(String domainId);

    /**
     * Removes all domains.
     */
    void clearDomains();
}
