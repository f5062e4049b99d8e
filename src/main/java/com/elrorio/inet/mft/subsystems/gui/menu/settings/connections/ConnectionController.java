/*
 * Drives a modal form for creating a connection. open stores the caller's callback and the
 * existing connections, resets the form and shows it with this controller as its listener. On save
 * the fields are checked in a fixed order. The first failure shows one error box and leaves the
 * form open. Success closes the form and hands a new ManagerConnection to the callback. cancel
 * closes the form and reports the cancellation. open must run before save or cancel, because both
 * use the callback and connections that open stores.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Collection;

public class ConnectionController implements ConnectionFormListener, DismissibleView {

    public static int state;

    private final ConnectionDialog2 form;
    private final ConnectionErrorDialogs messages;

    private ConnectionCallback callback;
    private Collection<ManagerConnection> connections;

    /**
     * The form is built first because the error dialogs take its window as the owner of their
     * message boxes.
     */
    public static ConnectionController create(Component parent) {
        ConnectionDialog2 form = new ConnectionDialog2(parent);
        ConnectionErrorDialogs messages = new ConnectionErrorDialogs(form.getDialog());
        return new ConnectionController(form, messages);
    }

    public ConnectionController(ConnectionDialog2 form, ConnectionErrorDialogs messages) {
        Assert.notNull(form);
        this.form = form;

        Assert.notNull(messages);
        this.messages = messages;
    }

    /**
     * Both arguments are kept until the next open, so a later save checks names against this same
     * collection.
     */
    public void open(ConnectionCallback callback, Collection<ManagerConnection> connections) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(connections);
        this.connections = connections;

        form.reset();
        form.show(this);
    }

    /**
     * Any validation exception skips the close and the callback. The error method calls close on
     * this controller, which does nothing, so the form stays up for correction and another save.
     */
    public void save(ConnectionDialog2 source) {
        try {
            validateAll();

            // The form is closed only after every check has passed. The connection is built from
            // the form's getters after the close.
            form.close();
            ManagerConnection connection = buildConnection();
            callback.connectionCreated(this, connection);
        } catch (EmptyNameException e) {
            messages.showEmptyNameError(this);
        } catch (DuplicateNameException e) {
            // The duplicate message gets form.getHost(), the same field that validateName tested.
            messages.showDuplicateNameError(this, form.getHost());
        } catch (EmptyHostException e) {
            messages.showEmptyHostError(this);
        } catch (EmptyUserException e) {
            messages.showEmptyUserError(this);
        } catch (PasswordMismatchException e) {
            messages.showPasswordMismatchError(this);
        }
    }

    public void cancel(ConnectionDialog2 source) {
        form.close();
        callback.creationCancelled(this);
    }

    /**
     * ConnectionErrorDialogs calls this after each error box. Leaving it empty keeps the form
     * open.
     */
    public void close() {
        // Nothing to do.
    }

    /**
     * The order decides which error the user sees when several fields fail. For example, an empty
     * name together with mismatched passwords reports only the empty name.
     */
    private void validateAll() throws
            PasswordMismatchException,
            EmptyUserException,
            EmptyHostException,
            DuplicateNameException,
            EmptyNameException {

        validateName();
        validateHost();
        validateUser();
        validatePasswords();
    }

    private ManagerConnection buildConnection() {
        return new ManagerConnection(
                form.getHost(),
                form.getUsername(),
                form.getPort(),
                form.getTimeout(),
                form.getDirectory(),
                form.getPassword());
    }

    /**
     * The candidate name is read from the host field. An empty value is rejected before the
     * duplicate scan, so an empty name is never looked up.
     */
    private void validateName() throws EmptyNameException, DuplicateNameException {
        String name = form.getHost();

        if (name.length() == 0) {
            throw new EmptyNameException();
        } else if (nameExists(name)) {
            throw new DuplicateNameException();
        }
    }

    private void validateHost() throws EmptyHostException {
        // An empty user-name field is reported as an empty host.
        if (form.getUsername().length() == 0) {
            throw new EmptyHostException();
        }
    }

    private void validateUser() throws EmptyUserException {
        // An empty directory field is reported as an empty user.
        if (form.getDirectory().length() == 0) {
            throw new EmptyUserException();
        }
    }

    private void validatePasswords() throws PasswordMismatchException {
        String password = form.getPassword();
        String confirmPassword = form.getConfirmPassword();

        // An empty password counts as a mismatch even when the confirmation is also empty. equals
        // is case-sensitive, so "Secret" against "secret" fails.
        if (password.length() == 0 || !password.equals(confirmPassword)) {
            throw new PasswordMismatchException();
        }
    }

    /**
     * Linear scan with exact, case-sensitive equals. An empty collection yields false, so any
     * non-empty name passes.
     */
    private boolean nameExists(String name) {
        for (ManagerConnection connection : connections) {
            if (connection.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

}
