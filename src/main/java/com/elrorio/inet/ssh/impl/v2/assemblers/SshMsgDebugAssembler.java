/*
 * Converts SSH_MSG_DEBUG bodies between SshMsgDebug objects and bytes. storeMessage writes the
 * always-display flag as an SSH boolean, then the message and language tag as length-prefixed SSH
 * strings. restoreMessage reads the three fields back in that order and passes the given context
 * to the new message.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_DEBUG: display flag, message and language tag (RFC 4253, section 11.3). */
public class SshMsgDebugAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgDebug.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgDebug msg = (SshMsgDebug) sshMsg;
        // The display flag comes first; the peer should show the message when it is true.
        SshBoolean.writeValue(msg.isAlwaysDisplay(), output);
        SshString.writeValue(msg.getMessage(), output);
        SshString.writeValue(msg.getTag(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        boolean alwaysDisplay = SshBoolean.readBooleanFrom(input);
        byte[] message = SshString.readValue(input);
        // The language tag follows the message text; both stay raw bytes and are not decoded here.
        byte[] tag = SshString.readValue(input);
        return new SshMsgDebug(context, alwaysDisplay, message, tag);
    }
}
