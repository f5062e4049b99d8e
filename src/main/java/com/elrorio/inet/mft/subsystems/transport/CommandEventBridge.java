/*
 * Turns per-connection command traffic into application events on a shared EventContext. The
 * handle method registers this instance on a connection's context for outgoing targets and
 * incoming commands. Each callback then reads the connection's local and remote endpoints and any
 * FileSession stored in the operation registry. It fires a ReplySentEvent or a
 * CommandReceivedEvent carrying the command name and parameter string. One instance can serve many
 * connections, since its only state is the event context.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ChannelEventHandler;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.IncomingCommandEvent;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.SenderEventHandler;
import com.elrorio.inet.TargetEvent2;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class CommandEventBridge implements DataEventHandler, SenderEventHandler, ChannelEventHandler {

	private final EventContext eventContext;

	public CommandEventBridge(EventContext eventContext) {
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
	}

	/**
	 * Must run for a connection before that connection's command events reach this bridge, because
	 * the bindings are made on that connection's own context.
	 */
	public void handle(ResultEvent event) {
		ConnectionContext2 context = event.getPayload();
		context.bind(TargetEvent2.class, this);
		context.bind(IncomingCommandEvent.class, this);
	}

	public void onEvent(TargetEvent2 event) {
		ConnectionContext2 context = event.getContext();
		Connection connection = context.getConnection();
		NamedEvent2 namedEvent = event.getTarget2();
		// With no session yet, the fired event gets an empty directory and a null account, so
		// listeners must accept both.
		FileSession filesession = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
		new ReplySentEvent(
			eventContext,
			new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
			new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()),
			filesession != null ? filesession.currentDirectory : "",
			filesession != null ? filesession.account : null,
			namedEvent.getName(),
			namedEvent.getParametersString()
		).fire();
	}

	public void onEvent(IncomingCommandEvent event) {
		ConnectionContext2 context = event.getContext();
		Connection connection = context.getConnection();
		NamedEvent2 namedEvent = event.getTarget2();
		FileSession filesession = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
		new CommandReceivedEvent(
			eventContext,
			new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
			new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()),
			filesession != null ? filesession.currentDirectory : "",
			filesession != null ? filesession.account : null,
			namedEvent.getName(),
			namedEvent.getParametersString()
		).fire();
	}
}
