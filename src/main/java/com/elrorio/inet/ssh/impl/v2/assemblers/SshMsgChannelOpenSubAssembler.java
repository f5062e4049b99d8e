package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the channel type specific part of SSH_MSG_CHANNEL_OPEN for one type name. */
public interface SshMsgChannelOpenSubAssembler {

    /**
     * This name is compared exactly with the US-ASCII channel type of an incoming open.
     */
    public String getType();

    public Class[] getMessageClasses();

    public void storeMessage(SshMsg msg, OutputStream stream) throws IOException;

    /**
     * The stream is positioned just after the four common fields. This method reads only the
     * type-specific part.
     */
    public SshMsg restoreMessage(ConnectionContext2 context, long senderChannel, long initialWindowSize, long maxPacketSize, InputStream stream) throws IOException;
}
