/*
 * Background task that loads a key or certificate from a file by trying a fixed list of readers in
 * order. execute stores the listener and path, clears any earlier result and starts the task. run
 * opens the file afresh for each reader, keeps the first non-null result and throws when no reader
 * produces one. Completion hands the result to the listener's onSelect, and cancellation calls
 * onClick. An error shows KeyErrorDialog2, and closing that dialog also ends in onClick. The
 * listener, path and result are instance fields, so the handler must not be started again until
 * the current run ends.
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
import com.elrorio.util.keystore.files.OpenSshPublicKeyCodec;
import com.elrorio.util.keystore.files.PemPublicKeyReader;
import com.elrorio.util.keystore.files.PuttyPublicKeyCodec;
import com.elrorio.util.keystore.files.SshDsaPublicKeyCodec;
import com.elrorio.util.keystore.files.SshRsaPublicKeyCodec;
import com.elrorio.util.keystore.files.jce.JCECertificateReader;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;

import java.awt.Component;
import java.io.FileInputStream;
import java.util.List;

public class KeyStoreHandler extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Order matters: the first reader to return a non-null value wins, so a format placed earlier
     * takes precedence over later ones. The PEM and PuTTY entries wrap an inner reader.
     */
    private static final List<DataReader> readers = CollectionTools.list(new DataReader[]{
            new JCECertificateReader(decode(toChars("")), null),
            new JCEPublicKeyReader(decode(toChars("")), null),
            new JCEPublicKeyReader(decode(toChars("")), null),
            new PemPublicKeyReader(new JCEPublicKeyReader(decode(toChars("")), null)),
            new PemPublicKeyReader(new JCEPublicKeyReader(decode(toChars("")), null)),
            new PuttyPublicKeyCodec(new SshDsaPublicKeyCodec(null)),
            new PuttyPublicKeyCodec(new SshRsaPublicKeyCodec(null)),
            new OpenSshPublicKeyCodec(null),
            new SshRsaPublicKeyCodec(null),
            new SshDsaPublicKeyCodec(null)
    });
    private final KeyErrorDialog2 errorReporter;
    private KeyTreeListener resultListener;
    private String filePath;
    /**
     * Reset to null by execute; a non-null value after the loop means some reader succeeded.
     */
    private Object result;

    /**
     * The busy indicator and the error dialog are both parented to the same component.
     */
    public static KeyStoreHandler create(Component parent) {
        return new KeyStoreHandler(new BusyDialog(parent), new KeyErrorDialog2(parent));
    }

    public KeyStoreHandler(BackgroundTaskView view, KeyErrorDialog2 errorReporter) {
        super(view);
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * After the error dialog is dismissed, the listener gets the same onClick call as after a
     * cancel.
     */
    public void onClose(DetailedErrorDialog source) {
        source.hide();
        resultListener.onClick(this);
    }

    public void execute(KeyTreeListener listener, String filePath) {
        Assert.notNull(listener);
        this.resultListener = listener;
        Assert.notNull(filePath);
        this.filePath = filePath;
        this.result = null;
        start();
    }

    @Override
    protected void run() throws Exception {
        // Each attempt opens its own stream, because a failed reader may have consumed part of the
        // file. The loop ends at the first result or when KeyManagerPanel.flag is nonzero.
        for (DataReader reader : readers) {
            readFile(reader);
            if (result != null || KeyManagerPanel.flag != 0) {
                break;
            }
        }
        // Turns the case where no reader produced anything into an exception, so the run does not
        // end with a null result.
        checkResult();
    }

    @Override
    protected void taskCompleted() {
        // When run has returned normally, result is non-null, because checkResult throws
        // otherwise.
        resultListener.onSelect(this, result);
    }

    @Override
    protected void taskCancelled() {
        resultListener.onClick(this);
    }

    @Override
    protected void taskError(Exception exception) {
        errorReporter.showError(exception);
        errorReporter.show(this);
    }

    /**
     * Every Throwable from opening or parsing is caught, so a failing format only moves the loop
     * on. result is assigned only when read returns, so a throwing reader leaves it null.
     */
    private void readFile(DataReader reader) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            result = reader.read(stream);
        } catch (Throwable t) {
            // not readable in this format; the next reader is tried
        } finally {
            // Runs for every attempt, whether it succeeded or failed.
            IOTools.close(stream);
        }
    }

    private void checkResult() throws Exception {
        if (null == result) {
            throw new Exception();
        }
    }

    /**
     * For input shorter than two characters, XORs the first character with 46; longer input is
     * returned unchanged.
     */
    private static char[] toChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 46;
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each character with one of five constants chosen by
     * index mod 5 (0→25, 1→64, 2→96, 3→116, 4→46, repeating) and returns the interned string.
     */
    private static String decode(char[] chars) {
        char[] decoded = chars;
        char[] buffer = decoded;
        char[] target = buffer;
        int length = target.length;
        for (int i = 0; (length = length) > i; i++) {
            target = buffer;
            int index = i;
            char value = target[index];
            switch (i % 5) {
                case 0:
                    value = (char) (value ^ 25);
                    break;
                case 1:
                    value = (char) (value ^ 64);
                    break;
                case 2:
                    value = (char) (value ^ 96);
                    break;
                case 3:
                    value = (char) (value ^ 116);
                    break;
                default:
                    value = (char) (value ^ 46);
                    break;
            }
            target[index] = value;
        }
        return new String(buffer).intern();
    }

}
