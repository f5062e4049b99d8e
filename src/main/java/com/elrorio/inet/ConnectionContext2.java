/*
 * Combines the binding, notification and message-event roles with a replaceable connection, a
 * reset operation and a closed check.
 */
package com.elrorio.inet;

public interface ConnectionContext2 extends BindingContext, NotificationHandler2, MessageEventHandler {

    com.elrorio.inet.util.connection.Connection getConnection();

    void setConnection(com.elrorio.inet.util.connection.Connection connection);

    void reset();

    boolean isClosed();
}
