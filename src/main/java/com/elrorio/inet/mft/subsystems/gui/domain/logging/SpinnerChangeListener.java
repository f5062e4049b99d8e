/*
 * Forwards every change event from the line spinner to LogSettingsPanel2's onSpinnerChanged, which
 * passes the new value to the panel's presenter.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener
{
    final LogSettingsPanel2 owner;

    SpinnerChangeListener(LogSettingsPanel2 panel)
    {
        owner = panel;
    }

    public void stateChanged(ChangeEvent e)
    {
        owner.onSpinnerChanged();
    }
}
