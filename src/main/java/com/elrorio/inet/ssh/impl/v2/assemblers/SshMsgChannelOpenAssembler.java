/*
 * Splits SSH_MSG_CHANNEL_OPEN handling into common fields, handled here, and a type-specific part
 * delegated to sub-assemblers. On write, the type string and three uint32 values go out first,
 * then either the raw data of an unknown message or the output of the sub-assembler that lists the
 * message's class. On read, the type name chooses the first sub-assembler with an equal getType,
 * which receives the common values and reads its part from the stream. The array given to the
 * constructor is shared by both directions.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes and decodes SSH_MSG_CHANNEL_OPEN (RFC 4254, section 5.1): channel type, sender channel,
 * window and packet size, then the part of the channel type, handed to its sub-assembler. A type
 * without a sub-assembler is kept as SshMsgChannelOpenUnknown.
 */
public class SshMsgChannelOpenAssembler implements SshMsgAssembler {

    /**
     * Array order decides which sub-assembler wins when several share a type name or message
     * class.
     */
    private final SshMsgChannelOpenSubAssembler[] subAssemblers;

    public SshMsgChannelOpenAssembler(SshMsgChannelOpenSubAssembler[] subAssemblers) {
        this.subAssemblers = subAssemblers;
    }

    public int getMessageType() {
        return 90;
    }

    public Class[] getMessageClasses() {
        // SshMsgChannelOpenUnknown comes first, then each sub-assembler's classes in array order,
        // so the list names every class this assembler can store; duplicates are kept.
        List classes = new ArrayList();
        classes.add(SshMsgChannelOpenUnknown.class);
        for (SshMsgChannelOpenSubAssembler each : subAssemblers) {
            classes.addAll(Arrays.asList(each.getMessageClasses()));
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgChannelOpen msg = (SshMsgChannelOpen) sshMsg;
        SshString.writeValue(msg.getType(), output);
        SshUint32.writeValue(msg.getSenderChannel(), output);
        SshUint32.writeValue(msg.getInitialWindowSize(), output);
        SshUint32.writeValue(msg.getMaxPacketSize(), output);
        // An unknown type carries its type-specific part as raw bytes, written unchanged after the
        // common fields.
        if (msg instanceof SshMsgChannelOpenUnknown) {
            output.write(((SshMsgChannelOpenUnknown) msg).getData());
            return;
        }
        for (SshMsgChannelOpenSubAssembler each : subAssemblers) {
            // The match uses the exact runtime class, so a subclass of a listed class is not found
            // and ends in the IOException below.
            if (Arrays.asList(each.getMessageClasses()).contains(msg.getClass())) {
                each.storeMessage(msg, output);
                return;
            }
        }
        throw new IOException(msg.getClass().getName());
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] type = SshString.readValue(input);
        long senderChannel = SshUint32.readValue(input);
        long initialWindowSize = SshUint32.readValue(input);
        long maxPacketSize = SshUint32.readValue(input);
        // The name is decoded as US-ASCII only for comparison; the raw type bytes are kept for the
        // unknown case.
        String typeName = new String(type, StandardCharsets.US_ASCII);
        for (SshMsgChannelOpenSubAssembler each : subAssemblers) {
            if (each.getType().equals(typeName)) {
                return each.restoreMessage(context, senderChannel, initialWindowSize, maxPacketSize, input);
            }
        }
        // With no matching sub-assembler, what IOTools.readFile returns from the rest of input is
        // kept as opaque data, which storeMessage later writes back unchanged.
        return new SshMsgChannelOpenUnknown(context, type, senderChannel, initialWindowSize, maxPacketSize, IOTools.readFile(input));
    }
}
