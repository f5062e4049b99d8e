/*
 * Pairs a byte buffer and an offset, handed to HostAddress, with a SessionState that is required;
 * Assert.notNull rejects a null state before it is stored.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

public final class StateBuffer extends HostAddress {

    private final SessionState state;


    public StateBuffer(byte[] buffer, int offset, SessionState state) {
        super(buffer, offset);

        Assert.notNull(state);
        this.state = state;
    }


    public SessionState getState() {
        return state;
    }
}
