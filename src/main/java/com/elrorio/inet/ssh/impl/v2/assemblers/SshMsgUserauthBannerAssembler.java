/*
 * Maps SshMsgUserauthBanner to and from a body of two SSH strings, the banner text and then its
 * language tag, both kept as raw bytes.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_USERAUTH_BANNER: message and language tag (RFC 4252, section 5.4). */
public class SshMsgUserauthBannerAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // Message number 53 in RFC 4252, which the server may send during authentication.
        return 53;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthBanner.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgUserauthBanner msg = (SshMsgUserauthBanner) sshMsg;
        // Text comes before tag, and restoreMessage reads them in that order; the text is neither
        // decoded nor filtered here.
        SshString.writeValue(msg.getMessage(), output);
        SshString.writeValue(msg.getTag(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] message = SshString.readValue(input);
        byte[] tag = SshString.readValue(input);
        return new SshMsgUserauthBanner(context, message, tag);
    }
}
