/*
 * Lets the user choose a file with a JFileChooser, reads one PGP key ring from it, and hands the
 * ring to a KeyRingCallback2 under the entry's name. It first asks for a passphrase and tries
 * PgpKeyRingReader. If that prompt is cancelled or the read fails, it reads the file again with
 * PublicKeyRingReader. A name already in existingNames is reported through the error dialog and
 * nothing is stored. onImportViewReady is called at the end whenever start returns normally.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataReader;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Imports a PGP secret or public key ring from a file that the user chooses.
 */
public class KeyImportController2 {

    private final Component parent;
    private final KeyErrorDialog errorDialog;

    public static KeyImportController2 create(Component parent) {
        return new KeyImportController2(parent, new KeyErrorDialog(parent));
    }

    public KeyImportController2(Component parent, KeyErrorDialog errorDialog) {
        this.parent = parent;
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    public void start(KeyRingCallback2 callback, char[] password, Collection<String> existingNames) {
        Assert.notNull(callback);
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            String file = chooser.getSelectedFile().getAbsolutePath();
            try {
                KeyEntry entry = readSecretKeyRing(file, password);
                if (entry == null) {
                    // Fallback path: either the passphrase prompt was cancelled or the secret read
                    // threw IOException.
                    entry = read(file, new PublicKeyRingReader());
                }
                // A duplicate name is thrown as an IOException carrying the name, so the catch
                // below reports it just like a read error.
                if (existingNames.contains(entry.name)) {
                    throw new IOException(entry.name);
                }
                // Only a PGPSecretKeyRing takes the secret branch; any other value is cast to
                // PGPPublicKeyRing.
                if (entry.value instanceof PGPSecretKeyRing) {
                    callback.putSecretKeyRing(this, entry.name, (PGPSecretKeyRing) entry.value);
                } else {
                    callback.putPublicKeyRing(this, entry.name, (PGPPublicKeyRing) entry.value);
                }
            } catch (IOException e) {
                errorDialog.showError(e);
            }
        }
        // Runs whether the chooser was cancelled, the import succeeded or an error was shown.
        callback.onImportViewReady(this);
    }

    private KeyEntry readSecretKeyRing(String file, char[] password) {
        JPasswordField passphraseField = new JPasswordField(20);
        // The prompt is titled with the chosen file path; any answer other than OK yields null,
        // which triggers the public-ring fallback.
        if (JOptionPane.showConfirmDialog(parent, passphraseField, file, JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            return null;
        }
        try {
            // Both the typed passphrase and the caller's password are given to the reader.
            return read(file, new PgpKeyRingReader(passphraseField.getPassword(), password));
        } catch (IOException e) {
            // The error is swallowed on purpose so that start retries the file as a public ring.
            return null;
        }
    }

    private static KeyEntry read(String file, DataReader<KeyEntry> reader) throws IOException {
        // Opens the file, reads a single entry and closes the stream in finally, even when read
        // throws.
        InputStream in = new FileInputStream(file);
        try {
            return reader.read(in);
        } finally {
            in.close();
        }
    }
}
