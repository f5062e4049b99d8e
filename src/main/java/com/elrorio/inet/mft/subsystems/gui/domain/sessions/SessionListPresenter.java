/*
 * Links the session panel, the disconnect dialog and two background tasks for a single service.
 * bind must come first: it stores the event context and service id, subscribes to DomainEvent, and
 * gives the panel an empty list with this presenter as its listener. Add queries domain statistics
 * and publishes them as a DomainEvent, and onDomainEvent turns a matching event into a new panel
 * list. Remove asks for confirmation, runs the close-connection task, and drops the connection
 * that task reports from the presenter's list.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.management.client.gui.events.DomainEvent;
import com.elrorio.inet.mft.management.client.gui.events.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ConnectionStatisticsCallback;
import com.elrorio.inet.mft.subsystems.gui.operation.CloseConnectionTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainStatisticsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

public class SessionListPresenter
        implements DomainEventListener, SessionPanelListener, DisconnectListener, DomainStatisticsListener,
        ConnectionStatisticsCallback {
    private final SessionListPanel statisticsSource;
    private final SessionDialogs dialogs;
    private final GetDomainStatisticsTask operation;
    private final CloseConnectionTask removeOperation;
    private EventContext context;

    private String serviceId;
    private List<ConnectionStatistics> connections;

    /**
     * All collaborators use the given component as their dialog owner.
     */
    public static SessionListPresenter create(Component component, SessionListPanel sessionListPanel) {
        return new SessionListPresenter(
                sessionListPanel,
                new SessionDialogs(component),
                GetDomainStatisticsTask.create(component),
				CloseConnectionTask.create(component)
		);
    }

    public SessionListPresenter(SessionListPanel statisticsSource, SessionDialogs dialogs,
                                GetDomainStatisticsTask operation, CloseConnectionTask removeOperation) {
        Assert.notNull(statisticsSource);
        this.statisticsSource = statisticsSource;

        Assert.notNull(dialogs);
        this.dialogs = dialogs;

        Assert.notNull(operation);
        this.operation = operation;

        Assert.notNull(removeOperation);
        this.removeOperation = removeOperation;
    }

    public void onDomainEvent(DomainEvent event) {
        // Before bind, serviceId is null, so no event matches; events for other domains are
        // ignored.
        if (event.getDomainName().equals(serviceId)) {
            statisticsSource.setConnections(event.getStatistics().getConnectionStatistics());
        }
    }

    /**
     * Fields are set before subscribing, so an event that arrives at once already finds serviceId.
     */
    public void bind(EventContext eventContext, String tag) {
        Assert.notNull(eventContext);
        context = eventContext;

        Assert.notNull(tag);
        serviceId = tag;

        connections = new LinkedList<ConnectionStatistics>();
        eventContext.bind(DomainEvent.class, this);
        statisticsSource.setConnections(connections);
        statisticsSource.setListener(this);
    }

    /**
     * Needs a prior bind, since context is null until then.
     */
    public void unbind() {
        context.unbind(DomainEvent.class, this);
    }

    public void onAdd(SessionListPanel sessionListPanel) {
        operation.execute(this, serviceId);
    }

    public void onRemove(SessionListPanel sessionListPanel, ConnectionStatistics connection) {
        dialogs.confirmDisconnect(this, connection);
    }

    @Override
    public void onSuccess(GetDomainStatisticsTask task, DomainStatistics statistics) {
        // Publishes the result on the bound context, where this presenter subscribed to
        // DomainEvent in bind.
        new DomainEvent(context, serviceId, statistics).fire();
    }

    @Override
    public void onFailure(GetDomainStatisticsTask task) {}

    @Override
    public void onDisconnected(SessionDialogs sessionDialogs, ConnectionStatistics connection) {
        // The connection leaves the list only when the task reports it through onStatistics.
        removeOperation.execute(this, serviceId, connection);
    }

    @Override
    public void onDisconnectCancelled(SessionDialogs sessionDialogs) {}

    @Override
    public void onStatistics(CloseConnectionTask task, ConnectionStatistics statistics) {
        // List.remove relies on ConnectionStatistics equality; if no entry matches, the list is
        // unchanged, and the panel is refreshed either way.
        connections.remove(statistics);
        statisticsSource.setConnections(connections);
    }

    @Override
    public void onComplete(CloseConnectionTask task) {}
}
