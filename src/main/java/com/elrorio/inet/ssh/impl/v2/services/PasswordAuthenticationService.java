/*
 * Server user authentication that accepts only passwords. Each request passes the connection
 * allowance check and triggers the banner. A password request is checked by the FileAuthenticator
 * and completes immediately for the requested service on success. Any other method gets a failure
 * reply listing authMethods with no partial success. Unlike the combined service, no pending
 * attributes are kept, so one password success is enough.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.event.Request;

public class PasswordAuthenticationService extends ServerAuthenticationService {

  public PasswordAuthenticationService(FileAuthenticator authenticator, String serviceName) {
    super(authenticator, serviceName);
  }

  public void handle(SshMsgUserauthRequest msgUserauthRequest) {
    ConnectionContext2 connectionContext = msgUserauthRequest.getJob();

    try {
      checkConnectionStillAllowed(connectionContext);

      sendBannerMessage(connectionContext);

      if (msgUserauthRequest instanceof SshMsgUserauthRequestPassword) {
        handlePassword((SshMsgUserauthRequestPassword) msgUserauthRequest);
      } else {
        sendFailureMessage(connectionContext, authMethods, false);
      }
    } catch (Request.RequestException e) {
      // A RequestException from the allowance check, banner or failure reply disconnects with
      // reason code 11.
      disconnect(connectionContext, 11, disconnectMessage);
    } finally {
      msgUserauthRequest.setHandled();
    }
  }

  private void handlePassword(SshMsgUserauthRequestPassword passwordRequest) {
    ConnectionContext2 connectionContext = passwordRequest.getJob();

    FileSession fileSession = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(connectionContext);

    String username = passwordRequest.getUsernameString();
    String password = passwordRequest.getPasswordString();
    try {
      // A request that carries a new password is always treated as failed.
      if (null != passwordRequest.getNewPasswordString()) {
        authenticationFailed(fileSession, connectionContext, authMethods);
        return;
      }

      // authenticate throws on rejection; any exception, including one from completion, ends in
      // authenticationFailed.
      authenticationService.authenticate(fileSession, username, password);
      authenticationCompleted(connectionContext, username, passwordRequest.getServiceString());
    } catch (Exception e) {
      authenticationFailed(fileSession, connectionContext, authMethods);
    } finally {
      // Runs on every path, including the early return for a password change.
      passwordRequest.setHandled();
    }
  }

  /**
   * Only a single-char array has its first char XORed with 0x7b; longer arrays are returned as
   * they are.
   */
  private static char[] decodeChars(String raw) {
    char[] data = raw.toCharArray();

    if (data.length < 2) {
      data[0] = (char) (data[0] ^ 0x7b);
    }

    return data;
  }

  /**
   * Overwrites the array in place, XORing with five masks chosen by i % 5, and interns the result.
   */
  private static String decodeString(char[] data) {
    char[] result = data;
    int keyIndex = 0;
    for (int i = 0, length = data.length; i < length; i++) {
      keyIndex = i % 5;
      char encrypted = data[i];
      switch (keyIndex) {
      case 0:
        result[i] = (char) (encrypted ^ 0x17);
        break;
      case 1:
        result[i] = (char) (encrypted ^ 0x60);
        break;
      case 2:
        result[i] = (char) (encrypted ^ 0x30);
        break;
      case 3:
        result[i] = (char) (encrypted ^ 0x51);
        break;
      default:
        result[i] = (char) (encrypted ^ 0x7b);
      }
    }

    return new String(result).intern();
  }

  /**
   * This field initializer runs before the static block below; both only call static helpers.
   */
  private static final String disconnectMessage = decodeString(decodeChars(""));

  static {
    // The one method name offered in failure replies.
    authMethods = new String[] {
      decodeString(decodeChars(""))
    };
  }

  private static final String[] authMethods;
}
