/*
 * EventObject carrying one string payload, set at construction and read through getData.
 */
package com.elrorio.inet;

import java.util.EventObject;

public class StatusEvent extends EventObject {

    private String data;

    public StatusEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
