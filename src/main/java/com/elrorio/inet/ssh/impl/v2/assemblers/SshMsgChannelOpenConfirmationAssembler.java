/*
 * Converts SSH_MSG_CHANNEL_OPEN_CONFIRMATION bodies between SshMsgChannelOpenConfirmation objects
 * and bytes. storeMessage writes recipient channel, sender channel, initial window size and
 * maximum packet size as uint32 values, then appends the channel type specific data raw.
 * restoreMessage reads the four values in that order and takes the rest of input as the data.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_CHANNEL_OPEN_CONFIRMATION: channels, window, packet size and channel type specific data (RFC 4254, section 5.1). */
public class SshMsgChannelOpenConfirmationAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 91;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelOpenConfirmation.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgChannelOpenConfirmation msg = (SshMsgChannelOpenConfirmation) sshMsg;
        SshUint32.writeValue(msg.getRecipientChannel(), output);
        SshUint32.writeValue(msg.getSenderChannel(), output);
        SshUint32.writeValue(msg.getInitialWindowSize(), output);
        SshUint32.writeValue(msg.getMaxPacketSize(), output);
        // The data has no length prefix, so it must stay the last field; a reader can only find
        // its end at the end of the input.
        output.write(msg.getData());
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        long recipientChannel = SshUint32.readValue(input);
        long senderChannel = SshUint32.readValue(input);
        long initialWindowSize = SshUint32.readValue(input);
        long maxPacketSize = SshUint32.readValue(input);
        // IOTools.readFile takes the data from what remains of input, matching the unprefixed
        // write in storeMessage.
        byte[] data = IOTools.readFile(input);
        return new SshMsgChannelOpenConfirmation(context, recipientChannel, senderChannel, initialWindowSize, maxPacketSize, data);
    }
}
