/*
 * Receives the outcome of a DialogHelper dialog: a chosen path, a cancelled chooser, or a message
 * that has been closed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface FileChooserCallback {

    void fileSelected(String path);

    void cancelled();

    void completed();
}
