/*
 * Converts SSH_MSG_CHANNEL_DATA bodies between SshMsgChannelData objects and bytes. storeMessage
 * writes the channel number as a uint32 followed by the data as a length-prefixed SSH string.
 * restoreMessage reads the two back in that order and passes the given context to the new message.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_CHANNEL_DATA: channel and data (RFC 4254, section 5.2). */
public class SshMsgChannelDataAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 94;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelData.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgChannelData msg = (SshMsgChannelData) sshMsg;
        SshUint32.writeValue(msg.getChannelNo(), output);
        // The length prefix of the SSH string is what lets the reader know where the data ends.
        SshString.writeValue(msg.getData(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        long channelNo = SshUint32.readValue(input);
        // Must stay after the channel read to mirror the write order in storeMessage.
        byte[] data = SshString.readValue(input);
        return new SshMsgChannelData(context, channelNo, data);
    }
}
