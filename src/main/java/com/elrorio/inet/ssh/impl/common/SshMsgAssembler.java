/*
 * Contract for converting one SSH message type between SshMsg objects and byte streams, with a
 * store direction and a restore direction.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Base SSH message assemble interface. */

public interface SshMsgAssembler {

    public int getMessageType();

    /**
     * Lists the SshMsg classes this assembler handles in storeMessage.
     */
    public Class[] getMessageClasses();

    public void storeMessage(SshMsg sshMsg, OutputStream output)
            throws IOException;

    /**
     * Reads one message from input and binds it to the given context.
     */
    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input)
            throws IOException;

}
