/*
 * Callback contract through which a KeyImportController reports an imported public key or
 * certificate under an alias, or asks its listener to refresh.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.security.PublicKey;
import java.security.cert.Certificate;

public interface KeyEntryListener3 {

    void addPublicKey( KeyImportController owner, String alias, PublicKey key );

    void addCertificate( KeyImportController owner, String alias, Certificate certificate );

    void refresh( KeyImportController owner );
}
