package com.elrorio.util.gui.tools;

import java.awt.print.Printable;

/**
 * Prints a printable and tells the listener how it went.
 */
public interface Printer {

    /**
     * Implementations may return without calling the listener, as CommonPrinter does on cancel.
     */
    void start(Listener listener, Printable printable);

    interface Listener {

        void onCompleted(Printer printer);

        void onError(Printer printer, Exception error);
    }
}
