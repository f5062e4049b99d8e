package com.elrorio;

/**
 * One step of the licence checks: processes the licence attributes and refuses them
 * with a {@link LicenseException}.
 */
public interface HostValidator {

    /**
     * Returns normally only if the attributes pass this step.
     */
    void process(AttributeBag attributeBag) throws LicenseException;
}
