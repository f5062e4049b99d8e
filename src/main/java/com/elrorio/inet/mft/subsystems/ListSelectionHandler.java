/*
 * Swing list selection listener that asks the owning WebThemePanel to refresh its button states on
 * every selection event, including those fired while the selection is still adjusting.
 */
package com.elrorio.inet.mft.subsystems;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionHandler implements ListSelectionListener {
    final WebThemePanel owner;

    ListSelectionHandler(WebThemePanel panel) {
        owner = panel;
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        owner.updateButtonState();
    }

}
