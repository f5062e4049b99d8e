/*
 * Handles channel and global-request traffic for each connection it is bound to. bind registers
 * the message assemblers, creates a per-connection channel map and channel-number sequence, binds
 * any attached services, and subscribes this object to six event types. Unknown global requests,
 * channel-open types and channel requests are answered with failure or unimplemented replies.
 * Other code reaches the channel map only through events: GetChannelIdRequest hands out the next
 * number, AddChannelRequest stores a channel under its local number, and GetChannelRequest looks
 * one up. One instance can serve many connections; the services set is shared, while the map and
 * the sequence live on each connection context.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelCloseAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelDataAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelEofAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelExtendedDataAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenConfirmationAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenSessionAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubsystemAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelSuccessAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelWindowAdjustAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgGlobalRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgGlobalRequestSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgRequestFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgRequestSuccessAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractService;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ConnectionService extends AbstractService implements
  SocketBinder,
  SshMsgGlobalRequestUnknown.Handler,
  SshMsgChannelOpenUnknown.Handler,
  SshMsgChannelRequestUnknown.Handler,
  GetChannelIdRequest.Handler,
  GetChannelRequest.Handler,
  AddChannelRequest.Handler {

  /**
   * Extra binders added with bindService and bound to every connection this service is bound to
   * afterwards. The set stores raw SocketBinder elements, deduplicated by equals.
   */
  protected final Set services;

  /**
   * Keys under which bind stores the channel map and the number sequence on the connection
   * context. The handlers below read the values back with the same keys.
   */
  protected static final String CHANNELS_MAP_KEY;
  protected static final String CHANNELS_ID_SEQUENCE_KEY;
  protected static final SshMsgAssembler[] ASSEMBLERS;

  /**
   * Two fixed texts sent in the channel-open failure reply.
   */
  private static final String[] failureTexts;

  //~----------------------------------------------------------------------------------------------

  static {
    CHANNELS_MAP_KEY = decodeString(decodeChars(""));
    CHANNELS_ID_SEQUENCE_KEY = decodeString(decodeChars(""));
    failureTexts = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")) };
    // Open requests get one sub-assembler, for sessions. Channel requests get four: subsystem,
    // exec, shell and exit-status. Global requests get an empty array.
    ASSEMBLERS = new SshMsgAssembler[] {
      new SshMsgChannelCloseAssembler(),
      new SshMsgChannelDataAssembler(),
      new SshMsgChannelEofAssembler(),
      new SshMsgChannelExtendedDataAssembler(),
      new SshMsgChannelFailureAssembler(),
      new SshMsgChannelOpenAssembler(new SshMsgChannelOpenSubAssembler[] {
          new SshMsgChannelOpenSessionAssembler(),
        }
        ),
      new SshMsgChannelOpenConfirmationAssembler(),
      new SshMsgChannelOpenFailureAssembler(),
      new SshMsgChannelRequestAssembler(new SshMsgChannelRequestSubAssembler[] {
          new SshMsgChannelRequestSubsystemAssembler(),
          new SshMsgChannelRequestExec.Codec(),
          new SshMsgChannelRequestShell.Codec(),
          new SshMsgChannelRequestExitStatus.Codec(),
        }
        ),
      new SshMsgChannelSuccessAssembler(),
      new SshMsgChannelWindowAdjustAssembler(),
      new SshMsgGlobalRequestAssembler(new SshMsgGlobalRequestSubAssembler[] {}),
      new SshMsgRequestFailureAssembler(),
      new SshMsgRequestSuccessAssembler()
    };
  }

  //~----------------------------------------------------------------------------------------------
  // Constructors
  //~----------------------------------------------------------------------------------------------

  public ConnectionService() {
    this.services = new HashSet();
  }

  //~----------------------------------------------------------------------------------------------
  // Public methods
  //~----------------------------------------------------------------------------------------------

  public void bindService(SocketBinder service) {
    // Null is rejected, and adding a service equal to one already held leaves the set unchanged.
    Assert.notNull(service);
    services.add(service);
  }

  /**
   * Affects only later bind calls; connections already bound keep whatever the removed service
   * registered on them.
   */
  public void unbindService(SocketBinder service) {
    services.remove(service);
  }

  public SocketBinder[] getServices() {
    // Returns a new array on each call, so changing the array does not touch the set.
    return (SocketBinder[])services.toArray(new SocketBinder[services.size()]);
  }

  //~----------------------------------------------------------------------------------------------
  // Implementation of the superinterface's abstract public methods
  //~----------------------------------------------------------------------------------------------

  public boolean bind(ConnectionContext2 connectionContext) {
    bindMessageAssemblers(connectionContext, ASSEMBLERS);
    // Each connection gets a fresh map, so channel numbers from different connections never
    // collide. The map must exist before any channel event fires, because the handlers cast the
    // attribute straight to Map.
    connectionContext.setAttribute(CHANNELS_MAP_KEY, new HashMap());
    // Channel numbers handed out by handle(GetChannelIdRequest) are drawn from this sequence,
    // bounded by 0 and Integer.MAX_VALUE.
    connectionContext.setAttribute(CHANNELS_ID_SEQUENCE_KEY, new Sequence(0, Integer.MAX_VALUE));
    // Attached services are bound after both channel attributes are set, so they can already read
    // them during their own bind.
    bindServices(connectionContext);
    bindSessionEvents(connectionContext);
    return true;
  }

  //~----------------------------------------------------------------------------------------------
  // SshMsgGlobalRequestUnknown handling
  //~----------------------------------------------------------------------------------------------

  public void handle(SshMsgGlobalRequestUnknown globalRequest) {
    ConnectionContext2 connectionContext = globalRequest.getJob();
    // Only a request that asked for a reply gets an SshMsgRequestFailure. In both cases the event
    // is marked handled.
    if (globalRequest.isWantReply())
      new SshMsgRequestFailure(connectionContext).send();
    globalRequest.setHandled();
  }

  //~----------------------------------------------------------------------------------------------
  // SshMsgChannelOpenUnknown handling
  //~----------------------------------------------------------------------------------------------

  public void handle(SshMsgChannelOpenUnknown channelOpenRequest) {
    ConnectionContext2 connectionContext = channelOpenRequest.getJob();
    // The failure is addressed to the sender's channel number from the open request, because no
    // local channel was created. It carries reason code 3 and the two fixed texts.
    new SshMsgChannelOpenFailure(connectionContext,
           channelOpenRequest.getSenderChannel(),
           3,                                     // UNKNOWN_CHANNEL_TYPE
           failureTexts[1],
           failureTexts[0]
        ).send();
    channelOpenRequest.setHandled();
  }

  //~----------------------------------------------------------------------------------------------
  // SshMsgChannelRequestUnknown handling
  //~----------------------------------------------------------------------------------------------

  public void handle(SshMsgChannelRequestUnknown channelRequest) {
    ConnectionContext2 connectionContext = channelRequest.getJob();
    try {
      // Looks up the recipient number through a GetChannelRequest event rather than reading the
      // map directly, so whichever handler answers that event decides the outcome.
      Channel channel = new GetChannelRequest(connectionContext, channelRequest.getRecipientChannel()).fire().getChannel();
      if (channelRequest.isWantReply())
        new SshMsgChannelFailure(connectionContext, channel.getRemoteNo()).send();
    } catch (HandleException ex) {
      if (channelRequest.isWantReply())
        new SshMsgUnimplemented(connectionContext, channelRequest.getId()).send();
    } finally {
      // Runs on every path, including the exception path, so the unknown request is always marked
      // handled.
      channelRequest.setHandled();
    }
  }

  //~----------------------------------------------------------------------------------------------
  // Event handling
  //~----------------------------------------------------------------------------------------------

  public void handle(GetChannelIdRequest getChannelIdRequest) {
    // Stores the next value from this connection's sequence in the event. Each channel therefore
    // gets a number unique within its connection, until the sequence's upper bound is reached.
    getChannelIdRequest.setId(((Sequence)getChannelIdRequest.getJob().getAttribute(CHANNELS_ID_SEQUENCE_KEY)).nextValue());
  }

  public void handle(GetChannelRequest getChannelRequest) {
    Map channels = (Map)getChannelRequest.getJob().getAttribute(CHANNELS_MAP_KEY);
    // Locking the map keeps lookups and the check-then-put in handle(AddChannelRequest) from
    // interleaving when several threads fire events on one connection.
    synchronized (channels) {
      // Keys are boxed as Long on both add and lookup. An Integer with the same value would not
      // equal a Long key, so both sides must keep this type.
      Channel channel = (Channel)channels.get(new Long(getChannelRequest.getId()));
      // When nothing is stored under the number, the event is left without a channel.
      if (channel != null)
        getChannelRequest.setChannel(channel);
    }
  }

  public void handle(AddChannelRequest addChannelRequest) {
    Map channels = (Map)addChannelRequest.getJob().getAttribute(CHANNELS_MAP_KEY);
    synchronized (channels) {
      Long localNo = new Long(addChannelRequest.getChannel().getLocalNo());
      // The check and the put run under one lock, so two channels with the same local number can
      // never both be stored. Example: with channel 4 already stored, adding another channel
      // numbered 4 changes nothing and leaves that event unhandled.
      if (((Channel)channels.get(localNo)) == null) {
        channels.put(localNo, addChannelRequest.getChannel());
        addChannelRequest.setHandled();
      }
    }
  }

  //~----------------------------------------------------------------------------------------------
  // Protected methods
  //~----------------------------------------------------------------------------------------------

  protected void bindSessionEvents(ConnectionContext2 connectionContext) {
    // Each binding routes one event class to the matching handle overload above, on this
    // connection only.
    connectionContext.bind(SshMsgGlobalRequestUnknown.class, this);
    connectionContext.bind(SshMsgChannelOpenUnknown.class, this);
    connectionContext.bind(SshMsgChannelRequestUnknown.class, this);
    connectionContext.bind(GetChannelIdRequest.class, this);
    connectionContext.bind(GetChannelRequest.class, this);
    connectionContext.bind(AddChannelRequest.class, this);
  }

  protected void bindServices(ConnectionContext2 connectionContext) {
    // Passes the same connection to every attached service, in the set's iteration order.
    for (Iterator i = services.iterator(); i.hasNext();)
      ((SocketBinder)i.next()).bind(connectionContext);
  }

  //~----------------------------------------------------------------------------------------------
  // Private static methods
  //~----------------------------------------------------------------------------------------------

  private static char[] decodeChars(String str) {
    char[] value = str.toCharArray();
    if (value.length < 2)
      value[0] ^= 55;
    return value;
  }

  /**
   * Character i is XORed in place with the key at i % 5 among 84, 77, 62, 4 and 55, so index 7
   * uses 62. The result is interned.
   */
  private static String decodeString(char[] value) {
    for (int i = 0, n = value.length; i < n; ++i) {
      value[i] ^= 
        i % 5 == 0 ? 84 : 
        i % 5 == 1 ? 77 : 
        i % 5 == 2 ? 62 : 
        i % 5 == 3 ? 4 : 55;
    }
    return new String(value).intern();
  }

  //~----------------------------------------------------------------------------------------------
}
