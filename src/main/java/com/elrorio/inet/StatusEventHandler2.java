package com.elrorio.inet;
import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that end (part of) the work of a session; a handler overrides the ones it binds.
 */
public interface StatusEventHandler2 extends EventHandler
{
    /**
     * The connection context closed
     *
     * @param statusEvent Status Event
     */
    default void handle(ConnectionClosedEvent statusEvent) {
    }

    /**
     * The session closed
     *
     * @param event Session Closed Event
     */
    default void handle(SessionClosedEvent event) {
    }

    /**
     * An operation of the session ends its running transfers
     *
     * @param event Session Event
     */
    default void handle(SessionEvent event) {
    }

    /**
     * A connection of the session is done
     *
     * @param event Connection Event
     */
    default void handle(ConnectionEvent event) {
    }
}
