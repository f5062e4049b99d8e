/*
 * Sits between a DialogOwner view and the panel being edited. show remembers the panel and the
 * server array, then loads the first entry, or a blank one, into the view. execute validates the
 * host and writes the result back, while cancel only closes. After closing, the panel always hears
 * onFailoverDialogClosed, and it hears setFailoverServers only after a valid execute.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.util.Assert;

/**
 * Edits the first failover LDAP server of an LDAP authentication service in a host/port dialog;
 * an empty host is refused with an alert.
 */
public class FailoverDialog implements DialogOwnerListener, AlertListener {

    private final DialogOwner view;
    private final FailoverServerModel alerts;
    private ValidatablePanel listener;
    private LdapFailoverServerParameters[] servers;

    public FailoverDialog(DialogOwner view, FailoverServerModel alerts) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(alerts);
        this.alerts = alerts;
    }

    public void show(ValidatablePanel listener, LdapFailoverServerParameters[] servers) {
        Assert.notNull(listener);
        this.listener = listener;
        this.servers = servers;
        LdapFailoverServerParameters server = servers.length > 0 ? servers[0] : new LdapFailoverServerParameters();
        view.setHost(server.getHost());
        view.setPort(server.getPort());
        view.show(this);
    }

    public void execute(DialogOwner dialog) {
        String host = dialog.getHost().trim();
        if (host.length() == 0) {
            // The view stays open behind the alert so the user can correct the host.
            alerts.showAlert(this);
            return;
        }
        dialog.close();
        // A new array is built, so the caller's array is never changed. Entries after the first
        // are kept, and an empty array becomes a single slot.
        LdapFailoverServerParameters[] edited = servers.length > 0 ? servers.clone() : new LdapFailoverServerParameters[1];
        edited[0] = new LdapFailoverServerParameters(host, dialog.getPort());
        listener.setFailoverServers(this, edited);
        listener.onFailoverDialogClosed(this);
    }

    public void cancel(DialogOwner dialog) {
        dialog.close();
        listener.onFailoverDialogClosed(this);
    }

    public void alertClosed(FailoverServerModel model) {
    }
}
