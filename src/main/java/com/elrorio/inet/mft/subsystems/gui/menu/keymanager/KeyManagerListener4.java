/*
 * Callback contract for deleting a certificate or a public key by alias, and for a reset.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public abstract interface KeyManagerListener4 {

  public abstract void deleteCertificate(String alias);

  public abstract void deletePublicKey(String alias);

  public abstract void onReset();
}
