/*
 * Forwards each action event from the print button to the owning LogViewerDialog's print method,
 * which hands a printable view of the log to its PrintHandler.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener implements ActionListener
{
    final LogViewerDialog owner;

    PrintActionListener(LogViewerDialog dialog)
    {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.print();
    }
}
