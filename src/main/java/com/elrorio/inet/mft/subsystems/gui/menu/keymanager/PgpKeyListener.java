/*
 * Callbacks from a KeyManagerPresenter: one delivers a generated PGPSecretKeyRing under an alias,
 * and one signals that the generate view is ready.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpKeyListener {

    void putGeneratedSecretKeyRing(KeyManagerPresenter source, String alias, PGPSecretKeyRing keyRing);
    void onGenerateViewReady(KeyManagerPresenter source);

}
