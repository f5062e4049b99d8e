/*
 * Procedure applied to each administrator change. For a pair it builds one
 * AdministratorChangedEvent carrying the connection's local and remote addresses, the acting
 * administrator's username, the old state (first) and the new state (second), and fires that
 * single event on every domain through FireDomainEventProcedure.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.net.Connection;

import java.util.Collection;

/**
 * Tells every domain that an administrator (the first of the pair) was changed (into the second).
 */
class AdministratorUpdatedProcedure extends UnaryProcedure<Pair<Administrator, Administrator>> {
    private final Collection<Domain> domains;
    private final Connection connection;
    private final Administrator administrator;

    AdministratorUpdatedProcedure(Collection<Domain> domains, Connection connection, Administrator administrator) {
        this.domains = domains;
        this.connection = connection;
        this.administrator = administrator;
    }

    @Override
    public void evaluate(Pair<Administrator, Administrator> change) {
        AdministratorChangedEvent event = new AdministratorChangedEvent(connection.getLocalAddress(),
                connection.getRemoteAddress(), administrator.getUsername(), change.getFirst(), change.getSecond());
        Algorithms.forEach(domains, new FireDomainEventProcedure(event));
    }
}
