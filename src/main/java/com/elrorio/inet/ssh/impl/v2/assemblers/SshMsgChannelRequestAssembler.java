/*
 * Splits SSH_MSG_CHANNEL_REQUEST handling into common fields, handled here, and a request-specific
 * part delegated to sub-assemblers. On write, the recipient channel, type string and want-reply
 * flag go out first, then either the raw data of an unknown request or the output of the
 * sub-assembler that lists the message's class. On read, the type name chooses the first
 * sub-assembler with an equal getType. Requests with no matching sub-assembler keep their
 * remaining bytes opaque.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.types.SshBoolean;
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
 * Encodes and decodes SSH_MSG_CHANNEL_REQUEST (RFC 4254, section 5.4): recipient channel, request
 * type and want-reply flag, then the part of the request type, handed to its sub-assembler. A type
 * without a sub-assembler is kept as SshMsgChannelRequestUnknown.
 */
public class SshMsgChannelRequestAssembler implements SshMsgAssembler {

    /**
     * Array order decides which sub-assembler wins when several share a type name or message
     * class.
     */
    private final SshMsgChannelRequestSubAssembler[] subAssemblers;

    public SshMsgChannelRequestAssembler(SshMsgChannelRequestSubAssembler[] subAssemblers) {
        this.subAssemblers = subAssemblers;
    }

    public int getMessageType() {
        return 98;
    }

    public Class[] getMessageClasses() {
        // SshMsgChannelRequestUnknown comes first, then each sub-assembler's classes in array
        // order; duplicates are kept.
        List classes = new ArrayList();
        classes.add(SshMsgChannelRequestUnknown.class);
        for (SshMsgChannelRequestSubAssembler each : subAssemblers) {
            classes.addAll(Arrays.asList(each.getMessageClasses()));
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgChannelRequest msg = (SshMsgChannelRequest) sshMsg;
        // Unlike channel open, the channel number precedes the type string here; restoreMessage
        // reads in this same order.
        SshUint32.writeValue(msg.getRecipientChannel(), output);
        SshString.writeValue(msg.getType(), output);
        SshBoolean.writeValue(msg.isWantReply(), output);
        // An unknown request carries its type-specific part as raw bytes, written unchanged after
        // the common fields.
        if (msg instanceof SshMsgChannelRequestUnknown) {
            output.write(((SshMsgChannelRequestUnknown) msg).getData());
            return;
        }
        for (SshMsgChannelRequestSubAssembler each : subAssemblers) {
            // The match uses the exact runtime class, so a subclass of a listed class ends in the
            // IOException below.
            if (Arrays.asList(each.getMessageClasses()).contains(msg.getClass())) {
                each.storeMessage(msg, output);
                return;
            }
        }
        throw new IOException(msg.getClass().getName());
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        long recipientChannel = SshUint32.readValue(input);
        byte[] type = SshString.readValue(input);
        boolean wantReply = SshBoolean.readBooleanFrom(input);
        // The name is decoded as US-ASCII only for comparison; the raw type bytes are kept for the
        // unknown case.
        String typeName = new String(type, StandardCharsets.US_ASCII);
        for (SshMsgChannelRequestSubAssembler each : subAssemblers) {
            if (each.getType().equals(typeName)) {
                // The sub-assembler receives the already read common values and reads only its own
                // part from input.
                return each.restoreMessage(context, recipientChannel, wantReply, input);
            }
        }
        // What IOTools.readFile returns from the rest of input becomes opaque data that
        // storeMessage writes back unchanged.
        return new SshMsgChannelRequestUnknown(context, recipientChannel, type, wantReply, IOTools.readFile(input));
    }
}
