/*
 * Runs the server side of SSH user authentication on a connection. bind registers the userauth
 * message assemblers and routes none, password, public key and unknown request messages to this
 * handler, whose handle method subclasses supply. A subclass may call sendBannerMessage, which
 * sends at most once per connection because it is guarded by a context attribute. It then ends
 * each attempt with either authenticationFailed, which resets the file session and reports
 * failure, or authenticationCompleted, which starts the named service. That service comes from the
 * name-to-binder map filled by bindService, and the map is shared by every connection this
 * instance serves.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthBannerAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestNoneAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestPasswordAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestPublickeyAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestResponseAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthSuccessAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractService;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestNone;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Request;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ServerAuthenticationService extends AbstractService
  implements SocketBinder, SshMsgUserauthRequest.Handler {

  /**
   * Context attribute key; only whether its value is non-null is checked, and that marks the
   * banner as already sent on that connection.
   */
  protected static final String BANNER_SENT_KEY = decodeString(decodeChars(""));
  /**
   * Static and shared by every connection; the request assembler is given sub-assemblers for the
   * none, password and public key methods.
   */
  protected static final SshMsgAssembler[] ASSEMBLERS = new SshMsgAssembler[]{
    new SshMsgUserauthBannerAssembler(),
    new SshMsgUserauthFailureAssembler(),
    new SshMsgUserauthRequestAssembler(new SshMsgUserauthRequestSubAssembler[]{
      new SshMsgUserauthRequestNoneAssembler(),
      new SshMsgUserauthRequestPasswordAssembler(),
      new SshMsgUserauthRequestPublickeyAssembler(),
    }),
    new SshMsgUserauthRequestResponseAssembler(),
    new SshMsgUserauthSuccessAssembler()};

  /**
   * Never null, because the constructor asserts it.
   */
  protected final FileAuthenticator authenticationService;
  /**
   * May be null or not valid for StringTools; in that case sendBannerMessage sends nothing.
   */
  protected final String banner;
  /**
   * Raw map from service name to SocketBinder, so getService and startService cast on lookup.
   */
  protected final Map services;

  protected ServerAuthenticationService(FileAuthenticator authenticationService, String banner) {
    Assert.notNull(authenticationService);

    this.authenticationService = authenticationService;
    this.banner = banner;
    this.services = new HashMap();
  }

  /**
   * Both arguments must be non-null, and put replaces any binder already registered under the same
   * name.
   */
  public void bindService(String name, SocketBinder binder) {
    Assert.notNull(name);
    Assert.notNull(binder);

    services.put(name, binder);
  }

  /**
   * Removing a name that was never bound leaves the map unchanged.
   */
  public void unbindService(String name) {
    services.remove(name);
  }

  public SocketBinder getService(String name) {
    return (SocketBinder) services.get(name);
  }

  /**
   * Returns a new array of the bound names in HashMap iteration order, which is not the order they
   * were bound in.
   */
  public String[] getServices() {
    Collection collection = services.keySet();

    return (String[]) collection.toArray(new String[collection.size()]);
  }

  /**
   * Assemblers are registered before the handlers, and the result is true on every call.
   */
  public boolean bind(ConnectionContext2 context) {
    bindMessageAssemblers(context, ASSEMBLERS);
    bindSessionEvents(context);

    return true;
  }

  /**
   * Each request subclass is bound on its own, so only these four message types reach this
   * handler.
   */
  protected void bindSessionEvents(ConnectionContext2 context) {
    context.bind(SshMsgUserauthRequestNone.class, this);
    context.bind(SshMsgUserauthRequestPassword.class, this);
    context.bind(SshMsgUserauthRequestPublickey.class, this);
    context.bind(SshMsgUserauthRequestUnknown.class, this);
  }

  /**
   * The success message is sent only after the named binder has been bound to the context. If no
   * binder is registered under serviceName, the connection is closed with reason code 7 instead,
   * and no success message is sent.
   */
  protected void authenticationCompleted(ConnectionContext2 context, String user, String serviceName) {
    context.unbind(SshMsgUserauthRequest.class, this);
    if (startService(context, serviceName)) {
      sendSuccessMessage(context);
    } else {
      disconnect(context, 7, encodedStrings[1]);
    }
  }

  /**
   * The session is reset before the failure message goes out, and partial success is always
   * reported as false.
   */
  protected void authenticationFailed(FileSession session, ConnectionContext2 context, String[] methods) {
    session.resetSession();
    sendFailureMessage(context, methods, false);
  }

  /**
   * Returns false without side effects when the name is unknown; otherwise it binds the service to
   * the context and returns true.
   */
  protected boolean startService(ConnectionContext2 context, String name) {
    SocketBinder binder = (SocketBinder) services.get(name);
    if (binder != null) {
      binder.bind(context);

      return true;
    }

    return false;
  }

  protected void sendBannerMessage(ConnectionContext2 context) {
    if (!StringTools.isValidString(banner)) {
      return;
    }

    // The attribute is set only after send returns, so a send that throws leaves the banner
    // unmarked.
    if (context.getAttribute(BANNER_SENT_KEY) == null) {
      new SshMsgUserauthBanner(context, banner, encodedStrings[0]).
        send();
      context.setAttribute(BANNER_SENT_KEY, Boolean.TRUE);
    }
  }

  protected void sendFailureMessage(ConnectionContext2 context, String[] methods, boolean partialSuccess) {
    new SshMsgUserauthFailure(context, methods, partialSuccess).send();
  }

  protected void sendSuccessMessage(ConnectionContext2 context) {
    new SshMsgUserauthSuccess(context).send();
  }

  /**
   * Posts a NamedRequest2 carrying the peer's address and port, and any Request.RequestException
   * from a handler propagates to the caller.
   */
  protected void checkConnectionStillAllowed(ConnectionContext2 context) throws Request.RequestException {
    Connection connection = context.getConnection();
    
    context.post(new NamedRequest2(connection.getRemoteAddress(), connection.getRemotePort(), false));
  }

  /**
   * Built once when the class loads; entry 0 goes with the banner message and entry 1 is the
   * disconnect text used when no service is bound.
   */
  private static final String[] encodedStrings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= '^';
    }

    return chars;
  }
  /**
   * XORs each char with one of five constants chosen by index mod 5, so the key pattern repeats
   * every five chars. It then interns the result so that equal keys share one instance.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, max = chars.length; i < max; i++) {
      char ch = chars[i];
      switch (i % 5) {
        case 0:  ch ^= '\021'; break;
        case 1:  ch ^= 'Z';    break;
        case 2:  ch ^= 'p';    break;
        case 3:  ch ^= 'Y';    break;
        default: ch ^= '^';    break;
      }

      chars[i] = ch;
    }

    return new String(chars).intern();
  }

}
