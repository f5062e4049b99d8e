package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.security.cert.Certificate;

public interface KeyStoreListener {

    void onCertificateImported(KeyImportController4 controller, String alias, Certificate[] certs);

    void onKeyImported(KeyImportController4 controller);

}
