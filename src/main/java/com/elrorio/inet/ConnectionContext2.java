package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

public interface ConnectionContext2 extends EventContext, NotificationHandler2, MessageEventHandler {

    com.elrorio.inet.util.connection.Connection getConnection();

    void setConnection(com.elrorio.inet.util.connection.Connection connection);

    void reset();

    boolean isActive();
}
