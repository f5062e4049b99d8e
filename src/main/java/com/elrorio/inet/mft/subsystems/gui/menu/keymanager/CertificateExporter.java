/*
 * Exports one certificate through the KeyFileExporter flow. start stores the listener, then passes
 * a PEM certificate writer and the certificate to open. The finished override reports back to that
 * listener. create builds a TextInputDialog and a KeyFileDialogs2 around the object returned by
 * that dialog's getDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.files.PemCertificateWriter;

import java.awt.Component;
import java.security.cert.Certificate;

/**
 * Writes a certificate to a PEM file that the user names.
 */
public class CertificateExporter extends KeyFileExporter<Certificate> {

    /**
     * Set by start and read by finished, so start must run before the base class invokes finished.
     */
    private CertificateExportListener listener;

    public static CertificateExporter create(Component parent) {
        TextInputDialog dialog = new TextInputDialog(parent);
        return new CertificateExporter(dialog, new KeyFileDialogs2(dialog.getDialog()));
    }

    public CertificateExporter(TextInputDialog dialog, KeyFileDialogs2 fileDialogs) {
        super(dialog, fileDialogs);
    }

    public void start(CertificateExportListener listener, Certificate certificate) {
        Assert.notNull(listener);
        this.listener = listener;
        // The PEM writer decides the output format, and open receives the certificate unchanged.
        open(new PemCertificateWriter(), certificate);
    }

    @Override
    protected void finished() {
        // Passes this exporter so one listener can tell which export has completed.
        listener.onCertificateExported(this);
    }
}
