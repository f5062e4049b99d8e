/*
 * Keeps the ContactListPanel's buttons in step with the list selection by calling updateButtons on
 * every selection event, including intermediate adjusting events.
 */
package com.elrorio.inet.mft.subsystems;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
    final ContactListPanel panel;

    SelectionChangeListener(ContactListPanel contactlistpanel) {
        panel = contactlistpanel;
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        panel.updateButtons();
    }
}
