package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;

/** An "x11" channel (RFC 4254, section 6.3.2); SessionClient does not open one. */
public abstract class X11Client extends Channel {

    /**
     * Parameters and connection go to Channel unchanged.
     */
    protected X11Client(Parameters parameters, Connection connection) {
        super(parameters, connection);
    }
}
