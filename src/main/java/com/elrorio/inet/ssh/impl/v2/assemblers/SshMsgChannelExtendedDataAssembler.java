/*
 * Converts SSH_MSG_CHANNEL_EXTENDED_DATA bodies between SshMsgChannelExtendedData objects and
 * bytes. storeMessage writes the channel and data type code as uint32 values and then the data as
 * a length-prefixed SSH string. restoreMessage reads the same three fields in the same order.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_CHANNEL_EXTENDED_DATA: channel, data type code and data (RFC 4254, section 5.2). */
public class SshMsgChannelExtendedDataAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 95;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelExtendedData.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgChannelExtendedData msg = (SshMsgChannelExtendedData) sshMsg;
        SshUint32.writeValue(msg.getChannelNo(), output);
        // The data type code sits between channel and data; RFC 4254 defines 1 for stderr.
        SshUint32.writeValue(msg.getDataTypeCode(), output);
        SshString.writeValue(msg.getData(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        long channelNo = SshUint32.readValue(input);
        // Reading order has to match storeMessage exactly, since the fields carry no tags.
        long dataTypeCode = SshUint32.readValue(input);
        byte[] data = SshString.readValue(input);
        return new SshMsgChannelExtendedData(context, channelNo, dataTypeCode, data);
    }
}
