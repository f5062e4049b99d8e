package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.event.Event;
import com.elrorio.util.functor.UnaryProcedure;

/**
 * Posts one event to each domain it is applied to.
 */
class FireDomainEventProcedure extends UnaryProcedure<Domain> {
    private final Event event;

    /**
     * Holds one event; every domain this procedure is applied to receives that same instance.
     */
    FireDomainEventProcedure(Event event) {
        this.event = event;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void evaluate(Domain domain) {
        domain.post(event);
    }
}
