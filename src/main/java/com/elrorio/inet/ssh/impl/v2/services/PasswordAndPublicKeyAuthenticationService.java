/*
 * Server user authentication that completes only after the same user and service pass both a
 * password check and a public-key check, in either order. Every request first passes the
 * connection allowance check and triggers the banner. Password requests go to the
 * FileAuthenticator. Public-key requests restore the key through RestorePublicKeyRequest,
 * authenticate it, then verify the client signature with VerifySignatureRequest. The first method
 * to succeed stores a [username, service] list in its pending attribute and replies with a
 * partial-success failure. When the other method succeeds with an equal list, the pending
 * attribute is cleared and authentication completes.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ssh.impl.v2.common.TransportOptions;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.vfs.AuthenticationException;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.Arrays;

public class PasswordAndPublicKeyAuthenticationService extends ServerAuthenticationService {

  public PasswordAndPublicKeyAuthenticationService(FileAuthenticator authenticator, String serviceName) {
    super(authenticator, serviceName);
  }

  /**
   * A RequestException from the allowance check, banner or failure reply disconnects with reason
   * code 11; the finally block marks the message handled on every path.
   */
  public void handle(SshMsgUserauthRequest msgUserauthRequest) {
    ConnectionContext2 connectionContext = msgUserauthRequest.getJob();

    try {
      checkConnectionStillAllowed(connectionContext);

      sendBannerMessage(connectionContext);

      if (msgUserauthRequest instanceof SshMsgUserauthRequestPassword) {
        handlePassword((SshMsgUserauthRequestPassword) msgUserauthRequest);
      } else if (msgUserauthRequest instanceof SshMsgUserauthRequestPublickey) {
        handlePublicKey((SshMsgUserauthRequestPublickey) msgUserauthRequest);
      } else {
        // false means no partial success; the reply lists both methods in authMethods.
        sendFailureMessage(connectionContext, authMethods, false);
      }
    } catch (Request.RequestException e) {
      disconnect(connectionContext, 11, lookupStrings[2]);
    } finally {
      msgUserauthRequest.setHandled();
    }
  }

  private void handlePassword(SshMsgUserauthRequestPassword passwordRequest) {
    ConnectionContext2 connectionContext = passwordRequest.getJob();

    // Clearing this method's own marker first means a failed or repeated password attempt discards
    // an earlier password success, while a public-key success stays recorded.
    connectionContext.removeAttribute(pendingPasswordAttribute);
    FileSession fileSession = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connectionContext);

    String username = passwordRequest.getUsernameString();
    String password = passwordRequest.getPasswordString();
    try {
      // A password-change request is always answered as a failure.
      if (null != passwordRequest.getNewPasswordString()) {
        authenticationFailed(fileSession, connectionContext, authMethods);
        return;
      }

      // authenticate signals rejection by throwing; the catch below turns that into
      // authenticationFailed.
      authenticationService.authenticate(fileSession, username, password);

      // List equality is element-wise, so [u, s] matches the other method's marker only if both
      // the username and the service string are equal.
      Object pending = Arrays.asList(username, passwordRequest.getServiceString());
      if (!pending.equals(connectionContext.getAttribute(pendingPublicKeyAttribute))) {
        connectionContext.setAttribute(pendingPasswordAttribute, pending);
        // true marks partial success, telling the client to try the remaining method.
        sendFailureMessage(connectionContext, authMethods, true);
      } else {
        connectionContext.removeAttribute(pendingPublicKeyAttribute);
        authenticationCompleted(connectionContext, username, passwordRequest.getServiceString());
      }
    } catch (Exception e) {
      authenticationFailed(fileSession, connectionContext, authMethods);
    } finally {
      passwordRequest.setHandled();
    }
  }

  private void handlePublicKey(SshMsgUserauthRequestPublickey publicKeyRequest) {
    ConnectionContext2 connectionContext = publicKeyRequest.getJob();

    // Same reset as for passwords: a new public-key attempt drops any earlier public-key success
    // before it is checked.
    connectionContext.removeAttribute(pendingPublicKeyAttribute);
    FileSession fileSession = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connectionContext);
    
    String username = publicKeyRequest.getUsernameString();
    String service = publicKeyRequest.getServiceString();
    try {
      RestorePublicKeyRequest restorePublicKeyRequest = new RestorePublicKeyRequest(connectionContext,
          publicKeyRequest.getKeyAlgorithmString(), publicKeyRequest.getPublicKey());
      // The key comes from whichever bound handler accepts the algorithm, such as
      // DSAFormatService.
      PublicKey publicKey = restorePublicKeyRequest.fire().getPublicKey();

      authenticationService.authenticate(fileSession, username, publicKey);

      // A request without a signature only asks whether the key is acceptable; it gets PK_OK and
      // records no pending state.
      if (publicKeyRequest.getSignature() == null) {
        sendPkOk(connectionContext, publicKeyRequest);
      } else {
        // The server rebuilds the signed bytes itself, so the client's signature must cover
        // exactly these fields with this session id.
        byte[] signedData = buildSignedData(connectionContext, username, service,
            publicKeyRequest.getKeyAlgorithm(), publicKeyRequest.getPublicKey());

        new VerifySignatureRequest(connectionContext, signedData, publicKeyRequest.getSignature(), publicKey).fire();

        Object pending = Arrays.asList(username, service);
        if (!pending.equals(connectionContext.getAttribute(pendingPasswordAttribute))) {
          connectionContext.setAttribute(pendingPublicKeyAttribute, pending);
          sendFailureMessage(connectionContext, authMethods, true);
        } else {
          connectionContext.removeAttribute(pendingPasswordAttribute);
          authenticationCompleted(connectionContext, username, publicKeyRequest.getServiceString());
        }
      }
    } catch (AuthenticationException e) {
      authenticationFailed(fileSession, connectionContext, authMethods);
    } catch (Throwable e) {
      disconnect(connectionContext, 11, lookupStrings[2]);
    } finally {
      publicKeyRequest.setHandled();
    }
  }

  /**
   * Writes, in order, the session id, byte 50 (the SSH user-auth request message number),
   * username, service, a method-name string, boolean true and the algorithm and key blobs as
   * received.
   */
  private byte[] buildSignedData(ConnectionContext2 connectionContext, String username, String service,
                                 byte[] keyAlgo, byte[] key) throws Exception {
    // lookupStrings[0] serves as the encoding argument for every string written here.
    String defaultEncoding = lookupStrings[0];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    SshString.writeValue(TransportOptions.getSessionId(connectionContext), baos);
    SshByte.writeValue(50, baos);
    SshString.writeValue(username, defaultEncoding, baos);
    SshString.writeValue(service, defaultEncoding, baos);
    SshString.writeValue(lookupStrings[1], defaultEncoding, baos);
    SshBoolean.writeValue(true, baos);
    SshString.writeValue(keyAlgo, baos);
    SshString.writeValue(key, baos);

    return baos.toByteArray();
  }

  /**
   * PK_OK echoes back the algorithm name and the key blob as the client sent them.
   */
  private void sendPkOk(ConnectionContext2 connectionContext, SshMsgUserauthRequestPublickey publicKeyRequest) {
    SshMsgUserauthPkOk pkOk = new SshMsgUserauthPkOk(connectionContext,
        publicKeyRequest.getKeyAlgorithmString(), publicKeyRequest.getPublicKey());
    pkOk.asResponse().send();
  }

  /**
   * Only a single-char array has its first char XORed with 0x44; longer arrays pass through
   * unchanged.
   */
  private static char[] decodeChars(String raw) {
    char[] data = raw.toCharArray();

    if (data.length < 2) {
      data[0] = (char) (data[0] ^ 0x44);
    }

    return data;
  }

  /**
   * XORs the array in place with five masks that cycle by i % 5, then interns the result.
   */
  private static String decodeString(char[] data) {
    char[] result = data;
    int keyIndex = 0;
    for (int i = 0, length = data.length; i < length; i++) {
      keyIndex = i % 5;
      char encrypted = data[i];
      switch (keyIndex) {
      case 0:
        result[i] = (char) (encrypted ^ 0x56);
        break;
      case 1:
        result[i] = (char) (encrypted ^ 0x31);
        break;
      case 2:
        result[i] = (char) (encrypted ^ 0x07);
        break;
      case 3:
        result[i] = (char) (encrypted ^ 0x2f);
        break;
      default:
        result[i] = (char) (encrypted ^ 0x44);
      }
    }

    return new String(result).intern();
  }

  /**
   * Method names sent in failure replies; the second entry is the same string as lookupStrings[1].
   */
  private static final String[] authMethods;
  private static final String pendingPasswordAttribute;
  private static final String pendingPublicKeyAttribute;

  static {
    // The static final fields declared after this block get their only assignments here.
    String[] tmp = new String[3];

    int index = 0;
    pendingPublicKeyAttribute = decodeString(decodeChars(""));
    pendingPasswordAttribute = decodeString(decodeChars(""));
    tmp[index++] = decodeString(decodeChars(""));
    tmp[index++] = decodeString(decodeChars(""));
    tmp[index] = decodeString(decodeChars(""));
    lookupStrings = tmp;

    authMethods = new String[] {
      decodeString(decodeChars("")), tmp[1]
    };
  }

  private final static String[] lookupStrings;
}
