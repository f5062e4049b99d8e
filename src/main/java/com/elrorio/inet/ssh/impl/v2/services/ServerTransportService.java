/*
 * Runs the server side of the SSH version 2 transport on a connection. When
 * StartProtocolVersionRequest arrives from a client at version 2.x or 1.99, it sets up the message
 * channel, registers assemblers and handlers, dispatches a ResultEvent and starts key exchange.
 * During key exchange, computeAlgorithms stores each negotiated algorithm name as a context
 * attribute, and the create methods read those names back to build the cipher, MAC and compressor
 * for each direction. A service request starts one named service from the map filled by
 * bindService, and a repeated request or an unknown name disconnects.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;
import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.SessionOptions;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgServiceAcceptAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgServiceRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractTransportService;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgServiceRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServerTransportService extends AbstractTransportService
  implements StartProtocolVersionRequest.Handler, SshMsgServiceRequest.Handler {

  /**
   * Registered in addition to the inherited ASSEMBLERS so that service request and accept messages
   * can be assembled.
   */
  protected static final SshMsgAssembler[] ADDITIONAL_ASSEMBLERS = new SshMsgAssembler[]{
    new SshMsgServiceRequestAssembler(),
    new SshMsgServiceAcceptAssembler()
  };
  /**
   * Set to TRUE once a requested service has been accepted and bound; its presence refuses any
   * later service request.
   */
  protected static final String SERVICE_STARTED_KEY = decodeString(charsOf(""));

  /**
   * Raw map from service name to SocketBinder; it is filled by bindService and read when a service
   * request arrives.
   */
  private final Map services = new HashMap();

  public ServerTransportService(Class[] events) {
    super(events);
  }

  public void bindService(String name, SocketBinder binder) {
    Assert.notNull(name);
    Assert.notNull(binder);

    services.put(name, binder);
  }

  public void unbindService(String name) {
    services.remove(name);
  }

  public SocketBinder getService(String name) {
    return (SocketBinder) services.get(name);
  }

  public String[] getServices() {
    Collection collection = services.keySet();

    return (String[]) collection.toArray(new String[collection.size()]);
  }

  /**
   * For an unsupported client version it returns without setHandled, which leaves the request open
   * for another handler. Setup runs in this order: channel, assemblers, handlers, ResultEvent,
   * then key exchange.
   */
  public void handle(StartProtocolVersionRequest request) {
    ConnectionContext2 context = request.getSession();
    if (!supports(context)) {
      return;
    }

    initMessageChannel(context);
    bindMessageAssemblers(context);
    bindSessionEvents(context);

    new ResultEvent(this, context).dispatch();

    startKeyExchange(context);

    request.setHandled();
  }

  public void handle(SshMsgServiceRequest msg) {
    ConnectionContext2 context = msg.getContext();

    // Refuse the request if a service has already been started.
    if ((context.getAttribute(SERVICE_STARTED_KEY) != null) ||
        (context.getAttribute(encodedStrings[3]) != null)) {
      disconnect(context, 2, encodedStrings[2]);
      msg.setHandled();
      
      return;
    }

    // The lookup uses the exact name from the message, so a name that differs in case or spelling
    // finds nothing and falls through to disconnect code 7.
    SocketBinder service = (SocketBinder) services.get(msg.getServiceNameString());
    if (service != null) {
      // The accept message is sent before the service binds its handlers, and the started flag is
      // set only after bind returns, so a bind that throws leaves the flag unset.
      new SshMsgServiceAccept(context, msg.getServiceNameString()).send();

      service.bind(context);

      context.setAttribute(SERVICE_STARTED_KEY, Boolean.TRUE);
    } else {
      disconnect(context, 7, encodedStrings[4]);
    }

    msg.setHandled();
  }

  /**
   * For example, a client at 2.0 or 1.99 is accepted, while one at 1.5 is not. If the remote
   * version cannot be read, HandleException makes the result false.
   */
  protected boolean supports(ConnectionContext2 context) {
    try {
      ProtocolVersion version = SessionOptions.getRemoteVersion(context);

      return 2 == version.getMajor() ||
             (version.getMajor() == 1 && version.getMinor() == 99);
    } catch (HandleException e) {
      return false;
    }
  }

  protected void bindMessageAssemblers(ConnectionContext2 context) {
    bindMessageAssemblers(context, ASSEMBLERS);
    bindMessageAssemblers(context, ADDITIONAL_ASSEMBLERS);
  }

  @Override
  protected void bindSessionEvents(ConnectionContext2 context) {
    super.bindSessionEvents(context);

    context.bind(SshMsgServiceRequest.class, this);
  }

  /**
   * The server receives client-to-server traffic, so those lists feed the incoming attributes and
   * the server-to-client lists feed the outgoing ones. This must run before any create method
   * reads its attribute. Every category passes true as the last argument except the two language
   * lists, which pass false.
   */
  @Override
  protected void computeAlgorithms(ConnectionContext2 context) {
    SshMsgKexinit remoteKexinit = (SshMsgKexinit) context.getAttribute(encodedStrings[11]);
    SshMsgKexinit localKexinit = (SshMsgKexinit) context.getAttribute(encodedStrings[10]);

    context.setAttribute(encodedStrings[6],
            findCommonAlgorithm(localKexinit.getKexAlgorithmsList(), remoteKexinit.getKexAlgorithmsList(), true));
    context.setAttribute(encodedStrings[12],
            findCommonAlgorithm(localKexinit.getServerHostKeyAlgorithmsList(),
                                remoteKexinit.getServerHostKeyAlgorithmsList(), true));
    context.setAttribute(encodedStrings[5],
            findCommonAlgorithm(localKexinit.getClientServerEncryptionAlgorithmsList(),
                                remoteKexinit.getClientServerEncryptionAlgorithmsList(), true));
    context.setAttribute(encodedStrings[1],
            findCommonAlgorithm(localKexinit.getServerClientEncryptionAlgorithmsList(),
                                remoteKexinit.getServerClientEncryptionAlgorithmsList(), true));
    context.setAttribute(encodedStrings[0],
            findCommonAlgorithm(localKexinit.getClientServerMacAlgorithmsList(),
                                remoteKexinit.getClientServerMacAlgorithmsList(), true));
    context.setAttribute(encodedStrings[9],
            findCommonAlgorithm(localKexinit.getServerClientMacAlgorithmsList(),
                                remoteKexinit.getServerClientMacAlgorithmsList(), true));
    context.setAttribute(encodedStrings[8],
            findCommonAlgorithm(localKexinit.getClientServerCompressionAlgorithmsList(),
                                remoteKexinit.getClientServerCompressionAlgorithmsList(), true));
    context.setAttribute(encodedStrings[7],
            findCommonAlgorithm(localKexinit.getServerClientCompressionAlgorithmsList(),
                                remoteKexinit.getServerClientCompressionAlgorithmsList(), true));
    context.setAttribute(encodedStrings[13],
            findCommonAlgorithm(localKexinit.getClientServerLanguagesList(),
                                remoteKexinit.getClientServerLanguagesList(),
                                false));
    context.setAttribute(encodedStrings[14],
            findCommonAlgorithm(localKexinit.getServerClientLanguagesList(), 
                                remoteKexinit.getServerClientLanguagesList(),
                                false));
  }

  /**
   * The IV length equals the cipher's block length. Incoming traffic uses derivation letter C for
   * the key and A for the IV, while the outgoing side uses D and B.
   */
  @Override
  protected Cipher createIncomingCipher(ConnectionContext2 context) {
    String name = (String) context.getAttribute(encodedStrings[5]);

    CipherFactory factory = (CipherFactory) ciphers.get(name);
    return factory.createDecipher(createKey(context, factory.getKeyLength(), 'C'),
                                  createKey(context, factory.getBlockLength(), 'A'));
  }

  @Override
  protected Cipher createOutgoingCipher(ConnectionContext2 context) {
    String name = (String) context.getAttribute(encodedStrings[1]);

    CipherFactory factory = (CipherFactory) ciphers.get(name);
    return factory.createEncipher(createKey(context, factory.getKeyLength(), 'D'),
                                  createKey(context, factory.getBlockLength(), 'B'));
  }

  /**
   * The incoming MAC key is derived with letter E, matching the client-to-server MAC name.
   */
  @Override
  protected Mac createIncomingMac(ConnectionContext2 context) {
    String name = (String) context.getAttribute(encodedStrings[0]);

    MacFactory factory = (MacFactory) macs.get(name);
    return factory.create(createKey(context, factory.getKeyLength(), 'E'));
  }

  /**
   * The outgoing MAC key uses letter F and the server-to-client MAC name.
   */
  @Override
  protected Mac createOutgoingMac(ConnectionContext2 context) {
    String name = (String) context.getAttribute(encodedStrings[9]);

    MacFactory factory = (MacFactory) macs.get(name);
    return factory.create(createKey(context, factory.getKeyLength(), 'F'));
  }

  /**
   * Builds a decompressor from the negotiated client-to-server compression name; no key material
   * is involved.
   */
  @Override
  protected Compression createIncomingCompression(ConnectionContext2 context) {
    String name = (String) context.getAttribute(encodedStrings[8]);

    return ((CompressionFactory) compressions.get(name)).createDecompressor();
  }

  /**
   * Builds a compressor from the negotiated server-to-client compression name.
   */
  @Override
  protected Compression createOutgoingCompression(ConnectionContext2 context) {
    String name = (String) context.getAttribute(encodedStrings[7]);

    return ((CompressionFactory) compressions.get(name)).createCompressor();
  }

  /**
   * Built once when the class loads; entries 5, 1, 0, 9, 8 and 7 hold the attribute names the
   * create methods read back.
   */
  private static final String[] encodedStrings = {
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf("")),
    decodeString(charsOf(""))};
  private static char[] charsOf(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= '+';
    }

    return chars;
  }
  /**
   * Each char is XORed with one of five constants chosen by index mod 5, and the resulting string
   * is interned.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, max = chars.length; i < max; i++) {
      char ch = chars[i];
      switch (i % 5) {
        case 0:  ch ^= '5'; break;
        case 1:  ch ^= 3;   break;
        case 2:  ch ^= '`'; break;
        case 3:  ch ^= 'X'; break;
        default: ch ^= '+'; break;
      }

      chars[i] = ch;
    }

    return new String(chars).intern();
  }

}
