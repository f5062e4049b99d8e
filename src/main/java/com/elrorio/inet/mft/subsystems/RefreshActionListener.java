/*
 * Forwards every action event to refresh on the ControlPanel given at construction, without
 * reading the event.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {

    final ControlPanel controlPanel;

    RefreshActionListener(ControlPanel controlpanel)
    {
        super();
        controlPanel = controlpanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        controlPanel.refresh();
    }
}
