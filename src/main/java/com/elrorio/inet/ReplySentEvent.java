package com.elrorio.inet;

/**
 * A reply was sent on a connection; reaches the handlers of {@link TargetEvent2}.
 */
public class ReplySentEvent extends TargetEvent2 {

    /**
     * Adds nothing to TargetEvent2; only the type tells the event apart.
     */
    public ReplySentEvent(ConnectionContext2 context, NamedEvent2 reply) {
        super(context, reply);
    }
}
