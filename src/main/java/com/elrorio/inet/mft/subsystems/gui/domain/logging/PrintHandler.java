/*
 * Receives a Printable, and is told when it is attached to or detached from a LogViewerDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.print.Printable;

public interface PrintHandler {

    void setPrintable(Printable printable);

    void onAttach(LogViewerDialog contact);
    void onDetach(LogViewerDialog contact);
}
