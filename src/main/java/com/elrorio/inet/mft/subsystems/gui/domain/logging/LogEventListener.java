/*
 * Callback for additions, removals and changes, each reported with the TextInputDialog involved.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface LogEventListener {

    void onAdded(TextInputDialog dialog);

    void onRemoved(TextInputDialog dialog);

    void onChanged(TextInputDialog dialog);
}
