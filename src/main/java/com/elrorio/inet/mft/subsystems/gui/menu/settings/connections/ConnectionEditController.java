/*
 * Loads an existing ManagerConnection into a ConnectionDialog, checks the input when the dialog
 * reports save, and writes the values back into that same connection before telling the
 * ConnectionEditListener. open must run before save or cancel, because it stores the listener and
 * the connection they use.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;

import java.awt.Component;

/**
 * Edits an existing manager connection in a {@link ConnectionDialog}.
 */
public class ConnectionEditController implements ConnectionDialogListener, DismissibleView {

    private final ConnectionDialog form;
    private final ConnectionErrorDialogs messages;

    private ConnectionEditListener listener;
    private ManagerConnection connection;

    public static ConnectionEditController create(Component parent) {
        ConnectionDialog form = new ConnectionDialog(parent);
        // ConnectionErrorDialogs is built from the new form's getDialog() result, which ties the
        // error messages to this form.
        return new ConnectionEditController(form, new ConnectionErrorDialogs(form.getDialog()));
    }

    public ConnectionEditController(ConnectionDialog form, ConnectionErrorDialogs messages) {
        Assert.notNull(form);
        this.form = form;
        Assert.notNull(messages);
        this.messages = messages;
    }

    public void open(ConnectionEditListener listener, ManagerConnection connection) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(connection);
        this.connection = connection;

        // The connection's name becomes the title, and its host goes into the field that save
        // reads back through getName.
        form.setTitle(connection.getName());
        form.setName(connection.getHost());
        form.setPort(connection.getPort());
        form.setTimeout(connection.getTimeout());
        form.setUser(connection.getUsername());
        form.setPassword(connection.getPassword());
        form.open(this);
    }

    public void save(ConnectionDialog source) {
        String password = form.getPassword();
        // Checks run host, then user, then password, so only the first failure is shown and the
        // dialog stays open; an empty password counts as a mismatch.
        if (form.getName().length() == 0) {
            messages.showEmptyHostError(this);
        } else if (form.getUser().length() == 0) {
            messages.showEmptyUserError(this);
        } else if (password.length() == 0 || !password.equals(form.getConfirmPassword())) {
            messages.showPasswordMismatchError(this);
        } else {
            // The form closes before the connection is changed and the listener is told; the
            // connection's name is never changed here.
            form.close();
            connection.setHost(form.getName());
            connection.setPort(form.getPort());
            connection.setTimeout(form.getTimeout());
            connection.setUsername(form.getUser());
            connection.setPassword(password);
            listener.onConnectionEdited(this, connection);
        }
    }

    public void cancel(ConnectionDialog source) {
        form.close();
        listener.onEditCancelled(this);
    }

    public void close() {
    }
}
