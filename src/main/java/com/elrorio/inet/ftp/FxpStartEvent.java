/*
 * Holds a source, a target object and a file name, each set once in the constructor; the source
 * goes to EventObject, which returns it from getSource.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

public class FxpStartEvent extends EventObject {
    private final Object target;
    private final String filename;

    public FxpStartEvent(Object source, Object target, String filename) {
        super(source);
        this.target = target;
        this.filename = filename;
    }

    public Object getTarget() {
        return target;
    }

    public String getFilename() {
        return filename;
    }
}
