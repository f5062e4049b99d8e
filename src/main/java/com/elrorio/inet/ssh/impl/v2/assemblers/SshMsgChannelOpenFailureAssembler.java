/*
 * Converts SSH_MSG_CHANNEL_OPEN_FAILURE bodies between SshMsgChannelOpenFailure objects and bytes.
 * storeMessage writes the channel and reason code as uint32 values, then the description and
 * language tag as length-prefixed SSH strings. restoreMessage reads the four fields back in the
 * same order.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_CHANNEL_OPEN_FAILURE: channel, reason code, description and language tag (RFC 4254, section 5.1). */
public class SshMsgChannelOpenFailureAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 92;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelOpenFailure.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgChannelOpenFailure msg = (SshMsgChannelOpenFailure) sshMsg;
        SshUint32.writeValue(msg.getChannelNo(), output);
        SshUint32.writeValue(msg.getReasonCode(), output);
        // The description comes before the language tag; both stay raw bytes and are not decoded
        // here.
        SshString.writeValue(msg.getMessage(), output);
        SshString.writeValue(msg.getTag(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        long channelNo = SshUint32.readValue(input);
        long reasonCode = SshUint32.readValue(input);
        byte[] message = SshString.readValue(input);
        // Reading order has to match storeMessage exactly, since the fields carry no tags.
        byte[] tag = SshString.readValue(input);
        return new SshMsgChannelOpenFailure(context, channelNo, reasonCode, message, tag);
    }
}
