/*
 * Converts SSH_MSG_CHANNEL_EOF between SshMsgChannelEof objects and stream bytes. The body is only
 * the channel number as a uint32, which storeMessage writes and restoreMessage reads back in the
 * same form.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_CHANNEL_EOF: channel (RFC 4254, section 5.3). */
public class SshMsgChannelEofAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // 96 is the SSH_MSG_CHANNEL_EOF message number.
        return 96;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelEof.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        // Any other SshMsg type fails this cast with a ClassCastException.
        SshMsgChannelEof msg = (SshMsgChannelEof) sshMsg;
        SshUint32.writeValue(msg.getChannelNo(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        long channelNo = SshUint32.readValue(input);
        return new SshMsgChannelEof(context, channelNo);
    }
}
