/*
 * Provides the JPanel that a ReportTab installs as its tree node, taking its id, text and icon
 * from that tab so they always match it; toString also returns the tab's text.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class ReportTreeItem
    extends JPanel
    implements Identifiable, TreeItem {

    final ReportTab tab;

    ReportTreeItem(ReportTab tab) {
        super();

        this.tab = tab;
    }

    public String getId() {
        return tab.uniqueId;
    }

    public String getText() {
        return tab.getText();
    }

    public Icon getIcon() {
        return tab.getIcon();
    }

    @Override
    public String toString() {
        return getText();
    }

}
