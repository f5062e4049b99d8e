/*
 * Carries one SSH channel over a shared session. The constructor binds this object to receive
 * channel data, extended data, window adjust, EOF and CLOSE messages, plus session-closed events.
 * Incoming payloads are queued into ChannelInputStreams that share one IncomingWindow. Writes to
 * ChannelOutputStreams are cut to fit the OutgoingWindow and packet size, then come back through
 * put() to be sent as channel messages. Closing is a handshake: close() sends EOF and CLOSE and
 * then waits for the flag that destroy() sets. Either the peer's CLOSE or a timeout leads to
 * destroy(), which unbinds every handler.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SessionClosedEvent;
import com.elrorio.inet.StatusEventHandler2;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Channel
  implements Connection, Destroyable, SshMsgChannelData.Handler, SshMsgChannelExtendedData.Handler,
  SshMsgChannelWindowAdjust.Handler, SshMsgChannelEof.Handler, SshMsgChannelClose.Handler,
  StatusEventHandler2, ChannelOutputStream.DataReceiver
{

  public static final String TYPE_OPTION = decodeXor(toXorChars(""));
  /**
   * Option keys under which closeStreams and sendCloseMessages store FLAG, so each of them does
   * its work only once per channel; they share the options map with caller-set options.
   */
  protected static final String STREAMS_CLOSED_KEY = decodeXor(toXorChars(""));
  protected static final String MESSAGES_SENT_KEY = decodeXor(toXorChars(""));
  protected static final Object FLAG = new Object();
  /**
   * Same value as the literal that close() passes to waitUntilTrue.
   */
  protected static final long CLOSE_TIMEOUT = 30000L;
  protected final ConnectionContext2 session;
  protected final long localNo;
  protected final long remoteNo;
  /**
   * Shared by the main input stream and every extended input stream, so data arriving on any of
   * them debits this one window.
   */
  protected final IncomingWindow incomingWindow;
  /**
   * Shared by the main output stream and every extended output stream; writers block on this
   * object until window adjustments arrive.
   */
  protected final OutgoingWindow outgoingWindow;
  protected final long incomingPacketSize;
  protected final long outgoingPacketSize;
  protected final ChannelInputStream in;
  protected final ChannelOutputStream out;
  /**
   * Keyed by Long data type code; entries are created on demand and closed together by
   * closeStreams.
   */
  protected final Map extendedInStreams;
  protected final Map extendedOutStreams;
  /**
   * When true, destroy also closes the underlying session connection.
   */
  protected final boolean sessionOwner;
  protected final Map options;
  /**
   * Becomes true only in destroy; close() blocks on it.
   */
  protected final BooleanLock closed;
  private static final String[] strings;

  /**
   * Each handler bound here ignores messages whose channel number is not localNo. The incoming
   * window is given remoteNo because the window adjust messages it sends must address the peer's
   * number for this channel.
   */
  public Channel(ConnectionContext2 session, long localNo, long remoteNo,
                 long incomingWindowSize, long outgoingWindowSize, long incomingPacketSize,
                 long outgoingPacketSize, boolean sessionOwner)
  {
    Assert.notNull(session);
    this.session = session;
    this.localNo = localNo;
    this.remoteNo = remoteNo;
    this.incomingWindow = new IncomingWindow(session, remoteNo, incomingWindowSize);
    this.outgoingWindow = new OutgoingWindow(outgoingWindowSize);
    Assert.greater(incomingPacketSize, 0L, strings[1]);
    this.incomingPacketSize = incomingPacketSize;
    Assert.greater(outgoingPacketSize, 0L, strings[1]);
    this.outgoingPacketSize = outgoingPacketSize;
    this.in = new ChannelInputStream(this.incomingWindow);
    // The main output stream has a null stream number, which put() turns into plain channel data
    // rather than extended data.
    this.out = new ChannelOutputStream(null, this.outgoingWindow, this.outgoingPacketSize, this);
    this.extendedInStreams = new HashMap();
    this.extendedOutStreams = new HashMap();
    this.sessionOwner = sessionOwner;
    this.options = new HashMap();
    this.closed = new BooleanLock(false);
    session.bind(SshMsgChannelData.class, this);
    session.bind(SshMsgChannelExtendedData.class, this);
    session.bind(SshMsgChannelWindowAdjust.class, this);
    session.bind(SshMsgChannelEof.class, this);
    session.bind(SshMsgChannelClose.class, this);
    session.bind(SessionClosedEvent.class, this);
  }

  public long getLocalNo()
  {
    return this.localNo;
  }

  public long getRemoteNo() {
    return this.remoteNo;
  }

  public long getIncomingWindowSize() {
    return this.incomingWindow.getValue();
  }

  public long getOutgoingWindowSize() {
    return this.outgoingWindow.getValue();
  }

  public long getIncomingPacketSize() {
    return this.incomingPacketSize;
  }

  public long getOutgoingPacketSize() {
    return this.outgoingPacketSize;
  }

  public boolean isSessionOwner() {
    return this.sessionOwner;
  }

  public Object getOption(Object name) {
    return this.options.get(name);
  }

  public void setOption(Object name, Object option) {
    Assert.notNull(name);
    this.options.put(name, option);
  }

  public void removeOption(Object name) {
    this.options.remove(name);
  }

  public String getRemoteAddress() {
    return this.session.getConnection().getRemoteAddress();
  }

  public int getRemotePort() {
    return this.session.getConnection().getRemotePort();
  }

  public String getLocalAddress() {
    return this.session.getConnection().getLocalAddress();
  }

  public int getLocalPort() {
    return this.session.getConnection().getLocalPort();
  }

  public long getTimeout()
    throws IOException
  {
    return this.session.getConnection().getTimeout();
  }

  public void setTimeout(long timeout)
    throws IOException
  {
    this.session.getConnection().setTimeout(timeout);
  }

  public InputStream getInputStream() {
    return this.in;
  }

  public OutputStream getOutputStream() {
    return this.out;
  }

  /**
   * Creates the stream for a data type code on its first use, under the map's lock, so concurrent
   * callers get the same instance.
   */
  private ChannelInputStream openExtendedInStream(long dataTypeCode) {
    Long key = new Long(dataTypeCode);
    synchronized (this.extendedInStreams) {
      ChannelInputStream extendedInStream =
        (ChannelInputStream)this.extendedInStreams.get(key);
      if (extendedInStream == null) {
        extendedInStream = new ChannelInputStream(this.incomingWindow);
        this.extendedInStreams.put(key, extendedInStream);
      }
      return extendedInStream;
    }
  }

  /**
   * Registering the key here is what makes put() accept data for that code; asking again for the
   * same code returns the existing stream.
   */
  public OutputStream getExtendedOutputStream(long code) {
    Long key = new Long(code);
    synchronized (this.extendedOutStreams) {
      ChannelOutputStream extendedOutStream =
        (ChannelOutputStream)this.extendedOutStreams.get(key);
      if (extendedOutStream == null) {
        extendedOutStream = new ChannelOutputStream(key, this.outgoingWindow, this.outgoingPacketSize, this);
        this.extendedOutStreams.put(key, extendedOutStream);
      }
      return extendedOutStream;
    }
  }

  /**
   * Data for another channel is left unmarked so another bound channel can claim it. A buffer
   * overflow thrown by putData closes this channel, and past the two checks the message is marked
   * handled on every path.
   */
  public void handle(SshMsgChannelData msg) {
    if (this.localNo != msg.getChannelNo()) {
      return;
    }
    if (isClosed()) {
      return;
    }
    try {
      this.in.putData(msg.getData());
    }
    catch (Exception e) {
      close();
    }
    finally {
      msg.setHandled();
    }
  }

  public void handle(SshMsgChannelExtendedData msg)
  {
    if (this.localNo != msg.getChannelNo()) {
      return;
    }
    if (isClosed()) {
      return;
    }
    // Only this handler locks the incoming window, so concurrent extended data deliveries update
    // the shared window one at a time.
    synchronized (this.incomingWindow) {
      byte[] array = msg.getData();
      // An empty payload returns here before setHandled, leaving the message unmarked.
      if (array.length == 0) {
        return;
      }
      ChannelInputStream inputStream = openExtendedInStream(msg.getDataTypeCode());
      try
      {
        inputStream.putData(array);
      }
      catch (Exception e) {
        close();
      }
    }
    msg.setHandled();
  }

  public void handle(SshMsgChannelWindowAdjust msg)
  {
    if (this.localNo != msg.getChannelNo()) {
      return;
    }
    if (isClosed()) {
      return;
    }
    synchronized (this.outgoingWindow) {
      // Writers blocked in ChannelOutputStream.awaitWindow wait on this same object, so the added
      // credit wakes them.
      this.outgoingWindow.increase((int)msg.getBytes());
      this.outgoingWindow.notifyAll();
    }
    msg.setHandled();
  }

  public void handle(SshMsgChannelEof msg)
  {
    if (this.localNo != msg.getChannelNo()) {
      return;
    }
    if (isClosed()) {
      return;
    }
    // Only the main input stream is closed: its reader still drains buffered chunks before getting
    // -1, and extended input streams stay open.
    this.in.close();
    msg.setHandled();
  }

  public void handle(SshMsgChannelClose msg)
  {
    if (this.localNo != msg.getChannelNo()) {
      return;
    }
    // Replies with this side's EOF and CLOSE unless close() already sent them. destroy then sets
    // closed, which also releases a close() waiting for this reply.
    sendCloseMessages();
    destroy();
    msg.setHandled();
  }

  public void handle(SessionClosedEvent sessionClosedEvent) {
    if (this.session != sessionClosedEvent.getSession()) {
      return;
    }
    // Unlike a peer CLOSE, no messages are sent here; the channel is only torn down.
    destroy();
  }

  /**
   * Callback from ChannelOutputStream.flush with one piece that already fits the window; a null
   * code means the main stream. Data for a closed channel is dropped silently, and an extended
   * code must first have been opened through getExtendedOutputStream.
   */
  public void put(Long code, byte[] data) {
    if (isClosed()) return;
    if (code == null) {
      new SshMsgChannelData(this.session, this.remoteNo, data).send();
    }
    else {
      if (!this.extendedOutStreams.containsKey(code)) {
        throw new IllegalArgumentException(strings[0]);
      }
      new SshMsgChannelExtendedData(this.session, this.remoteNo, code, data).send();
    }
  }

  /**
   * Closes local streams and sends EOF and CLOSE, then waits up to 30000 for the closed flag that
   * the peer's CLOSE sets through handle and destroy; if it never comes, destroy runs here
   * instead.
   */
  public void close()
  {
    closeStreams();
    sendCloseMessages();
    if (!this.closed.waitUntilTrue(30000L))
      destroy();
  }

  public boolean isClosed()
  {
    return this.closed.isTrue();
  }

  /**
   * Unbinds every handler bound in the constructor so the session stops delivering to this
   * channel, and closes the connection only for a session owner. closed is set last, so a waiting
   * close() returns only after teardown.
   */
  public void destroy() {
    closeStreams();
    this.session.unbind(SshMsgChannelData.class, this);
    this.session.unbind(SshMsgChannelExtendedData.class, this);
    this.session.unbind(SshMsgChannelWindowAdjust.class, this);
    this.session.unbind(SshMsgChannelEof.class, this);
    this.session.unbind(SshMsgChannelClose.class, this);
    this.session.unbind(SessionClosedEvent.class, this);
    if (this.sessionOwner) {
      this.session.getConnection().close();
    }
    this.closed.setValue(true);
  }

  public void sendExitStatus(int exitStatus) {
    new SshMsgChannelRequestExitStatus(this.session, this.remoteNo, false, exitStatus).send();
  }

  /**
   * The STREAMS_CLOSED_KEY marker turns repeat calls into no-ops, since close() and destroy() both
   * call this.
   */
  protected void closeStreams()
  {
    if (getOption(STREAMS_CLOSED_KEY) != null) {
      return;
    }
    this.in.close();
    this.out.close();
    closeExtendedInStreams();
    closeExtendedOutStreams();
    setOption(STREAMS_CLOSED_KEY, FLAG);
  }

  /**
   * The marker makes a later handle(SshMsgChannelClose) skip resending after close() has already
   * sent; EOF is always sent before CLOSE.
   */
  protected void sendCloseMessages()
  {
    if (getOption(MESSAGES_SENT_KEY) != null) {
      return;
    }
    new SshMsgChannelEof(this.session, this.remoteNo).send();
    new SshMsgChannelClose(this.session, this.remoteNo).send();
    setOption(MESSAGES_SENT_KEY, FLAG);
  }

  protected void closeExtendedInStreams()
  {
    Iterator streams = this.extendedInStreams.values().iterator();
    while (streams.hasNext())
      IOTools.close((InputStream)streams.next());
  }

  protected void closeExtendedOutStreams()
  {
    Iterator streams = this.extendedOutStreams.values().iterator();
    while (streams.hasNext())
      IOTools.close((OutputStream)streams.next());
  }

  static
  {
    String[] s = new String[2];
    s[0] = decodeXor(toXorChars(""));
    s[1] = decodeXor(toXorChars(""));
    strings = s;
  }

  private static char[] toXorChars(String plainText)
  {
    char[] chars = plainText.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 'C');
    }
    return chars;
  }

  /**
   * Rewrites the array in place, XOR-ing each char with a key chosen by its index modulo 5, and
   * returns the interned result.
   */
  private static String decodeXor(char[] encoded)
  {
    for (int i = 0; i < encoded.length; i++) {
      int key = 0;
      switch (i % 5) {
      case 0:
        key = 88;
        break;
      case 1:
        key = 123;
        break;
      case 2:
        key = 81;
        break;
      case 3:
        key = 67;
        break;
      default:
        key = 67;
      }encoded[i] = (char)(encoded[i] ^ key);
    }
    return new String(encoded).intern();
  }
}
