/*
 * Forwards each action event it receives to the owning LogViewerDialog's export method, which in
 * turn calls onAttach on the dialog's PrintHandler.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener implements ActionListener
{
    final LogViewerDialog owner;

    ExportActionListener(LogViewerDialog dialog)
    {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.export();
    }
}
