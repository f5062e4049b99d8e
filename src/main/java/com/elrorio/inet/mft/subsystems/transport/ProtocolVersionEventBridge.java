/*
 * Reports protocol version exchanges on a connection as the same reply and command events used for
 * ordinary commands. Binding through handle(ResultEvent) routes that connection's version-sent and
 * version-received notifications to this instance. A sent version becomes a ReplySentEvent and a
 * received one a CommandReceivedEvent. Each is fired on the shared EventContext with the
 * connection's endpoints and the session's directory and account.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionReceivedEvent;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionSentEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class ProtocolVersionEventBridge implements DataEventHandler, ProtocolVersionSentEvent.Handler,
    com.elrorio.inet.ssh.impl.common.ProtocolVersionReceivedEvent.Handler {

  private final EventContext eventContext;

  public ProtocolVersionEventBridge(EventContext eventContext) {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;
  }

  public void handle(ResultEvent event) {
    ConnectionContext2 context = event.getPayload();
    context.bind(ProtocolVersionSentEvent.class, this);
    context.bind(ProtocolVersionReceivedEvent.class, this);
  }

  @Override
  public void handle(ProtocolVersionSentEvent event) {
    ConnectionContext2 context = event.getContext();
    Connection connection = context.getConnection();
    FileSession filesession =
        (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
    // The version's toString fills the command-name slot and the parameter string is left empty.
    // With no FileSession, the directory is empty and the account null.
    new ReplySentEvent(eventContext, new TransportAddress(
        connection.getLocalAddress(), connection.getLocalPort()),
        new TransportAddress(connection.getRemoteAddress(),
            connection.getRemotePort()),
        filesession != null ? filesession.currentDirectory : "",
        filesession != null ? filesession.account : null,
        event.getVersion().toString(), "").fire();
  }

  @Override
  public void handle(ProtocolVersionReceivedEvent event) {
    ConnectionContext2 context = event.getContext();
    Connection connection = context.getConnection();
    FileSession filesession =
        (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
    // Mirrors the sent case, so listeners see both directions of the version exchange with the
    // same field layout.
    new CommandReceivedEvent(eventContext, new TransportAddress(
        connection.getLocalAddress(), connection.getLocalPort()),
        new TransportAddress(connection.getRemoteAddress(),
            connection.getRemotePort()),
        filesession != null ? filesession.currentDirectory : "",
        filesession != null ? filesession.account : null,
        event.getVersion().toString(), "").fire();
  }
}
