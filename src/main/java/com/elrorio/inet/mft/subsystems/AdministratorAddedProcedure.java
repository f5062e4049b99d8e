/*
 * Sends a notification that an administrator was added to each domain in a collection. Each call
 * to evaluate builds one AdministratorAddedEvent from the connection's local and remote addresses,
 * the acting administrator's username and the newly added administrator. It then applies a
 * FireDomainEventProcedure carrying that event over the domains with Algorithms.forEach.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.AdministratorAddedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.net.Connection;

import java.util.Collection;

public class AdministratorAddedProcedure extends UnaryProcedure<Administrator> {

    private final Collection<Domain> domains;
    private final Connection connection;
    private final Administrator administrator;

    /**
     * Each argument goes through Assert.notNull before it is stored, so evaluate dereferences all
     * three fields without checks.
     */
    public AdministratorAddedProcedure(Collection<Domain> domains, Connection connection, Administrator administrator) {
        Assert.notNull(domains);
        this.domains = domains;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(administrator);
        this.administrator = administrator;
    }

    @Override
    public void evaluate(final Administrator added) {
        final AdministratorAddedEvent e = new AdministratorAddedEvent(connection.getLocalAddress(),
            connection.getRemoteAddress(), administrator.getUsername(), added);
        // One event instance is built per added administrator and shared by all domains the
        // procedure visits.
        Algorithms.forEach(domains, new FireDomainEventProcedure(e));
    }

}
