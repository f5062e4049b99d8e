/*
 * Splits SSH_MSG_GLOBAL_REQUEST into a header handled here and a tail handled by the first
 * sub-assembler whose type name matches. The sub-assembler array from the constructor drives all
 * three lookups: the class list, encoding by exact message class and decoding by request name.
 * Decoding reads the name and want-reply flag first, so a sub-assembler sees only the request
 * specific bytes. Requests with no matching sub-assembler round-trip as raw bytes.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes and decodes SSH_MSG_GLOBAL_REQUEST (RFC 4254, section 4): request name and want-reply
 * flag, then the request specific part, handed to its sub-assembler. A request without a
 * sub-assembler is kept as SshMsgGlobalRequestUnknown.
 */
public class SshMsgGlobalRequestAssembler implements SshMsgAssembler {

    /**
     * Order matters: the first entry whose class list or type name matches wins.
     */
    private final SshMsgGlobalRequestSubAssembler[] subAssemblers;

    public SshMsgGlobalRequestAssembler(SshMsgGlobalRequestSubAssembler[] subAssemblers) {
        this.subAssemblers = subAssemblers;
    }

    public int getMessageType() {
        return 80;
    }

    public Class[] getMessageClasses() {
        // Lists SshMsgGlobalRequestUnknown plus every class that any sub-assembler declares,
        // keeping duplicates as they are.
        List classes = new ArrayList();
        classes.add(SshMsgGlobalRequestUnknown.class);
        for (SshMsgGlobalRequestSubAssembler each : subAssemblers) {
            classes.addAll(Arrays.asList(each.getMessageClasses()));
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgGlobalRequest msg = (SshMsgGlobalRequest) sshMsg;
        SshString.writeValue(msg.getRequestName(), output);
        SshBoolean.writeValue(msg.isWantReply(), output);
        // Checked before the sub-assemblers, so an unknown request's saved tail is written back as
        // is, with no length prefix, because it was read as the rest of the body.
        if (msg instanceof SshMsgGlobalRequestUnknown) {
            output.write(((SshMsgGlobalRequestUnknown) msg).getData());
            return;
        }
        for (SshMsgGlobalRequestSubAssembler each : subAssemblers) {
            // contains compares Class objects by equality, so only the exact runtime class
            // matches, and a subclass of a listed class falls through to the exception.
            if (Arrays.asList(each.getMessageClasses()).contains(msg.getClass())) {
                each.storeMessage(msg, output);
                return;
            }
        }
        // Reached when no sub-assembler lists the message's class; the exception text is the class
        // name.
        throw new IOException(msg.getClass().getName());
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] requestName = SshString.readValue(input);
        boolean wantReply = SshBoolean.readBooleanFrom(input);
        // Example: the bytes of "tcpip-forward" become that String and select a sub-assembler only
        // if its getType returns exactly that text, with case counted.
        String name = new String(requestName, StandardCharsets.US_ASCII);
        for (SshMsgGlobalRequestSubAssembler each : subAssemblers) {
            if (each.getType().equals(name)) {
                return each.restoreMessage(context, wantReply, input);
            }
        }
        // With no match, the rest of input as returned by IOTools.readFile is kept, so
        // storeMessage can write it back unchanged.
        return new SshMsgGlobalRequestUnknown(context, requestName, wantReply, IOTools.readFile(input));
    }
}
