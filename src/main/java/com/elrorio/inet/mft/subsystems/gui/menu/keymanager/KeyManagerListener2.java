/*
 * Callbacks from a KeyManagerPanel4. onAdd and onGenerate take only the source panel. Edit,
 * key-usage check, public key export and certificate request also receive an alias and its
 * KeyPairRecord.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyManagerListener2 {

    void onAdd(KeyManagerPanel4 source);

    void onGenerate(KeyManagerPanel4 source);

    void onEdit(KeyManagerPanel4 source, String alias, KeyPairRecord keyPair);

    void onKeyUsageCheck(KeyManagerPanel4 source, String alias, KeyPairRecord keyPair);

    void onPublicKeyExport(KeyManagerPanel4 source, String alias, KeyPairRecord keyPair);

    void onCertificateRequest(KeyManagerPanel4 source, String alias, KeyPairRecord keyPair);
}
