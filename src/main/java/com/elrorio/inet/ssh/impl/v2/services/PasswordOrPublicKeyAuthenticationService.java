/*
 * Handles SSH user-authentication requests on the server side, accepting either a password or a
 * public key and answering any other request type with a failure that lists both methods. handle
 * checks that the connection is still allowed and sends the banner, then dispatches by request
 * type, and always marks the request handled. For a public key, the key blob is turned into a
 * PublicKey through a RestorePublicKeyRequest fired on the connection, and the FileAuthenticator
 * is asked whether that key belongs to the user. A bare query is then answered with PK_OK; a
 * signed attempt has its signed data rebuilt and checked through a VerifySignatureRequest before
 * authentication completes.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.v2.common.TransportOptions;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.vfs.AuthenticationException;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class PasswordOrPublicKeyAuthenticationService extends ServerAuthenticationService {

    /**
     * Built once at class load by decodeString. Entry 0 is the disconnect message, entry 1 is the
     * text argument to each SshString.writeValue of a string in buildSignatureData, and entry 2 is
     * both an advertised method and the method name written into the signed data.
     */
    private static final String[] strings = new String[] {
            // 0
            decodeString(decodeChars("")),

            // 1
            decodeString(decodeChars("")),

            // 2
            decodeString(decodeChars("")),
    };

    /**
     * Method names sent with each failure reply. The second is strings[2], so the failure list and
     * the signed data share one value.
     */
    private static final String[] authMethods = new String[] {
            decodeString(decodeChars("")),
            strings[2],
    };

    public PasswordOrPublicKeyAuthenticationService(FileAuthenticator authenticationService, String authenticatedUsername) {
        super(authenticationService, authenticatedUsername);
    }

    @Override
    public void handle(SshMsgUserauthRequest userauthRequest) {
        ConnectionContext2 context = userauthRequest.getJob();
        try {
            // This runs before any credential is read. A RequestException from here, from the
            // banner or from the failure reply skips the rest and ends in the disconnect below.
            checkConnectionStillAllowed(context);
            sendBannerMessage(context);

            if (userauthRequest instanceof SshMsgUserauthRequestPassword) {
                handlePasswordAuthentication((SshMsgUserauthRequestPassword) userauthRequest);
            } else if (userauthRequest instanceof SshMsgUserauthRequestPublickey) {
                handlePublicKeyAuthentication((SshMsgUserauthRequestPublickey) userauthRequest);
            } else {
                sendFailureMessage(context, authMethods, false);
            }
        } catch (Request.RequestException e) {
            // The reason code is 11 and the message is strings[0]. Both helpers catch their own
            // exceptions, so this path comes from the connection check, the banner or the failure
            // reply.
            disconnect(context, 11, strings[0]);
        } finally {
            // Set in finally, so the request counts as handled even after a disconnect. The
            // helpers also set it on the same object.
            userauthRequest.setHandled();
        }
    }

    /**
     * The FileAuthenticator signals rejection by throwing. Any exception here, not only
     * AuthenticationException, becomes an ordinary failure reply rather than a disconnect.
     */
    private void handlePasswordAuthentication(SshMsgUserauthRequestPassword packet) {
        ConnectionContext2 context = packet.getJob();
        // The FileSession held in the connection's operation context is passed both to the
        // authenticator and to authenticationFailed.
        FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
        String username = packet.getUsernameString();
        String password = packet.getPasswordString();
        try {
            // A request that carries a new password is refused outright, without the old password
            // ever being checked.
            if (packet.getNewPasswordString() != null) {
                authenticationFailed(session, context, authMethods);
                return;
            }
            authenticationService.authenticate(session, username, password);
            // Reached only when authenticate returns normally. The service name from the request
            // is passed on with the accepted user.
            authenticationCompleted(context, username, packet.getServiceString());
        } catch (Exception x) {
            authenticationFailed(session, context, authMethods);
        } finally {
            packet.setHandled();
        }
    }

    /**
     * Covers both the key query, which has no signature, and the signed attempt. authenticate runs
     * before the signature is examined, so a query about a key the user does not own gets a
     * failure, not PK_OK.
     */
    private void handlePublicKeyAuthentication(SshMsgUserauthRequestPublickey packet) {
        ConnectionContext2 context = packet.getJob();
        FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
        String username = packet.getUsernameString();
        String service = packet.getServiceString();
        try {
            // retrieve public key
            RestorePublicKeyRequest restore = new RestorePublicKeyRequest(context, packet.getKeyAlgorithmString(), packet.getPublicKey());
            // A handler completes this request by calling setPublicKey, and fire ends with
            // assertHandled, which checks that one did.
            restore.fire();
            PublicKey publicKey = restore.getPublicKey();

            // perform authentication
            authenticationService.authenticate(session, username, publicKey);

            // Without a signature, the client is only asking whether this key would be accepted.
            if (packet.getSignature() == null) {
                // client is enquiring about whether the following key is authorized
                sendPublicKeyOk(context, packet);
            } else {
                // client is attempting to authenticate with the following public key
                byte[] data = buildSignatureData(context, username, service, packet.getKeyAlgorithm(), packet.getPublicKey());
                // RSAFormatService marks this request handled only when the signature verifies.
                // authenticationCompleted runs only if fire returns normally.
                new VerifySignatureRequest(context, data, packet.getSignature(), publicKey).fire();
                authenticationCompleted(context, username, packet.getServiceString());
            }

        } catch (AuthenticationException x) {
            // A key the authenticator rejects gets a normal failure reply, and the connection
            // stays open.
            authenticationFailed(session, context, authMethods);
        } catch (Throwable t) {
            // Any other error while restoring the key, building the data or verifying drops the
            // connection with reason code 11.
            disconnect(context, 11, strings[0]);
        } finally {
            packet.setHandled();
        }
    }

    /**
     * Rebuilds the bytes the client signed, in this order: session id, message number, user name,
     * service, method name, the TRUE flag, key algorithm and key blob. Any change in order or
     * encoding makes every signature fail to verify.
     */
    private byte[] buildSignatureData(ConnectionContext2 context, String username, String service, byte[] keyAlgorithm, byte[] publicKey) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The session id comes from this connection's transport state, which ties the signature to
        // this session.
        SshString.writeValue(TransportOptions.getSessionId(context), out);
        // SSH_MSG_USERAUTH_REQUEST
        SshByte.writeValue(50, out);
        SshString.writeValue(username, strings[1], out);
        SshString.writeValue(service, strings[1], out);
        SshString.writeValue(strings[2], strings[1], out);
        // TRUE marks that a signature follows, matching the request being verified.
        SshBoolean.writeValue(true, out);
        SshString.writeValue(keyAlgorithm, out);
        SshString.writeValue(publicKey, out);
        return out.toByteArray();
    }

    private void sendPublicKeyOk(ConnectionContext2 context, SshMsgUserauthRequestPublickey packet) {
        // Echoes the algorithm and key blob exactly as they were received, as the positive answer
        // to a key query.
        new SshMsgUserauthPkOk(context, packet.getKeyAlgorithmString(), packet.getPublicKey()).asResponse().send();
    }

    /**
     * XORs each char in place with the five-value cycle from mask, then interns the result. For
     * example, index 7 uses mask(7 % 5 = 2), which is 126.
     */
    private static String decodeString(char[] src) {
        int n = src.length;
        char[] dst = src;
        for (int i = 0; i < n; i++) {
            dst[i] = (char) (dst[i] ^ mask(i));
        }
        return new String(dst).intern();
    }

    private static char mask(int i) {
        switch (i % 5) {
            case 0:  return 36;
            case 1:  return 14;
            case 2:  return 126;
            case 3:  return 73;
            default: return 81;
        }
    }

    /**
     * A one-char input has that char XORed with 0x51 before decodeString applies the position
     * mask. Longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length < 2) {
            dst[0] = (char) (dst[0] ^ 0x51);
        }
        return dst;
    }
}
