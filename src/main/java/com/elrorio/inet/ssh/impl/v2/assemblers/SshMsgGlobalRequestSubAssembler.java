package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the request specific part of SSH_MSG_GLOBAL_REQUEST for one type name. */
public interface SshMsgGlobalRequestSubAssembler {

    /**
     * Compared with the request name from the wire, decoded as US-ASCII.
     */
    public String getType();

    public Class[] getMessageClasses();

    public void storeMessage(SshMsg msg, OutputStream stream) throws IOException;

    /**
     * Called after the name and want-reply flag are consumed, so stream starts at the request
     * specific part.
     */
    public SshMsg restoreMessage(ConnectionContext2 context, boolean wantReply, InputStream stream) throws IOException;
}
