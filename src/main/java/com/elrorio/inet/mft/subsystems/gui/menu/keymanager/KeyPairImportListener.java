/*
 * Callback for a KeyGenerationController to report a key pair imported under an alias, or a key
 * pair removed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairImportListener {

    public void onKeyPairImported(KeyGenerationController keyPairGenerator, String alias, KeyPairRecord keyPairRecord);

    public void onKeyPairRemoved(KeyGenerationController keyPairGenerator);

}
