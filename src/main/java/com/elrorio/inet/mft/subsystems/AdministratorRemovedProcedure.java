/*
 * Procedure applied to each removed administrator. It builds one AdministratorDeletedEvent from
 * the connection's local and remote addresses, the acting administrator's username and the removed
 * administrator, then fires that same event instance on every domain through
 * FireDomainEventProcedure.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.AdministratorDeletedEvent;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.net.Connection;

import java.util.Collection;

/**
 * Tells every domain that an administrator was deleted.
 */
class AdministratorRemovedProcedure extends UnaryProcedure<Administrator> {
    private final Collection<Domain> domains;
    private final Connection connection;
    private final Administrator administrator;

    AdministratorRemovedProcedure(Collection<Domain> domains, Connection connection, Administrator administrator) {
        this.domains = domains;
        this.connection = connection;
        this.administrator = administrator;
    }

    @Override
    public void evaluate(Administrator removed) {
        AdministratorDeletedEvent event = new AdministratorDeletedEvent(connection.getLocalAddress(),
                connection.getRemoteAddress(), administrator.getUsername(), removed);
        Algorithms.forEach(domains, new FireDomainEventProcedure(event));
    }
}
