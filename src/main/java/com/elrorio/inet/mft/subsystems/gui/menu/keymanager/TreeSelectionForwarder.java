/*
 * Adapts tree selection events to KeyManagerPanel2 by handing each event straight to its
 * onTreeSelectionChanged method, which updates the shown component and buttons.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionForwarder implements TreeSelectionListener {

    final KeyManagerPanel2 panel;

    TreeSelectionForwarder( KeyManagerPanel2 panel ) {
        this.panel = panel;
    }

    public void valueChanged( TreeSelectionEvent e ) {
        panel.onTreeSelectionChanged(e);
    }
}
