/*
 * Loads a key pair from a file as a BackgroundTask by trying a fixed list of readers until one
 * returns a record. startLoad stores the file, password, alias and passphrase, clears any earlier
 * result and starts the task. run tries the readers and throws when none produced a record. The
 * completed, cancelled and error hooks report to the KeyPairListener2 or to KeyErrorDialog2, whose
 * close comes back through onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.files.PemKeyPairCodec;
import com.elrorio.util.keystore.files.jce.DSAKeyPairReader;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreCodec;
import com.elrorio.util.keystore.files.jce.RSAKeyPairReader;

import java.awt.Component;
import java.io.FileInputStream;
import java.util.List;


public class KeyPairLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final KeyErrorDialog2 errorHandler;

    private KeyPairListener2 callback;
    private String keyFile;
    private String password;
    private String alias;
    private String passphrase;
    /**
     * Result of the latest successful reader; null means nothing has been loaded.
     */
    private KeyPairRecord loadedRecord;

    public static KeyPairLoadTask create(Component parent) {
        return new KeyPairLoadTask(new BusyDialog(parent), new KeyErrorDialog2(parent));
    }

    public KeyPairLoadTask(BackgroundTaskView view, KeyErrorDialog2 errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    /**
     * Hides the error dialog and reports a cancellation, so for the callback a failed load ends
     * the same way as a cancelled one.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onLoadCancelled(this);
    }

    /**
     * All five arguments must be non-null. loadedRecord is reset so a result from an earlier load
     * cannot be reported.
     */
    public void startLoad(
            KeyPairListener2 callback, String keyFile, String password, String alias, String passphrase
    ) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(keyFile);
        this.keyFile = keyFile;

        Assert.notNull(password);
        this.password = password;

        Assert.notNull(alias);
        this.alias = alias;

        Assert.notNull(passphrase);
        this.passphrase = passphrase;

        loadedRecord = null;
        start();
    }

    @Override
    protected void run() throws Exception {
        // The flag is read once. The non-short-circuit | evaluates both sides, and a non-zero flag
        // ends the loop after the first reader whatever it returned. Example: with flag 0, if the
        // two keystore readers fail and the RSA reader succeeds, the loop stops at the third
        // reader.
        int flag = KeyManagerPanel.flag;
        for (DataReader<KeyPairRecord> reader : buildReaders()) {
            tryReader(reader);
            if (loadedRecord != null | flag != 0)
                break;
        }
        checkLoaded();
    }

    /**
     * Order: two JCE keystore codecs built with the store password, alias and passphrase, then RSA
     * and DSA readers, then PEM decoding with the password and finally with the passphrase. The
     * first reader that yields a record wins.
     */
    private List<DataReader<KeyPairRecord>> buildReaders() {
        return CollectionTools.list(new DataReader[]{
            new KeyPairRecordReader2(new JCEKeyStoreCodec(strings[1], null, password), alias, passphrase),
            new KeyPairRecordReader2(new JCEKeyStoreCodec(strings[0], strings[2], password), alias, passphrase),
            new KeyPairRecordReader(new RSAKeyPairReader(strings[2])),
            new KeyPairRecordReader(new DSAKeyPairReader(strings[2])),
            new KeyPairRecordReader(new PemKeyPairCodec(password.toCharArray())),
            new KeyPairRecordReader(new PemKeyPairCodec(passphrase.toCharArray()))
        });
    }

    @Override
    protected void taskCompleted() {
        callback.onKeyPairLoaded(this, loadedRecord);
    }

    @Override
    protected void taskCancelled() {
        callback.onLoadCancelled(this);
    }

    @Override
    protected void taskError(Exception exception) {
        errorHandler.setDetails(exception);
        errorHandler.show(this);
    }

    /**
     * Opens a fresh stream for each reader. Any Throwable is swallowed so the next reader can be
     * tried, and a failed read leaves loadedRecord unchanged. The stream is closed in finally
     * whether or not the read succeeded.
     */
    private void tryReader(DataReader<KeyPairRecord> reader) {
        FileInputStream input = null;
        try {
            input = new FileInputStream(keyFile);
            loadedRecord = reader.read(input);
        } catch (Throwable ignore) {
        } finally {
            IOTools.close(input);
        }
    }

    /**
     * A plain Exception without message marks that no reader produced a record.
     */
    private void checkLoaded() throws Exception {
        if (loadedRecord == null) {
            throw new Exception();
        }
    }

    /**
     * Constructor arguments for the keystore codecs and the RSA and DSA readers, filled once at
     * class load.
     */
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
