/*
 * Callbacks that each receive a KeyManagerPanel3. They cover the panel opening and closing, and
 * the addition or removal of a certificate or public key under an alias. Passing the panel in
 * every call lets one listener serve several panels.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyRecord;

public interface KeyManagerListener {

    void onOpen(KeyManagerPanel3 keyManagerPanel3);

    void onClose(KeyManagerPanel3 keyManagerPanel3);

    void onCertificateAdded(KeyManagerPanel3 keyManagerPanel3, String keyAlias, CertificateRecord certificateRecord);

    void onPublicKeyAdded(KeyManagerPanel3 keyManagerPanel3, String keyAlias, PublicKeyRecord publicKeyRecord);

    void onCertificateRemoved(KeyManagerPanel3 keyManagerPanel3, String keyAlias, CertificateRecord certificateRecord);

    void onPublicKeyRemoved(KeyManagerPanel3 keyManagerPanel3, String keyAlias, PublicKeyRecord publicKeyRecord);
}
