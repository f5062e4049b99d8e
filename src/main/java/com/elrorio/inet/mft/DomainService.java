/*
 * Declares the operations for listing, looking up, deleting and describing domains and for
 * controlling them, with start, stop, pause and resume for one domain plus start and stop for all,
 * and the auto-start setting. Failures are reported as the checked OperationException, and lookups
 * of an unknown name as its subclass DomainNotFoundException, which carries the missing domain
 * name. stopDomains is the only start, stop, pause or resume operation that declares no exception.
 */
package com.elrorio.inet.mft;

import java.util.Collection;

public interface DomainService {

    Collection<Domain> getDomains();

    Domain getDomain(String domainName) throws DomainNotFoundException;

    void assertDomainExists(String domainName) throws DomainNotFoundException;

    void deleteDomain(String domainName) throws OperationException;

    void setDomainDescription(String domainName, String description) throws OperationException;

    void startDomains() throws OperationException;

    void stopDomains();

    void startDomain(String domainName) throws OperationException;

    void stopDomain(String domainName) throws OperationException;

    void pauseDomain(String domainName) throws OperationException;

    void resumeDomain(String domainName) throws OperationException;

    DomainsAutoStart getDomainsAutoStart();

    void setDomainsAutoStart(DomainsAutoStart domainsAutoStart) throws OperationException;

    public class OperationException extends Exception {

        public OperationException() {
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationException(Throwable cause) {
            super(cause);
        }

    }

    /**
     * A catch of OperationException also catches this; the name is kept in a public final field,
     * and the constructor sets no message.
     */
    public class DomainNotFoundException extends OperationException {

        public final String domainName;

        public DomainNotFoundException(String domainName) {
            this.domainName = domainName;
        }

    }

}
