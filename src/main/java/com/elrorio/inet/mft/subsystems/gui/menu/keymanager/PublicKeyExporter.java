/*
 * Exports one public key. start stores the listener and passes a PemPublicKeyWriter and the key to
 * the inherited open. The finished override then calls onPublicKeyExported on that listener, so
 * start must come first.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.files.PemPublicKeyWriter;

import java.awt.Component;
import java.security.PublicKey;

/**
 * Writes a public key to a PEM file that the user names.
 */
public class PublicKeyExporter extends KeyFileExporter<PublicKey> {

    private ExportListener listener;

    /**
     * Builds the text dialog first so that its JDialog can be handed to the file dialogs.
     */
    public static PublicKeyExporter create(Component parent) {
        TextInputDialog dialog = new TextInputDialog(parent);
        return new PublicKeyExporter(dialog, new KeyFileDialogs2(dialog.getDialog()));
    }

    public PublicKeyExporter(TextInputDialog dialog, KeyFileDialogs2 fileDialogs) {
        super(dialog, fileDialogs);
    }

    public void start(ExportListener listener, PublicKey key) {
        Assert.notNull(listener);
        this.listener = listener;
        open(new PemPublicKeyWriter(), key);
    }

    @Override
    protected void finished() {
        listener.onPublicKeyExported(this);
    }
}
