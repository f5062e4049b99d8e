/*
 * Event for a closed connection that its target context's handlers receive as StatusEventHandler2
 * callbacks.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;


public class ConnectionClosedEvent extends TargetEvent {
    
    public ConnectionClosedEvent(ConnectionContext2 connectionContext) {
        super(connectionContext);
    }
    
    protected void accept(EventHandler handler) {
        
        // Every handler reached through this event must be a StatusEventHandler2, or the cast
        // throws.
        StatusEventHandler2 statusHandler = (StatusEventHandler2)handler;
        
        statusHandler.handle(this);
    }
}
