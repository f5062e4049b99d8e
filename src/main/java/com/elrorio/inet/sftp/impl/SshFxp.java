/*
 * Base for SFTP packets, handled as named events bound to one connection context, each with a
 * message id fixed at construction. Subclasses supply the name, the parameter text and handler
 * dispatch. send routes the packet on its connection by dispatching a RouteEvent.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.RouteEvent;
import com.elrorio.util.event.HandleException;

public abstract class SshFxp extends NamedEvent2 {
    /**
     * Cap on how many payload bytes adjustSize lets parameter strings show.
     */
    protected static final int MAX_RAW_DATA_SIZE = 10;

    protected final long id;

    /**
     * Draws the next id from the connection's message-id counter in SftpSessionParameters.
     */
    public static long getId(ConnectionContext2 contextIn) {
        long result = SftpSessionParameters.nextMessageId(contextIn);

        return result;
    }

    /**
     * Caps a length at 10: 4 stays 4, 10 stays 10, 25 becomes 10.
     */
    protected static int adjustSize(int rawDataSizeIn) {
        int result = MAX_RAW_DATA_SIZE;

        if (rawDataSizeIn < MAX_RAW_DATA_SIZE) {
            result = rawDataSizeIn;
        }

        return result;
    }

    protected SshFxp(ConnectionContext2 contextIn, long idIn) {
        super(contextIn);
        this.id = idIn;
    }

    public long getId() {
        return id;
    }

    public void send() {
        try {
            new RouteEvent(getJob(), this).dispatch();
        } catch (HandleException e) {

        }
    }
}
