/*
 * Maps the publickey method tail to and from SshMsgUserauthRequestPublickey. A null signature
 * means a query asking whether the key would be accepted, and a non-null one means a signed login
 * attempt.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The public key authentication method (RFC 4252, section 7): signature flag, key algorithm, key blob and, when signed, the signature. */
public class SshMsgUserauthRequestPublickeyAssembler implements SshMsgUserauthRequestSubAssembler {

    public String getType() {
        return SshMsgUserauthRequestPublickey.METHOD_STRING;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthRequestPublickey.class };
    }

    public void storeMessage(SshMsg msg, OutputStream stream) throws IOException {
        SshMsgUserauthRequestPublickey request = (SshMsgUserauthRequestPublickey) msg;
        // The boolean is derived from whether getSignature is non-null. The same test decides
        // whether the signature string is appended after the key blob.
        SshBoolean.writeValue(request.getSignature() != null, stream);
        SshString.writeValue(request.getKeyAlgorithm(), stream);
        SshString.writeValue(request.getPublicKey(), stream);
        if (request.getSignature() != null) {
            SshString.writeValue(request.getSignature(), stream);
        }
    }

    public SshMsg restoreMessage(ConnectionContext2 context, byte[] username, byte[] service, InputStream stream) throws IOException {
        boolean signed = SshBoolean.readBooleanFrom(stream);
        byte[] keyAlgorithm = SshString.readValue(stream);
        byte[] publicKey = SshString.readValue(stream);
        // Example: flag FALSE reads only the algorithm and key blob and leaves signature null,
        // while flag TRUE reads a third string as the signature.
        byte[] signature = signed ? SshString.readValue(stream) : null;
        return new SshMsgUserauthRequestPublickey(context, username, service, keyAlgorithm, publicKey, signature);
    }
}
