/*
 * Adapts a MonitorTab to the Identifiable and TreeItem contracts. It reads the tab's instance id,
 * text and icon afresh on each call instead of caching them.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class MonitorTreeItem extends JPanel implements Identifiable, TreeItem {

    final MonitorTab tab;

    MonitorTreeItem(MonitorTab tab) {
        this.tab = tab;
    }

    public String getId() {
        return tab.instanceId;
    }

    public String getText() {
        return tab.getText();
    }

    public Icon getIcon() {
        return tab.getIcon();
    }

    /**
     * Returns the same text as getText, so string conversion shows the tab text.
     */
    @Override
    public String toString() {
        return getText();
    }
}
