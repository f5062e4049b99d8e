/*
 * Prints keys by asking a KeyPrintSource to load them. Once the source reports a chosen key, the
 * printable for that key goes to the printer. Loading failures, print completion and print errors
 * are all ignored, so callers get no notice of the outcome.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.CommonPrinter;
import com.elrorio.util.gui.tools.Printer;

import java.awt.Component;

public class KeyPrinter implements KeyChoiceListener, Printer.Listener {


    public static KeyPrinter create(Component parent, KeyPrintSource keySource) {
        return new KeyPrinter(keySource, new CommonPrinter());
    }


    private final KeyPrintSource source;
    private final Printer printer;


    public KeyPrinter(KeyPrintSource source, Printer printer) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(printer);
        this.printer = printer;
    }


    /**
     * The controller is set before loading so the source can call onKeyChosen back on this
     * printer.
     */
    public void printKeys(Keys keys) {
        source.setController(this);
        try {
            source.loadKeys(keys);
        }
        catch (Exception irrelevant) {
            // Do Nothing
        }
    }


    public void onKeyChosen(KeyPrintSource printable) {
        printer.start(this, printable.getPrintable());
    }


    public void onCompleted(Printer source) {
        // Do Nothing
    }


    public void onError(Printer printer, Exception error) {
        // Do Nothing
    }
}
