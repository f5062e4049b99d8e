/*
 * Carries one chunk of shell output, already decoded to text, from the Ssh reader thread to its
 * listeners.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

/** Text that the remote shell sent. */
public class SshDataReceivedEvent extends EventObject {

    private final String data;

    public SshDataReceivedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
