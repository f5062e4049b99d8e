/*
 * Wraps a DlpTab as a Swing panel that can serve as a tree item. It asks the tab for its id, text
 * and icon on every call. toString returns the same text, so default renderers show it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class DlpTabPanel extends JPanel implements Identifiable, TreeItem {

    final DlpTab tab;

    DlpTabPanel(DlpTab tab) {
        this.tab = tab;
    }

    public String getId() {
        return tab.id;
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
