/*
 * Runs a connect dialog and reports its outcome to a ConnectionCallback. show stores the callback
 * and the connection set, loads the set and the credentials flag into the dialog, and shows the
 * dialog with this object as its listener. The dialog then calls onConnect, onCancel or onHelp.
 * Connect and cancel close the dialog before notifying the callback, and help has no effect. show
 * must run before either of those paths, because the callback field is null until then.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Set;

/**
 * Shows the connect dialog and reports the chosen manager connection.
 */
public class ConnectMenuFactory implements ConnectDialogListener {

    /**
     * Fixed at construction and reused by every show call.
     */
    private final ConnectDialog dialog;

    /**
     * Both are set by show and passed back to the callback on accept; a later show replaces them.
     */
    private ConnectionCallback callback;
    private Set<ManagerConnection> connections;

    public static ConnectMenuFactory create(Component parent) {
        return new ConnectMenuFactory(new ConnectDialog(parent));
    }

    public ConnectMenuFactory(ConnectDialog dialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    public void show(ConnectionCallback callback, Set<ManagerConnection> connections, boolean credentialsVisible) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(connections);
        this.connections = connections;
        dialog.setConnections(connections);
        dialog.setCredentialsVisible(credentialsVisible);
        dialog.show(this);
    }

    public void onConnect(ConnectDialog source) {
        ManagerConnection connection = dialog.getSelectedConnection();
        // With nothing selected the method returns at once, leaving the dialog open and the
        // callback not called.
        if (connection == null) {
            return;
        }
        dialog.close();
        // Closes first, then reports the stored set, the selection, and the dialog's host and
        // password values.
        callback.onConnectDialogAccepted(this, connections, connection, dialog.getHost(), dialog.getPassword());
    }

    public void onCancel(ConnectDialog source) {
        dialog.close();
        callback.onConnectDialogCancelled(this);
    }

    /**
     * Help requests have no effect here.
     */
    public void onHelp(ConnectDialog source) {
    }
}
