/*
 * Runs the dialog flow for importing a key or certificate under a new name. start stores the
 * caller's listener and the names already in use, then clears and shows a KeyEntryDialog2 with
 * this controller as its presenter. onSuccess checks the entered name and password, and then
 * passes the password to KeyStoreHandler.execute. The handler reports back through onSelect, which
 * closes the dialog and passes the loaded item to the listener as a public key or a certificate.
 * onFailure closes the dialog and asks the listener to refresh.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Collection;

public class KeyImportController implements KeyImportListener, KeyTreeListener, KeyPanelListener {

    private final KeyEntryDialog2 dialog;
    private final KeyStoreHandler keyStoreHandler;
    private final KeyImportDialogs2 dialogs;

    private KeyEntryListener3 listener;
    /**
     * Existing names checked by checkAliasDuplicate. The name is compared untrimmed, so " a" does
     * not match "a".
     */
    private Collection<String> aliases;

    public static KeyImportController create(Component parent) {
        KeyEntryDialog2 dialog = new KeyEntryDialog2(parent);
        // The handler and the message dialogs are parented to the entry dialog's window rather
        // than to the caller's component.
        return new KeyImportController(dialog, KeyStoreHandler.create(dialog.getDialog()), new KeyImportDialogs2(dialog.getDialog()));
    }

    public KeyImportController(KeyEntryDialog2 dialog, KeyStoreHandler keyStoreHandler, KeyImportDialogs2 dialogs) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(keyStoreHandler);
        this.keyStoreHandler = keyStoreHandler;
        Assert.notNull(dialogs);
        this.dialogs = dialogs;
    }

    public void start(KeyEntryListener3 listener, Collection<String> aliases) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(aliases);
        this.aliases = aliases;
        dialog.clearFields();
        dialog.show(this);
    }

    @Override
    public void onStart(KeyEntryDialog2 source) {
        // Opens a file chooser; the chosen value comes back through onFileSelected.
        dialogs.chooseFile(this);
    }

    @Override
    public void onSuccess(KeyEntryDialog2 source) {
        try {
            // Validation runs before any key store access. Each exception type maps to its own
            // message, and the dialog stays open on any of them.
            validateInput();
            keyStoreHandler.execute(this, dialog.getPassword());
        } catch (ValidationExceptionB e) {
            dialogs.showError(this);
        } catch (ValidationException e) {
            dialogs.showMessage(this, dialog.getKeyName());
        } catch (KeyManagerException3 e) {
            dialogs.showInfo(this);
        }
    }

    @Override
    public void onFailure(KeyEntryDialog2 source) {
        dialog.dispose();
        listener.refresh(this);
    }

    @Override
    public void onSelect(KeyStoreHandler handler, Object item) {
        dialog.dispose();
        // With the flag at zero, a PublicKey returns after addPublicKey. Any other item is cast to
        // Certificate.
        if (item instanceof PublicKey) {
            listener.addPublicKey(this, dialog.getKeyName(), (PublicKey) item);
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        listener.addCertificate(this, dialog.getKeyName(), (Certificate) item);
    }

    @Override
    public void onClick(KeyStoreHandler handler) {
    }

    @Override
    public void onFileSelected(String alias) {
        // The selected value is written into the dialog through setPassword, which is also the
        // value that onSuccess passes to execute.
        dialog.setPassword(alias);
    }

    @Override
    public void onSelectionCancelled() {
    }

    @Override
    public void onErrorClosed() {
    }

    /**
     * The order is blank name, duplicate name, empty password, and the first failure stops the
     * check.
     */
    private void validateInput() throws ValidationExceptionB, ValidationException, KeyManagerException3 {
        checkAliasBlank();
        checkAliasDuplicate();
        checkPasswordBlank();
    }

    private void checkAliasBlank() throws ValidationExceptionB {
        // Trimmed, so a name made only of spaces counts as blank.
        if (dialog.getKeyName().trim().length() == 0) {
            throw new ValidationExceptionB(null);
        }
    }

    private void checkAliasDuplicate() throws ValidationException {
        if (aliases.contains(dialog.getKeyName())) {
            throw new ValidationException(null);
        }
    }

    private void checkPasswordBlank() throws KeyManagerException3 {
        // Not trimmed, so a password of one space passes.
        if (dialog.getPassword().length() == 0) {
            throw new KeyManagerException3(null);
        }
    }
}
