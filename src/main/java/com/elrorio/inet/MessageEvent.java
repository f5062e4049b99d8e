/*
 * EventObject carrying one string payload, set at construction and read through getData.
 */
package com.elrorio.inet;

import java.util.EventObject;

public class MessageEvent extends EventObject {

    private String data;

    public MessageEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
