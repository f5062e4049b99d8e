/*
 * Receives the outcome of a connect dialog: either an accepted connection with credentials, or a
 * cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

import java.util.Set;

public interface ConnectionCallback {

    /**
     * ConnectMenuFactory passes the dialog's getHost result as username and its getPassword result
     * as password.
     */
    void onConnectDialogAccepted(ConnectMenuFactory source, Set<ManagerConnection> connections, ManagerConnection connection, String username, String password);

    void onConnectDialogCancelled(ConnectMenuFactory source);
}
