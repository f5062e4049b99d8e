/*
 * For each connection its connector delivers, this task builds a ConnectionContext, dispatches a
 * ResultEvent carrying it, and queues a TransferTask for the host on the shared executor.
 * Cancelling the task also stops that executor.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

/**
 * Connection job to handle connection events.
 */
public class ConnectionHandlerTask extends ConnectionTask {

    private final String host;
    private final EventContext eventContext;
    private final TaskExecutor taskExecutor;

    public ConnectionHandlerTask(Connector connector, String host, EventContext eventContext, TaskExecutor taskExecutor) {
        super(connector);

        // The host, event context and executor are each checked with Assert at construction,
        // before onConnection can use them.
        Assert.notNull(host);
        this.host = host;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(taskExecutor);
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Also stops the executor that onConnection feeds with transfer tasks.
        taskExecutor.stop();
    }


    @Override
    protected void onConnection(Connection connection) {
        ConnectionContext connectionContext = new ConnectionContext(eventContext, connection, true);
        // The result event is dispatched before the transfer task is queued.
        new ResultEvent(eventContext, connectionContext).dispatch();

        taskExecutor.addTask(
                new TransferTask(connectionContext, host));
    }
}
