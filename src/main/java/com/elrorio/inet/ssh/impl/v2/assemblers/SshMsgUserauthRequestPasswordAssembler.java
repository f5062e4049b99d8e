/*
 * Maps the password method tail to and from SshMsgUserauthRequestPassword. A null new password
 * stands for the plain login form, and a non-null one for the change form.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The password authentication method (RFC 4252, section 8): change flag, password and, when changing, the new password. */
public class SshMsgUserauthRequestPasswordAssembler implements SshMsgUserauthRequestSubAssembler {

    public String getType() {
        return SshMsgUserauthRequestPassword.METHOD_STRING;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthRequestPassword.class };
    }

    public void storeMessage(SshMsg msg, OutputStream stream) throws IOException {
        SshMsgUserauthRequestPassword request = (SshMsgUserauthRequestPassword) msg;
        // The flag is derived rather than stored: it is true only when getNewPassword is non-null.
        // The same test below decides whether the third string is written.
        SshBoolean.writeValue(request.getNewPassword() != null, stream);
        SshString.writeValue(request.getPassword(), stream);
        if (request.getNewPassword() != null) {
            SshString.writeValue(request.getNewPassword(), stream);
        }
    }

    public SshMsg restoreMessage(ConnectionContext2 context, byte[] username, byte[] service, InputStream stream) throws IOException {
        boolean change = SshBoolean.readBooleanFrom(stream);
        byte[] password = SshString.readValue(stream);
        // Example: flag FALSE reads one string and leaves newPassword null, while flag TRUE reads
        // the old password and then the new one.
        byte[] newPassword = change ? SshString.readValue(stream) : null;
        return new SshMsgUserauthRequestPassword(context, username, service, password, newPassword);
    }
}
