/*
 * Writes a stored key pair to a file in a format chosen from a fixed list. open stores the
 * listener, alias and KeyPairRecord, loads the static format list into a PrivateKeyDialog and
 * shows it with this wizard as presenter. saveWithValidation checks the file name and the password
 * confirmation, and asks navigator.confirmDelete when the target file exists. It then writes with
 * the selected format's writer, closes the view and notifies the listener. onMissingKeyWarning
 * runs the same write, close and notify sequence without validation. Cancel also closes the view
 * and notifies the listener through the same onSelected call.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.files.Pkcs8KeyPairWriter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class KeyPairSaveWizard implements KeyPanelListener3, KeyFileDialogActions {

    /**
     * Four format entries built once at class load and shared by all instances; the view lists
     * them in this order.
     */
    private static final List<KeyFormatWriter> steps;

    private final PrivateKeyDialog view;
    private final KeyFileDialogs navigator;
    private KeyPairSelectionListener listener;
    private String alias;
    /**
     * listener, alias and keyPairRecord are set only by open and are used by every later write.
     */
    private KeyPairRecord keyPairRecord;

    public static KeyPairSaveWizard create(Component parent) {
        PrivateKeyDialog dialog = new PrivateKeyDialog(parent);
        return new KeyPairSaveWizard(dialog,  new KeyFileDialogs(dialog.getDialog()));
    }

    public KeyPairSaveWizard(PrivateKeyDialog deliverablePanel, KeyFileDialogs keyFileDialogs) {
        Assert.notNull(deliverablePanel);
        view = deliverablePanel;
        Assert.notNull(keyFileDialogs);
        navigator = keyFileDialogs;
    }

    public void open(KeyPairSelectionListener listener, String alias, KeyPairRecord keyPairRecord) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;
        view.clearFields();
        // The shared list is loaded again on each open.
        view.setKeys(steps);
        view.showDialog(this);
    }

    @Override
    public void onShow(PrivateKeyDialog source) {
        // Starts the file browser; the chosen name comes back through onFileSelected.
        navigator.chooseKeyFile(this);
    }

    @Override
    public void saveWithValidation(PrivateKeyDialog source) {
        try {
            validate();
            // The file name field doubles as the output path.
            if (fileExists()) {
                confirmOverwrite();
                // With the flag at zero, an existing file ends the save here and the dialog stays
                // open, so any write has to come from a later callback.
                if (KeyManagerPanel.flag == 0)
                    return;
            }
            // The write comes before close, so a failing write leaves the dialog open and shows a
            // warning.
            writeKeyPair();
            view.close();
            listener.onSelected(this);
        } catch (ImportException e) {
            navigator.showNoKeyMessage(this);
        } catch (KeyManagerException8 e) {
            navigator.showEmptyMessage(this);
        } catch (Exception e) {
            navigator.showWarning(this);
        }
    }

    @Override
    public void onCancel(PrivateKeyDialog source) {
        view.close();
        listener.onSelected(this);
    }

    @Override
    public void onFileSelected(String filename) {
        // The browsed file name is stored through setAlias and later read back as the output path.
        view.setAlias(filename);
    }

    @Override
    public void onBrowseCancelled() {
    }

    @Override
    public void onMissingKeyWarning() {
        try {
            writeKeyPair();
            view.close();
            listener.onSelected(this);
        } catch (Exception e) {
            navigator.showWarning(this);
        }
    }

    @Override
    public void onKeyRemovalConfirmed() {
    }

    @Override
    public void onInvalidKeyWarning() {
    }

    private void validate() throws ImportException, KeyManagerException8 {
        checkFileName();
        checkPasswordsMatch();
    }

    private void writeKeyPair() throws Exception {
        // Stays null if the FileOutputStream constructor throws; finally hands the stream to
        // IOTools.close in either case.
        FileOutputStream stream = null;

        try {
            // FileOutputStream replaces the contents of an existing file.
            stream = new FileOutputStream(view.getAlias());
            // The entry bundles the record, the alias and the password typed in the view; the
            // selected format's writer field does the output.
            view.getSelectedKey().writer.write(new KeyPairEntry(keyPairRecord, alias, view.getPassword()), stream);
        } finally {
            IOTools.close(stream);
        }
    }

    private void checkFileName() throws ImportException {
        // Not trimmed, so a name of one space passes this check.
        if (view.getAlias().length() == 0)
            throw new ImportException(null);
    }

    private void checkPasswordsMatch() throws KeyManagerException8 {
        // Compared with equals, so two empty passwords match and pass.
        if (!view.getPassword().equals(view.getConfirmPassword()))
            throw new KeyManagerException8(null);
    }

    private boolean fileExists() {
        return new File(view.getAlias()).exists();
    }

    private void confirmOverwrite() {
        navigator.confirmDelete(this, view.getAlias());
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] prepareChars(String s) {
        // A one-character input gets one extra XOR on its only char before decodeChars runs.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        // Each char is XORed with one of five keys picked by index modulo 5; the string is then
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Two entries use KeyStoreWriter2, one with a null second argument and one with a second
        // string; the third writes PKCS#8 through Pkcs8KeyPairWriter, and the fourth uses
        // PemKeyPairWriter.
        steps = CollectionTools.list(
                new KeyFormatWriter(decodeChars(prepareChars("")),
                        new KeyStoreWriter2(decodeChars(prepareChars("")), null)),
                new KeyFormatWriter(decodeChars(prepareChars("")),
                        new KeyStoreWriter2(decodeChars(prepareChars("")), decodeChars(prepareChars("")))),
                new KeyFormatWriter(decodeChars(prepareChars("")),
                        new KeyPairDataWriter(new Pkcs8KeyPairWriter())),
                new KeyFormatWriter(decodeChars(prepareChars("")),
                        new PemKeyPairWriter())
        );
    }
}
