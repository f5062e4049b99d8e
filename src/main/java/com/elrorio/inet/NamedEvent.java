/*
 * Event carrying a connection context and a name. accept delivers it by casting the handler to
 * ResponseListener and calling onResponse, so any other handler type fails with
 * ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class NamedEvent extends TargetEvent {

    private final String name;

    public NamedEvent(ConnectionContext2 ctx, String name) {
        super(ctx);

        this.name = name;
    }


    public String getName() {
        return name;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseListener)handler).onResponse(this);
    }
}
