/*
 * Drives adding a key pair: start opens a KeyPasswordDialog, a submit is validated and handed to a
 * KeyPairLoadTask, and the loaded record reaches the KeyPairListener4 view, going through the
 * KeyImportController3 first when it has no certificates. The view and the known aliases are set
 * by start and kept for the whole add, and pendingRecord carries a record between the load and the
 * certificate import.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.Component;
import java.security.cert.Certificate;
import java.util.Collection;

public class KeyPairController implements KeyPasswordListenerCallbacks, KeyPairListener2, KeyPanelListener, KeyStoreListener {

    private final KeyPasswordDialog context;
    private final KeyPairLoadTask keyPairCreator;
    private final KeyImportDialogs2 messages;
    private final KeyImportController3 exporter;

    private KeyPairListener4 view;
    private Collection<String> existingAliases;
    private KeyPairRecord pendingRecord;


    /**
     * The dialog is built first because the load task and the message dialogs are parented to its
     * JDialog, while the exporter uses the caller's parent.
     */
    public static KeyPairController create(Component parent) {
        KeyPasswordDialog context = new KeyPasswordDialog(parent);
        return new KeyPairController(context, KeyPairLoadTask.create(context.getDialog()), new KeyImportDialogs2(context.getDialog()), KeyImportController3.create(parent));
    }


    public KeyPairController(KeyPasswordDialog context, KeyPairLoadTask keyPairCreator, KeyImportDialogs2 messages, KeyImportController3 exporter) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(keyPairCreator);
        this.keyPairCreator = keyPairCreator;
        Assert.notNull(messages);
        this.messages = messages;
        Assert.notNull(exporter);
        this.exporter = exporter;
    }


    public void start(KeyPairListener4 view, Collection<String> existingAliases) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(existingAliases);
        this.existingAliases = existingAliases;

        // Fields are cleared before showing so values from an earlier add do not carry over.
        context.clearFields();
        context.show(this);
    }

    /**
     * As soon as the dialog appears the user is asked to choose a file; onFileSelected copies a
     * chosen value into the email field.
     */
    public void onShow(KeyPasswordDialog source) {
        messages.chooseFile(this);
    }

    /**
     * A load starts only for a non-blank, unused alias and a non-empty email field; each failure
     * maps to its own message, e.g. an alias of "  " trims to length 0 and ends in showError.
     */
    public void onSubmit(KeyPasswordDialog source) {
        try {
            validate();
            keyPairCreator.startLoad(this, context.getEmail(), context.getPassword(), context.getConfirmPassword(), context.getOldPassword());
        } catch (KeyManagerException2 ex) {
            messages.showError(this);
        } catch (KeyManagerException ex) {
            messages.showMessage(this, context.getUserId());
        } catch (KeyImportException ex) {
            messages.showInfo(this);
        }
    }

    public void onCancel(KeyPasswordDialog source) {
        context.close();
        view.onAddCancelled(this);
    }

    /**
     * The dialog is closed on either path. With KeyManagerPanel.flag at zero, a record that
     * already has certificates goes straight to the view; otherwise it is kept in pendingRecord
     * and its public key goes to the exporter.
     */
    public void onKeyPairLoaded(KeyPairLoadTask source, KeyPairRecord record) {
        context.close();
        if (record.getCertificates().length > 0) {
            view.onKeyPairAdded(this, context.getUserId(), record);
            if (KeyManagerPanel.flag == 0) return;
        }
        pendingRecord = record;
        exporter.onKeyReady(this, context.getUserId(), record.getPublic());
    }

    public void onLoadCancelled(KeyPairLoadTask source) {

    }

    public void onFileSelected(String value) {
        context.setEmail(value);
    }

    public void onSelectionCancelled() {

    }

    public void onErrorClosed() {

    }

    /**
     * Relies on pendingRecord set by onKeyPairLoaded; the imported certificates are attached to it
     * before the view is told.
     */
    public void onCertificateImported(KeyImportController3 controller, String source, Certificate[] value) {
        pendingRecord.setCertificates(value);
        view.onKeyPairAdded(this, context.getUserId(), pendingRecord);
    }

    public void onKeyImported(KeyImportController3 source) {

    }

    /**
     * Checks run in this order, so the first failing one decides which exception, and so which
     * message, the user sees.
     */
    private void validate() throws KeyManagerException2, KeyManagerException, KeyImportException {
        checkAliasNotBlank();
        checkAliasUnique();
        checkPasswordNotEmpty();
    }

    private void checkAliasNotBlank() throws KeyManagerException2 {
        if (context.getUserId().trim().length() == 0) {
            throw new KeyManagerException2(null);
        }
    }

    private void checkAliasUnique() throws KeyManagerException {
        // An alias equal to one in the collection passed to start is rejected.
        if (existingAliases.contains(context.getUserId())) {
            throw new KeyManagerException(null);
        }
    }

    private void checkPasswordNotEmpty() throws KeyImportException {
        // Tests the email field, the value that onFileSelected fills from the chosen file.
        if (context.getEmail().length() == 0) {
            throw new KeyImportException(null);
        }
    }

}
