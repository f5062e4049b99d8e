/*
 * Converts SSH_MSG_CHANNEL_WINDOW_ADJUST bodies between SshMsgChannelWindowAdjust objects of the
 * v2 message package and bytes. storeMessage writes the channel and the number of bytes to add as
 * two uint32 values. restoreMessage reads them back in the same order.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_CHANNEL_WINDOW_ADJUST: channel and bytes to add (RFC 4254, section 5.2). */
public class SshMsgChannelWindowAdjustAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 93;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelWindowAdjust.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgChannelWindowAdjust msg = (SshMsgChannelWindowAdjust) sshMsg;
        SshUint32.writeValue(msg.getChannelNo(), output);
        // getBytes is the amount added to the peer's window, written as a uint32 after the
        // channel.
        SshUint32.writeValue(msg.getBytes(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        long channelNo = SshUint32.readValue(input);
        // Reading order has to match storeMessage, since both fields are untagged uint32 values.
        long bytes = SshUint32.readValue(input);
        return new SshMsgChannelWindowAdjust(context, channelNo, bytes);
    }
}
