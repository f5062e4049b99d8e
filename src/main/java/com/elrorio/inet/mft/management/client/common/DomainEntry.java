/*
 * Declares what an implementation supplies for one domain: a name, a summary component and one
 * Swing component for each settings area. It also declares an entry point for incoming statistics
 * and one for teardown.
 */
package com.elrorio.inet.mft.management.client.common;

import com.elrorio.inet.mft.DomainStatistics;

import javax.swing.JComponent;

/** A domain as the admin client's navigation tree shows it: its summary node and its child panels. */
public interface DomainEntry {

    String getName();

    JComponent getSummary();

    JComponent getNamePanel();

    JComponent getTransportPanel();

    JComponent getSessionsPanel();

    JComponent getLoggingPanel();

    JComponent getReportingPanel();

    JComponent getDatastorePanel();

    JComponent getAccessPanel();

    JComponent getTimeAccessPanel();

    JComponent getBannedFilesPanel();

    JComponent getPasswordPanel();

    JComponent getDlpPanel();

    JComponent getSecurityPanel();

    JComponent getTriggersPanel();

    JComponent getAuthenticationPanel();

    JComponent getAccountsPanel();

    JComponent getGroupsPanel();

    JComponent getResourcesPanel();

    JComponent getMonitorPanel();

    JComponent getDropZonePanel();

    JComponent getFtpPanel();

    JComponent getSubsystemPanel();

    JComponent getExtraPanel();

    /**
     * Takes the domain's latest statistics; each implementation decides which of its components
     * reflect them.
     */
    void applyStatistics(DomainStatistics statistics);

    void destroy();
}
