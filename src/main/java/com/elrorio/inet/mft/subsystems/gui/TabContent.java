/*
 * One tab: the title and component that TabbedPanelItem.addTab places into its tabbed pane.
 */
package com.elrorio.inet.mft.subsystems.gui;

import javax.swing.JComponent;

public interface TabContent {
    String getTitle();
    JComponent getComponent();
}
