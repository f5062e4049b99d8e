/*
 * Authenticates one user over the transport, first by public key when the User has a key pair and
 * then by password when it has one. It throws AuthenticationException when no tried method is
 * accepted. For each attempt, execute() builds the method-specific tail of an
 * SSH_MSG_USERAUTH_REQUEST and hands it to authenticate(), which sends the request and reads
 * replies until one decides the attempt. onStart must run before execute so the transport can
 * parse failure and banner replies into their classes.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;

/**
 * Authenticates with what the User holds: its key pair by the public key method when it has one,
 * else its password by the password method (RFC 4252, sections 7 and 8).
 */
public class UserDataBasedRequest extends AuthenticationRequest {

    /**
     * Success is recognised by its type number, because onStart registers no class for it.
     */
    private static final int SSH_MSG_USERAUTH_REQUEST = 50;
    private static final int SSH_MSG_USERAUTH_SUCCESS = 52;
    /**
     * User names, service name, method name, algorithm name and password are all encoded as UTF-8
     * SSH strings.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * The new request starts empty: user, service name and transport session are not carried over
     * and must be set again before it runs.
     */
    public Object clone() {
        return new UserDataBasedRequest();
    }

    protected void onStart() {
        super.onStart();
        // Registering these types makes receiveMessage return SshMsgUserauthFailure and
        // SshMsgUserauthBanner objects, which authenticate() tells apart by instanceof.
        transportSession.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        transportSession.registerMessage(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner.class);
    }

    protected void execute() throws Exception {
        KeyPair keyPair = user.getKeyPair();
        if (keyPair != null) {
            // Any private key that is not an RSAPrivateKey is treated as DSS, for both the key
            // blob format and the algorithm name.
            KeyFormat format = keyPair.getPrivate() instanceof RSAPrivateKey ? new RSAKeyFormat() : new DSSKeyFormat();
            String algorithm = keyPair.getPrivate() instanceof RSAPrivateKey ? "ssh-rsa" : "ssh-dss";
            byte[] publicKey = format.format(keyPair.getPublic());
            // The signed blob is the session identifier, the request message number, user name,
            // service, method name, TRUE, algorithm and public key blob, in this order as RFC 4252
            // section 7 lays out. The server rebuilds the same bytes to check the signature, so
            // any change of order or field breaks authentication.
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            SshString.writeValue(transportSession.getSessionId(), signed);
            SshByte.writeValue(SSH_MSG_USERAUTH_REQUEST, signed);
            SshString.writeValue(user.getName(), CHARSET, signed);
            SshString.writeValue(serviceName, CHARSET, signed);
            SshString.writeValue(SshMsgUserauthRequestPublickey.METHOD_STRING, CHARSET, signed);
            SshBoolean.writeValue(true, signed);
            SshString.writeValue(algorithm, CHARSET, signed);
            SshString.writeValue(publicKey, signed);
            // The request body holds only the fields after the method name: TRUE for "signature
            // included", the algorithm, the key blob and the signature over the blob built above.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            SshBoolean.writeValue(true, data);
            SshString.writeValue(algorithm, CHARSET, data);
            SshString.writeValue(publicKey, data);
            SshString.writeValue(format.sign(signed.toByteArray(), keyPair.getPrivate()), data);
            if (authenticate(SshMsgUserauthRequestPublickey.METHOD_STRING, data.toByteArray())) {
                return;
            }
        }
        // This branch is also reached when the public key was refused, so a user holding both a
        // key pair and a password falls back to the password.
        if (user.getPassword() != null) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // FALSE marks a plain password request rather than a password change request.
            SshBoolean.writeValue(false, data);
            SshString.writeValue(user.getPassword(), CHARSET, data);
            if (authenticate(SshMsgUserauthRequestPassword.METHOD_STRING, data.toByteArray())) {
                return;
            }
        }
        // The exception message is the user name.
        throw new AuthenticationException(user.getName());
    }

    /** Sends one request and answers whether the server accepted it; banners are skipped. */
    private boolean authenticate(String method, byte[] data) throws IOException {
        transportSession.sendMessage(new SshMsgUserauthRequest(user.getName(), serviceName, method, data));
        // A banner repeats the loop. Success returns true, while a failure or any other message
        // ends this attempt with false.
        while (true) {
            Message reply = transportSession.receiveMessage();
            if (reply.getType() == SSH_MSG_USERAUTH_SUCCESS) {
                return true;
            }
            if (reply instanceof SshMsgUserauthFailure) {
                return false;
            }
            if (!(reply instanceof SshMsgUserauthBanner)) {
                return false;
            }
        }
    }
}
