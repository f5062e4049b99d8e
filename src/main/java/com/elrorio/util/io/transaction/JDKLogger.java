package com.elrorio.util.io.transaction;

import java.util.logging.Logger;

import org.apache.commons.transaction.util.Jdk14Logger;

/**
 * Transaction logger that writes to the JDK logger of the given name.
 */
public class JDKLogger extends Jdk14Logger {

    public JDKLogger(String name) {
        // Logger.getLogger returns the existing logger when one of that name exists.
        super(Logger.getLogger(name));
    }
}
