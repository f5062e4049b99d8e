/*
 * Builds the server management navigation tree. A server node at the root holds the statistics,
 * license and network panels, and each domain adds a summary node under it with a fixed set of
 * child panels. Callers add and remove a domain's nodes with addNodes and removeNodes. They fill
 * the three server panels through the setters, clear them with reset, and attach subsystem menu
 * entries to the server node.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.management.client.common.DomainEntry;
import com.elrorio.inet.mft.subsystems.gui.ContextMenuItem;
import com.elrorio.inet.mft.subsystems.gui.LicensePanel;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.NetworkInterfacePanel;
import com.elrorio.inet.mft.subsystems.gui.StatisticsPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Displays an organized tree of subsystem nodes.
 */
public class ServerNavigationPane extends TreeNavigationPane {

    private final StatisticsPanel statisticsPanel = new StatisticsPanel();
    private final LicensePanel licensePanel = new LicensePanel();
    private final NetworkInterfacePanel networkPanel = new NetworkInterfacePanel();
    private final ContextMenuItem serverPanel = new ContextMenuItem(statisticsPanel, licensePanel, networkPanel);

    public ServerNavigationPane() {
        // The base class is given a temporary JPanel as its root. The constructor then takes it
        // out of container and installs the server node as both the tree root and a container
        // child keyed by its name.
        super(new JPanel());

        // clean up unnecessary stuff
        JPanel root = (JPanel) getRoot();
        container.remove(root);

        tree.setRoot(serverPanel.asJComponent());
        container.add(serverPanel.asJComponent(), serverPanel.getName());

        setBorder(UITools.createRecommendedBorder());
    }

    public void addNodes(DomainEntry domainEntry) {
        JComponent domainPanel = domainEntry.getSummary();

        // The summary must be attached under the server node first, because every later addNode
        // call uses it as the parent.
        addNode(serverPanel.asJComponent(), domainPanel);
        addNode(domainPanel, domainEntry.getNamePanel());
        addNode(domainPanel, domainEntry.getTransportPanel());
        addNode(domainPanel, domainEntry.getSessionsPanel());
        addNode(domainPanel, domainEntry.getLoggingPanel());

        addNode(domainPanel, domainEntry.getReportingPanel());
        addNode(domainPanel, domainEntry.getDatastorePanel());
        addNode(domainPanel, domainEntry.getAccessPanel());
        addNode(domainPanel, domainEntry.getTimeAccessPanel());
        addNode(domainPanel, domainEntry.getBannedFilesPanel());

        addNode(domainPanel, domainEntry.getPasswordPanel());
        addNode(domainPanel, domainEntry.getDlpPanel());
        addNode(domainPanel, domainEntry.getSecurityPanel());

        addNode(domainPanel, domainEntry.getTriggersPanel());
        addNode(domainPanel, domainEntry.getAuthenticationPanel());

        addNode(domainPanel, domainEntry.getAccountsPanel());
        addNode(domainPanel, domainEntry.getGroupsPanel());
        addNode(domainPanel, domainEntry.getResourcesPanel());

        addNode(domainPanel, domainEntry.getMonitorPanel());
        addNode(domainPanel, domainEntry.getDropZonePanel());
        addNode(domainPanel, domainEntry.getFtpPanel());
        addNode(domainPanel, domainEntry.getSubsystemPanel());
        addNode(domainPanel, domainEntry.getExtraPanel());
    }

    /**
     * Removes the same 22 child panels that addNodes attaches, each before the summary node. This
     * way no child is left pointing at a parent that has already been removed.
     */
    public void removeNodes(DomainEntry domainEntry) {
        removeNode(domainEntry.getExtraPanel());
        removeNode(domainEntry.getSubsystemPanel());
        removeNode(domainEntry.getFtpPanel());
        removeNode(domainEntry.getDropZonePanel());
        removeNode(domainEntry.getMonitorPanel());

        removeNode(domainEntry.getResourcesPanel());
        removeNode(domainEntry.getGroupsPanel());
        removeNode(domainEntry.getAccountsPanel());

        removeNode(domainEntry.getAuthenticationPanel());
        removeNode(domainEntry.getTriggersPanel());

        removeNode(domainEntry.getPasswordPanel());
        removeNode(domainEntry.getDlpPanel());
        removeNode(domainEntry.getSecurityPanel());

        removeNode(domainEntry.getAccessPanel());
        removeNode(domainEntry.getTimeAccessPanel());
        removeNode(domainEntry.getBannedFilesPanel());
        removeNode(domainEntry.getDatastorePanel());
        removeNode(domainEntry.getReportingPanel());

        removeNode(domainEntry.getLoggingPanel());
        removeNode(domainEntry.getSessionsPanel());
        removeNode(domainEntry.getTransportPanel());
        removeNode(domainEntry.getNamePanel());

        removeNode(domainEntry.getSummary());
    }

    public void setStatistics(ServerStatistics statistics) {
        statisticsPanel.showStatistics(statistics);
    }

    /**
     * license must be non-null. Its owner, type and host fill the three text lines, and the
     * expiration date fills the date field.
     */
    public void setLicense(ServerLicense license) {
        licensePanel.setPrimary(license.getOwner());
        licensePanel.setSecondary(license.getType());
        licensePanel.setTertiary(license.getHost());
        licensePanel.setDate(license.getExpirationDate());
    }

    public void setNetworkInterfaces(NetworkInterfaceInfo[] nics) {
        networkPanel.setInterfaces(nics);
    }

    /**
     * Clears only the three server panels; any domain nodes stay in the tree until removeNodes is
     * called for them.
     */
    public void reset() {
        statisticsPanel.clear();
        licensePanel.clear();
        networkPanel.clear();
    }

    /**
     * Hands the menu entry to the server node through addItem, not to any domain node.
     */
    public void setSubsystem(MenuEntry item) {
        serverPanel.addItem(item);
    }
}
