/*
 * Notified, with the dialog as the argument, when a SimpleSelectionDialog opens and when it
 * closes.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface SubsystemListener {
    void onOpened(SimpleSelectionDialog dialog);
    void onClosed(SimpleSelectionDialog dialog);
}
