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
        super(new JPanel());

        // clean up unnecessary stuff
        JPanel root = (JPanel) getRoot();
        container.remove(root);

        tree.setRoot(serverPanel.asJComponent());
        container.add(serverPanel.asJComponent(), serverPanel.getName());

        setBorder(UITools.createRecommendedBorder());
    }

    public void addNodes(DomainEntry domainEntry) {
        JComponent domainPanel = domainEntry.getDomainNode();

        addNode(serverPanel.asJComponent(), domainPanel);
        addNode(domainPanel, domainEntry.getFirstChildNode());
        addNode(domainPanel, domainEntry.getSecondChildNode());
        addNode(domainPanel, domainEntry.getThirdChildNode());
        addNode(domainPanel, domainEntry.getFourthChildNode());

        addNode(domainPanel, domainEntry.getFifthChildNode());
        addNode(domainPanel, domainEntry.getSixthChildNode());
        addNode(domainPanel, domainEntry.getSeventhChildNode());
        addNode(domainPanel, domainEntry.getEighthChildNode());
        addNode(domainPanel, domainEntry.getNinthChildNode());

        addNode(domainPanel, domainEntry.getTenthChildNode());
        addNode(domainPanel, domainEntry.getEleventhChildNode());
        addNode(domainPanel, domainEntry.getTwelfthChildNode());

        addNode(domainPanel, domainEntry.getThirteenthChildNode());
        addNode(domainPanel, domainEntry.getFourteenthChildNode());

        addNode(domainPanel, domainEntry.getFifteenthChildNode());
        addNode(domainPanel, domainEntry.getSixteenthChildNode());
        addNode(domainPanel, domainEntry.getSeventeenthChildNode());

        addNode(domainPanel, domainEntry.getEighteenthChildNode());
        addNode(domainPanel, domainEntry.getNineteenthChildNode());
        addNode(domainPanel, domainEntry.getTwentiethChildNode());
        addNode(domainPanel, domainEntry.getTwentyFirstChildNode());
        addNode(domainPanel, domainEntry.getTwentySecondChildNode());
    }

    public void removeNodes(DomainEntry domainEntry) {
        removeNode(domainEntry.getTwentySecondChildNode());
        removeNode(domainEntry.getTwentyFirstChildNode());
        removeNode(domainEntry.getTwentiethChildNode());
        removeNode(domainEntry.getNineteenthChildNode());
        removeNode(domainEntry.getEighteenthChildNode());

        removeNode(domainEntry.getSeventeenthChildNode());
        removeNode(domainEntry.getSixteenthChildNode());
        removeNode(domainEntry.getFifteenthChildNode());

        removeNode(domainEntry.getFourteenthChildNode());
        removeNode(domainEntry.getThirteenthChildNode());

        removeNode(domainEntry.getTenthChildNode());
        removeNode(domainEntry.getEleventhChildNode());
        removeNode(domainEntry.getTwelfthChildNode());

        removeNode(domainEntry.getSeventhChildNode());
        removeNode(domainEntry.getEighthChildNode());
        removeNode(domainEntry.getNinthChildNode());
        removeNode(domainEntry.getSixthChildNode());
        removeNode(domainEntry.getFifthChildNode());

        removeNode(domainEntry.getFourthChildNode());
        removeNode(domainEntry.getThirdChildNode());
        removeNode(domainEntry.getSecondChildNode());
        removeNode(domainEntry.getFirstChildNode());

        removeNode(domainEntry.getDomainNode());
    }

    public void setStatistics(ServerStatistics statistics) {
        statisticsPanel.setStatistics(statistics);
    }

    public void setLicense(ServerLicense license) {
        licensePanel.setOwner(license.getOwner());
        licensePanel.setType(license.getType());
        licensePanel.setHost(license.getHost());
        licensePanel.setExpirationDate(license.getExpirationDate());
    }

    public void setNetworkInterfaces(NetworkInterfaceInfo[] nics) {
        networkPanel.setNetworkInterfaces(nics);
    }

    public void reset() {
        statisticsPanel.clear();
        licensePanel.clear();
        networkPanel.clear();
    }

    public void setSubsystem(MenuEntry item) {
        serverPanel.addItem(item);
    }
}
