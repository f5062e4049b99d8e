package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpKeyListener {

    void onSecretKeyRing(KeyManagerPresenter source, String password, PGPSecretKeyRing keyRing);
    void onKeyEntry(KeyManagerPresenter source);

}
