package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;

/** An event of an Scp client, handed to its listeners. */
public abstract class ScpEvent {

    private final Scp source;

    protected ScpEvent(Scp source) {
        // A source client is required for every event.
        Assert.notNull(source);
        this.source = source;
    }

    public Scp getSource() {
        return source;
    }

    public abstract void accept(ScpEventListener listener);
}
