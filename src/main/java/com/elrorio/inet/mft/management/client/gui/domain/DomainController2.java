package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.DomainStatistics;

/** What the domain panel's buttons ask of a domain. */
public interface DomainController2 {

    void startDomain();

    void stopDomain();

    void pauseDomain();

    void resumeDomain();

    /** Fetches the domain's statistics anew. */
    void restartDomain();

    /**
     * Asks for confirmation instead of removing at once; ConfirmListener hears the answer.
     */
    void confirmRemove();

    /** Shows statistics that arrived with the domain's view. */
    void onStatistics(DomainStatistics statistics);
}
