/*
 * Starts SFTP on a connection. bind registers this service for the connection's ListEvent. handle
 * then answers with a ResultEvent, reads the client's init packet through a MessageChannel,
 * announces it with an InitEvent and negotiates a protocol version by posting requests. Each
 * service instance owns one MessageChannel and one logger, and they serve every connection the
 * instance is bound to. Any failure during this handshake is logged at FINE and resets the
 * connection.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.InitEvent;
import com.elrorio.inet.ListEvent;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerProtocolService extends CommonEventContext
    implements SocketBinder, TransferEventHandler {

  /**
   * One shared, stateless assembler for init packets, placed on every session before its first
   * read.
   */
  protected static final SshFxpInitAssembler INIT_ASSEMBLER = new SshFxpInitAssembler();

  // Highest version defined by the SFTP protocol drafts.
  private static final int MAX_PROTOCOL_VERSION = 6;

  protected final MessageChannel channel;
  protected final Logger logger;

  public ServerProtocolService() {
    super();
    this.channel = new MessageChannel();
    this.logger = Logger.getLogger(decodedStrings[2]);
  }

  /**
   * Returns true whenever the event registration finishes; an exception from registration leaves
   * before the return.
   */
  public boolean bind(ConnectionContext2 contextIn) {
    boolean result = false;

    bindSessionEvents(contextIn);
    result = true;

    return result;
  }

  /**
   * A failure anywhere after the ResultEvent resets the session and leaves the event unhandled.
   * That includes a first packet that is not an init packet and fails the cast.
   */
  public void handle(ListEvent eventIn) {
    ConnectionContext2 session = eventIn.getJob();

    new ResultEvent(this, session).dispatch();

    // The assembler is stored under its own message type, 1, as a session attribute before the
    // read, because readMessage is given only the session.
    session.setAttribute(INIT_ASSEMBLER.getMessageType(), INIT_ASSEMBLER);
    try {
      SshFxpInit init = (SshFxpInit) channel.readMessage(session);
      new InitEvent(session, init).dispatch();

      startProtocolVersion(session, init);
      // Reached only after a version handler has accepted, so the event counts as handled only
      // after a successful negotiation.
      eventIn.setHandled();
    } catch (Exception e) {
      logFailure(e);

      session.reset();
    }
  }

  protected void bindSessionEvents(ConnectionContext2 contextIn) {
    contextIn.bind(ListEvent.class, this);
  }

  // Tries the client's version (at most the highest defined one) first, then each lower one
  // until a handler accepts it.
  protected void startProtocolVersion(ConnectionContext2 contextIn, SshFxpInit initIn)
      throws Exception {
    // A client asking for 9 starts at 6; one asking for 3 tries 3, then 2, then 1. A version of 0
    // or below skips the loop and throws at once.
    int version = Math.min(initIn.getVersion(), MAX_PROTOCOL_VERSION);

    while (version > 0) {
      try {
        // A request that no handler accepts throws RequestNotHandledException from its
        // onNotHandled, and the loop moves on to the next lower version. Any other exception
        // leaves this method.
        post(new StartProtocolVersionRequest(contextIn, version));

        return;
      } catch (Request.RequestNotHandledException e) {
        version--;
      }
    }

    // Reached only after every version down to 1 was refused. The message carries the client's
    // original version, not the capped one.
    throw new Exception(decodedStrings[1] + initIn.getVersion());
  }

  private void logFailure(Exception eIn) {
    // Skips the call entirely unless FINE logging is enabled for this logger.
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }

    logger.log(Level.FINE, decodedStrings[0], eIn);
  }

  private static final String[] decodedStrings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
  };

  // XOR-decoding of the obfuscated string constants.
  private static char[] decodeChars(final String string) {
        char[] charArray = string.toCharArray();
        if(charArray.length < 2){
              charArray[0] = (char)(charArray[0] ^ 86);
        }

        return charArray;
  }

  private static String decodeString(final char[] data) {
	for (int i = 0, length = data.length; i < length; i++) {
		data[i] = (char)(data[i] ^ (char)((i % 5) == 0 ? 127 : ((i % 5) == 1 ? 59 : ((i % 5) == 2 ? 106 : ((i % 5) == 3 ? 56 : 86)))));
      }

      return new String(data).intern();
  }
}
