/*
 * Receives EncryptionView's outcome, either a chosen key provider or a cancel, after its dialog is
 * disposed.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.KeyProvider;

public interface KeyProviderListener {
    void onAccept(EncryptionView encryptView, KeyProvider keyProvider);

    void onCancel(EncryptionView encryptionView);
}
