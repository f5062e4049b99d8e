package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Import controller, that brings together the user interactions and dialog usage for the key import process.
 * For the import to complete, we need to have:
 * - key name
 * - public key - load certificate for this key
 */
public class KeyImportController3 implements KeyDialogListener, KeyCertificateListener, KeyDialogListener2 {

    // dependencies
    private final KeyEntryDialog dialog;
    private final KeyFileOpener fileOpener;
    private final CertificateLoadTask loader;

    // listener
    private KeyStoreListener listener;

    // imported key
    private String alias;
    private PublicKey publicKey;

    /**
     * Factory to construct controller and all its dependencies.
     *
     * @param parent - parent component of the dialog
     */
    public static KeyImportController3 create(Component parent) {
        KeyEntryDialog dialog = new KeyEntryDialog(parent);
        return new KeyImportController3(dialog, CertificateLoadTask.create(dialog.getDialog()), new KeyFileOpener(dialog.getDialog()));
    }

    /**
     * Construct controller with dependencies.
     *
     * @param dialog     - dialog for the entered values
     * @param loader     - worker to load certificates
     * @param fileOpener - file selection and error messages
     */
    public KeyImportController3(KeyEntryDialog dialog, CertificateLoadTask loader, KeyFileOpener fileOpener) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(loader);
        this.loader = loader;
        Assert.notNull(fileOpener);
        this.fileOpener = fileOpener;
    }

    /**
     * Start import for the given alias and public key.
     *
     * @param listener - callback
     * @param alias    - key name
     * @param key      - public key the chosen certificates must contain
     */
    public void onKeyReady(KeyStoreListener listener, String alias, PublicKey key) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(key);
        this.publicKey = key;
        this.dialog.clearFields();
        this.dialog.show(this);
    }

    @Override
    public void onAccept(KeyEntryDialog owner) {
        fileOpener.chooseKeyFile(this);
    }

    @Override
    public void onDecline(KeyEntryDialog owner) {
        try {
            checkKeyPresent();
            this.loader.configureAndStart(this, owner.getName(), owner.getPassword(), owner.getConfirm());
        } catch (CancelException e) {
            this.fileOpener.showFileError(this);
        } catch (Exception e) {
            this.fileOpener.showPasswordError(this);
        }
    }

    @Override
    public void onRemove(KeyEntryDialog owner) {
        this.dialog.close();
        this.listener.onKeyImported(this);
    }

    @Override
    public void onSelectionCancelled() {
        // not implemented
    }

    @Override
    public void onFileSelected(String name) {
        this.dialog.setName(name);
    }

    @Override
    public void onErrorDisplayed() {
        // not implemented
    }

    @Override
    public void onCertificatesChosen(CertificateLoadTask task, Certificate[] certificates) {
        try {
            // make sure the chosen certificates contain the key
            checkKeyIncluded(certificates);
            this.dialog.close();
            this.listener.onCertificateImported(this, alias, certificates);
        } catch (KeyManagerException2 e) {
            this.fileOpener.showKeyError(this);
        }
    }

    @Override
    public void onChosen(CertificateLoadTask task) {
        // nothing to do
    }

    /**
     * Validate the entered values.
     *
     * @throws CancelException - name is empty
     */
    private void checkKeyPresent() throws CancelException {
        requireNonEmptyName();
    }

    /**
     * Ensure that name is supplied.
     *
     * @throws CancelException - name is empty
     */
    private void requireNonEmptyName() throws CancelException {
        if (this.dialog.getName().length() == 0) {
            throw new CancelException();
        }
    }

    /**
     * Make sure that correct certificate is selected.
     * One of the loaded certificates must have the expected public key.
     *
     * @param certificates - certificates to check for match to previous key
     * @throws KeyManagerException2 - no key inside chosen certificates
     */
    private void checkKeyIncluded(Certificate[] certificates) throws KeyManagerException2 {
        for (Certificate cert : certificates) {
            if (cert.getPublicKey().equals(this.publicKey)) {
                // early exit
                return;
            }
        }
        throw new KeyManagerException2(null);
    }
}
