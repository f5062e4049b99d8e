/*
 * Callbacks from a KeyManagerPanel2. onAddKey takes only the panel, while adding or removing a
 * certificate or public key also passes the alias and its CertificateRecord or PublicKeyRecord.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyRecord;

public interface KeyStoreListener2 {

    void onAddKey(KeyManagerPanel2 source);

    void onAddCertificate(KeyManagerPanel2 source, String alias, CertificateRecord certificateRecord);

    void onAddPublicKey(KeyManagerPanel2 source, String alias, PublicKeyRecord publicKeyRecord);

    void onRemoveCertificate(KeyManagerPanel2 source, String alias, CertificateRecord certificateRecord);

    void onRemovePublicKey(KeyManagerPanel2 source, String alias, PublicKeyRecord publicKeyRecord);
}
