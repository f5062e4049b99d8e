/*
 * Callbacks an email form view exposes for errors, status messages, saving, connection testing and
 * cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface EmailFormView {

    public void showError(String message);

    public void saveSettings();

    public void testConnection();

    public void showStatus(String status);

    public void cancelRemove();
}
