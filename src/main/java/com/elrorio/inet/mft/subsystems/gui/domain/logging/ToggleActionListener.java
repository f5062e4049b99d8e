/*
 * Forwards each action event from the toggle button to LogSettingsPanel2's onToggleChanged, which
 * relabels the button and calls reset on deselect.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleActionListener implements ActionListener
{
    final LogSettingsPanel2 owner;

    ToggleActionListener(LogSettingsPanel2 panel)
    {
        owner = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.onToggleChanged();
    }
}
