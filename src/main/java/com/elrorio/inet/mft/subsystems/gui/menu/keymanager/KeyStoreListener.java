/*
 * Callbacks that take a KeyImportController3: one for an imported certificate, with its alias and
 * certificate array, and one for a key import.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.security.cert.Certificate;

public interface KeyStoreListener {

    void onCertificateImported(KeyImportController3 controller, String alias, Certificate[] certs);

    void onKeyImported(KeyImportController3 controller);

}
