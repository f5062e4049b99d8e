package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the method specific part of SSH_MSG_USERAUTH_REQUEST for one type name. */
public interface SshMsgUserauthRequestSubAssembler {

    /**
     * Compared with the method name from the wire, decoded as US-ASCII.
     */
    public String getType();

    public Class[] getMessageClasses();

    public void storeMessage(SshMsg msg, OutputStream stream) throws IOException;

    /**
     * Called after the user name, service and method name are consumed, so stream starts at the
     * method specific part.
     */
    public SshMsg restoreMessage(ConnectionContext2 context, byte[] username, byte[] service, InputStream stream) throws IOException;
}
