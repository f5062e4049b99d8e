/*
 * Splits SSH_MSG_USERAUTH_REQUEST into a header of three strings, handled here, and a method tail,
 * handed to the first sub-assembler whose type name equals the method name. The constructor's
 * sub-assembler array drives the class list, encoding by exact class and decoding by name. When
 * decoding, the user and service names are passed to the sub-assembler, which reads only what
 * follows the method name; the method name itself is not passed. Methods with no matching
 * sub-assembler round-trip as raw bytes.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestUnknown;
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
 * Encodes and decodes SSH_MSG_USERAUTH_REQUEST (RFC 4252, section 5): user name, service name and
 * method name, then the method specific part, handed to its sub-assembler. A method without a
 * sub-assembler is kept as SshMsgUserauthRequestUnknown.
 */
public class SshMsgUserauthRequestAssembler implements SshMsgAssembler {

    /**
     * Order matters: the first matching entry wins in both storeMessage and restoreMessage.
     */
    private final SshMsgUserauthRequestSubAssembler[] subAssemblers;

    public SshMsgUserauthRequestAssembler(SshMsgUserauthRequestSubAssembler[] subAssemblers) {
        this.subAssemblers = subAssemblers;
    }

    public int getMessageType() {
        return 50;
    }

    public Class[] getMessageClasses() {
        List classes = new ArrayList();
        // SshMsgUserauthRequestUnknown is listed even when the sub-assembler array is empty, since
        // unmatched methods decode to it.
        classes.add(SshMsgUserauthRequestUnknown.class);
        for (SshMsgUserauthRequestSubAssembler each : subAssemblers) {
            classes.addAll(Arrays.asList(each.getMessageClasses()));
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgUserauthRequest msg = (SshMsgUserauthRequest) sshMsg;
        SshString.writeValue(msg.getUsername(), output);
        SshString.writeValue(msg.getService(), output);
        SshString.writeValue(msg.getMethod(), output);
        // Checked first, so an unknown request's tail goes back out exactly as it was read, with
        // no length prefix.
        if (msg instanceof SshMsgUserauthRequestUnknown) {
            output.write(((SshMsgUserauthRequestUnknown) msg).getData());
            return;
        }
        for (SshMsgUserauthRequestSubAssembler each : subAssemblers) {
            // Uses Class equality, so a subclass of a listed message class does not match and ends
            // in the exception below.
            if (Arrays.asList(each.getMessageClasses()).contains(msg.getClass())) {
                each.storeMessage(msg, output);
                return;
            }
        }
        // No sub-assembler lists this class; the exception message is the class name.
        throw new IOException(msg.getClass().getName());
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] username = SshString.readValue(input);
        byte[] service = SshString.readValue(input);
        byte[] method = SshString.readValue(input);
        // Example: method bytes "password" select a sub-assembler only if its getType returns
        // exactly "password"; the comparison is exact and case-sensitive.
        String methodName = new String(method, StandardCharsets.US_ASCII);
        for (SshMsgUserauthRequestSubAssembler each : subAssemblers) {
            if (each.getType().equals(methodName)) {
                return each.restoreMessage(context, username, service, input);
            }
        }
        // The method name bytes are kept so storeMessage can write the same name ahead of the raw
        // tail.
        return new SshMsgUserauthRequestUnknown(context, username, service, method, IOTools.readFile(input));
    }
}
