package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Printer that asks the user for a printer with the system's print dialog. Nothing is printed,
 * and the listener not called, when the user cancels that dialog.
 */
public class CommonPrinter implements Printer {

    public void start(Listener listener, Printable printable) {
        Assert.notNull(listener);
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(printable);
        // printDialog returns false on cancel. Returning here skips both printing and the
        // listener.
        if (!job.printDialog()) {
            return;
        }
        try {
            job.print();
            // Reached only when print() finished without a PrinterException.
            listener.onCompleted(this);
        } catch (PrinterException e) {
            listener.onError(this, e);
        }
    }
}
