/*
 * Turns each old/new administrator pair it is evaluated with into one AdministratorChangedEvent,
 * then posts that event to every domain in the collection through PostEventProcedure. The event
 * carries the connection's local and remote addresses and the acting administrator's username. The
 * collection, connection and acting administrator are fixed at construction, and each is checked
 * by Assert.notNull.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.net.Connection;

import java.util.Collection;

/**
 * Receives pairs of old and new {@link Administrator} values and dispatches an
 * {@link AdministratorChangedEvent} to every {@link Domain} in the collection.
 */
public class AdministratorChangeHandler extends UnaryProcedure<Pair<Administrator, Administrator>> {

    private final Collection<Domain> domains;
    private final Connection connection;
    private final Administrator administrator;

    public AdministratorChangeHandler(Collection<Domain> domains, Connection connection, Administrator administrator) {
        Assert.notNull(domains);
        this.domains = domains;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(administrator);
        this.administrator = administrator;
    }

    @Override
    public void evaluate(Pair<Administrator, Administrator> administrators) {
        boolean toggle = RuntimeFlags.toggle;
        AdministratorChangedEvent event = new AdministratorChangedEvent(connection.getLocalAddress(), connection.getRemoteAddress(),
                administrator.getUsername(), administrators.first, administrators.second);
        Algorithms.forEach(domains, new PostEventProcedure(event));
        if (AbstractEvent.flipped) {
            RuntimeFlags.toggle = !toggle;
        }
    }

}
