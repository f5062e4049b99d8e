/*
 * Loads a certificate chain from a file on a background thread by trying several readers in turn
 * until one yields a result. configureAndStart stores the file path, passwords and callback,
 * clears any earlier result and starts the task. run then reopens the file for each reader and
 * stops at the first non-null array. An empty or missing result makes run throw, which shows the
 * error dialog. Closing that dialog, or cancelling, reports onChosen, while success reports
 * onCertificatesChosen with the array.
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
import com.elrorio.util.keystore.files.jce.JCECertificateChainReader;
import com.elrorio.util.keystore.files.jce.JCECertificateReader;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreCodec;

import java.awt.Component;
import java.io.FileInputStream;
import java.security.cert.Certificate;
import java.util.List;

public class CertificateLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {


    /**
     * Uses a busy dialog as the progress view and a KeyErrorDialog2 for failures, both parented to
     * the given component.
     */
    public static CertificateLoadTask create(Component parent) {
        return new CertificateLoadTask(new BusyDialog(parent), new KeyErrorDialog2(parent));
    }


    private final KeyErrorDialog2 errorView;

    private KeyCertificateListener callback;
    private String filePath;
    private String storePassword;
    private String keyPassword;
    private Certificate[] certificates;


    public CertificateLoadTask(BackgroundTaskView view, KeyErrorDialog2 errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }


    /**
     * Runs when the user dismisses the error dialog; the callback then gets the same notice as a
     * cancel, with no certificates.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onChosen(this);
    }


    /**
     * Must be called before each run. Every argument is checked for null before the task starts,
     * and the previous result is cleared so an array from an earlier file is never reported again.
     */
    public void configureAndStart(KeyCertificateListener callback, String filePath, String storePassword, String keyPassword) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(filePath);
        this.filePath = filePath;
        Assert.notNull(storePassword);
        this.storePassword = storePassword;
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
        certificates = null;
        start();
    }


    @Override
    protected void run() throws Exception {
        // Readers are tried in list order. A reader that throws leaves certificates null, so the
        // loop moves on to the next one.
        for (DataReader<Certificate[]> reader : createReaders()) {
            readFrom(reader);
            // A non-null array stops the search even when it is empty; requireCertificates then
            // rejects the empty case.
            if (certificates != null) {
                break;
            }
        }
        requireCertificates();
    }


    private List<DataReader<Certificate[]>> createReaders() {
        // Builds four readers in a fixed order. The first two are key store readers whose codecs
        // take different string arguments but the same store and key passwords. The third is a
        // chain reader, and the last is a single-certificate reader wrapped to return a
        // one-element chain.
        return CollectionTools.list(new DataReader[]{new KeyStoreReader(new JCEKeyStoreCodec(readerNames[0], null, storePassword), keyPassword), new KeyStoreReader(new JCEKeyStoreCodec(readerNames[1], readerNames[3], storePassword), keyPassword), new JCECertificateChainReader(readerNames[2], null), new SingleCertificateChainReader(new JCECertificateReader(readerNames[2], null))});
    }


    @Override
    protected void taskCompleted() {
        callback.onCertificatesChosen(this, certificates);
    }


    @Override
    protected void taskCancelled() {
        callback.onChosen(this);
    }


    /**
     * Fills the error dialog with the exception and shows it with this task as listener, so
     * onClose runs when the user dismisses it.
     */
    @Override
    protected void taskError(Exception error) {
        errorView.showError(error);
        errorView.show(this);
    }


    /**
     * Opens a fresh stream for each attempt, so every reader starts at the beginning of the file.
     * Every Throwable is swallowed, so a reader that cannot parse the file never aborts the
     * search.
     */
    private void readFrom(DataReader<Certificate[]> reader) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            certificates = reader.read(stream);
        }
        catch (Throwable t) {
            // Do Nothing
        }
        finally {
            // Closes the stream whether the read succeeded or threw.
            IOTools.close(stream);
        }
    }


    private void requireCertificates() throws Exception {
        // A null array (no reader succeeded) and a zero-length array both count as failure. The
        // thrown exception carries a fixed message and reaches taskError.
        if (certificates == null || certificates.length == 0) {
            throw new Exception(readerNames[4]);
        }
    }


    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an obfuscated string in place.
    private static String fromXorChars(char[] chars) {
        int i = 0;
        for (int ul = chars.length; i < ul; i++) {
            chars[i] ^= (i % 5 == 0 ? 0x5A : (i % 5 == 1 ? 0x3A : (i % 5 == 2 ? 0x6E : (i % 5 == 3 ? 0x35 : (i % 5 == 4 ? 0x38 : 0x0)))));
        }
        return new String(chars).intern();
    }


    /**
     * Strings built once when the class loads: the first four are passed to the reader
     * constructors and the last is the failure message.
     */
    private static final String[] readerNames;

    static {
        readerNames = new String[5];
        readerNames[0] = fromXorChars(toXorChars(""));
        readerNames[1] = fromXorChars(toXorChars(""));
        readerNames[2] = fromXorChars(toXorChars(""));
        readerNames[3] = fromXorChars(toXorChars(""));
        readerNames[4] = fromXorChars(toXorChars(""));
    }
}
