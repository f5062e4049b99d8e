/*
 * Receives the connect dialog as the source of connect, cancel and help requests.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

public interface ConnectDialogListener {

    void onConnect(ConnectDialog source);

    void onCancel(ConnectDialog source);

    void onHelp(ConnectDialog source);
}
