/*
 * Exports a PGP secret key ring. export stores the listener and passes a SecretKeyRingWriter and
 * the ring to the inherited open. The finished override later reports to that listener, so export
 * must run before it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;

import java.awt.Component;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Writes a secret key ring, in ASCII armor, to a file that the user names.
 */
public class PgpSecretKeyExporter extends KeyFileExporter<PGPSecretKeyRing> {

    /**
     * Set by export and read by finished; it is null before the first export.
     */
    private ExportListenerB listener;

    public static PgpSecretKeyExporter create(Component parent) {
        TextInputDialog dialog = new TextInputDialog(parent);
        return new PgpSecretKeyExporter(dialog, new KeyFileDialogs2(dialog.getDialog()));
    }

    public PgpSecretKeyExporter(TextInputDialog dialog, KeyFileDialogs2 fileDialogs) {
        super(dialog, fileDialogs);
    }

    public void export(ExportListenerB listener, PGPSecretKeyRing keyRing, char[] password) {
        Assert.notNull(listener);
        this.listener = listener;
        // The same password array is given to both writer arguments.
        open(new SecretKeyRingWriter(password, password), keyRing);
    }

    @Override
    protected void finished() {
        listener.onKeyPairViewReady(this);
    }
}
