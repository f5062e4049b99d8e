/*
 * Receives EntryFormPanel's OK or Cancel outcome; the panel's dialog stays open until close is
 * called.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface ToolbarListener {
    void onAccept(EntryFormPanel panel);

    void onCancel(EntryFormPanel panel);
}
